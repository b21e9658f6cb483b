/*
 * Turns a string into a bitmap once, then tracks a center, per-axis scale and rotation for it,
 * along with unrotated edge coordinates derived from those values. Layout calls updateBounds to
 * size and place the sticker, and gestures call applyState. Both paths go through a check that
 * refuses any state pushing an edge past a 100-pixel screen margin, leaving the previous state
 * untouched. draw rotates the canvas about the sticker's middle, optionally outlines it with a
 * frame and corner handles, and stores the handles' on-screen boxes. containsPoint tests either a
 * clip rectangle or the unrotated edges.
 */
package com.km.snappyphotostickers.stickers;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.EmbossMaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.DisplayMetrics;

import com.km.snappyphotostickers.fruitface.sticker.BitmapSticker;

/**
 * Renders a text sticker as a bitmap and tracks its position, scale and
 * rotation.
 */
public class StickerRenderer {

    /**
     * Renderer flags for customising behaviour.
     */
    private int flags = 1;

    /**
     * Drawn centered on the frame's top-right corner. rightHandleBounds holds where it lands on
     * screen; it is recomputed by each draw that shows the frame and is null before the first one.
     */
    private Bitmap rightHandleBitmap;
    private RectF rightHandleBounds;

    /**
     * Drawn centered on the frame's top-left corner when set. leftHandleBounds is its on-screen
     * box, refreshed the same way as the right handle's.
     */
    private Bitmap leftHandleBitmap;
    private RectF leftHandleBounds;

    /**
     * A boolean indicating if the bitmap has been flipped.
     */
    private boolean flipped;

    /**
     * Transformation matrix used to map the handle bounds to the rotated
     * sticker.
     */
    private Matrix transform = new Matrix();

    /**
     * Text Bitmap
     */
    private Bitmap textBitmap;

    /**
     * The width of the bounding rectangle.
     */
    private int boundsWidth;

    /**
     * The height of the bounding rectangle.
     */
    private int boundsHeight;

    /**
     * The center X of the icon.
     */
    private float centerX;

    /**
     * The center Y of the icon.
     */
    private float centerY;

    /**
     * The scaleX of the icon, 1.0 means no scale.
     */
    private float scaleX;

    /**
     * The scaleY of the icon, 1.0 means no scale.
     */
    private float scaleY;

    /**
     * The rotation of the icon in radians. 0 means no rotation.
     */
    private float rotation;

    /**
     * The left bound of the sticker.
     */
    private float left;

    /**
     * The top bound of the sticker.
     */
    private float top;

    /**
     * The right bound of the sticker.
     */
    private float right;

    /**
     * The bottom bound of the sticker.
     */
    private float bottom;

    /**
     * The bounding rectangle to clip (if clipping is enabled).
     */
    private RectF clipRect;

    /**
     * Whether the sticker is selected; the frame is drawn only then.
     */
    private boolean selected;

    /**
     * Whether taps on the left (edit) and right (delete) handles count.
     */
    private boolean editEnabled;
    private boolean deleteEnabled;

    /**
     * TextPaint used to draw the text.
     */
    private TextPaint textPaint = new TextPaint();

    private boolean pendingRedraw  = false;

    /**
     * Whether drawing and hit testing are clipped to the clip rectangle.
     */
    private boolean clipToBounds = false;

    /**
     * The screen width for the current orientation.
     */
    private int screenWidth;

    /**
     * The screen height for the current orientation.
     */
    private int screenHeight;

    /**
     * Padding (in pixels) between the sticker and its frame.
     */
    public int handlePadding = 5;

    /**
     * Selects how the frame is drawn; only 0 draws the frame and its handles.
     */
    private int activeHandle;

    /* The text of the sticker. */
    private String text;

    private int alpha = 255;

    /**
     * A flag indicating if the renderer has been laid out for the first time.
     */
    private boolean firstLayout;

    /**
     * A reference to the resources for loading system configuration.
     */
    private final Resources resources;

    /**
     * The border color.
     */
    private int borderColor;

    /**
     * Stroke width of the selection frame. It is left at 0, which Paint draws as a one-pixel
     * hairline.
     */
    private int strokeWidth;

    /**
     * Creates a new renderer for <code>text</code>.
     *
     * @param text
     *            the text to render.
     * @param resources
     *            a reference to the resources.
     */
    public StickerRenderer(String text, Resources resources) {

        this.text = text;
        this.firstLayout = true;
        this.resources = resources;

        // The text is rendered once, here, at text size 256. Later calls to setText store a new
        // string without re-rendering this bitmap.
        textBitmap = createTextBitmap(this.text, 256);
        // Screen dimensions are read now, so the margin checks already work before the first
        // updateBounds.
        this.updateScreenSize(this.resources);
    }

    /**
     * Updates internal screen size reference.
     *
     * @param resources
     *            the configuration to load parameters from.
     */
    private void updateScreenSize(Resources resources) {

        // get the width and height of the screen
        DisplayMetrics metrics = resources.getDisplayMetrics();

        // assign screen parameters correctly based on orientation
        screenWidth = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math
                .max(metrics.widthPixels, metrics.heightPixels) : Math.min(
                metrics.widthPixels, metrics.heightPixels);
        // For example, a 1080x1920 portrait screen gives screenWidth 1080 and screenHeight 1920,
        // and landscape swaps them.
        screenHeight = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math
                .min(metrics.widthPixels, metrics.heightPixels) : Math.max(
                metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Sets the bounds the image can be displayed within to those specified by
     * <code>rect</code> for default state processing.
     *
     * @param resources
     *            the configuration to load parameters from.
     * @param rect
     *            the bounds.
     */
    public void updateBounds(Resources resources, RectF rect) {

        // update the screen size parameters
        this.updateScreenSize(resources);

        // default position, scale and rotation.
        float centerX = rect.centerX();
        float centerY = rect.centerY();

        // the width and height of the bounds rect.
        boundsWidth = (int) rect.width();
        // The bounds size is truncated to whole pixels here and later halved with integer
        // division.
        boundsHeight = (int) rect.height();

        // if not the first layout, keep the center at least 100 pixels inside
        // the screen when the sticker has left it
        if (!firstLayout) {

            // the sticker has left the left edge
            if (right < 100) {

                // A right edge below 100 means the sticker sits almost wholly off the left side,
                // so its center is pulled to x = 100.
                centerX = 100f;
            }

            // the sticker has left the right edge
            else if (left > (screenWidth - 100)) {

                // For example, with screenWidth 1080, a sticker whose left edge is at 1000
                // exceeds 980, so centerX becomes 980.
                centerX = screenWidth - 100f;

            }

            // the sticker has left the top edge
            if (bottom < 100) {

                // The vertical clamps mirror the horizontal ones, using 100 and screenHeight - 100
                // as the limits for the center.
                centerY = 100f;

            }

            // the sticker has left the bottom edge
            else if (top > (screenHeight - 100)) {

                centerY = screenHeight - 100f;

            }

        }

        // Because rect's own edges are passed in, the bounds come straight from rect and only the
        // center can be clamped; an all-zero rect would derive the bounds from the center instead.
        // Scale 1 and rotation 0 discard any earlier gesture. A rejected state keeps the old
        // values, yet firstLayout still becomes false.
        setTransformBounds(centerX, centerY, 1, 1, 0F, rect.left, rect.right,
                rect.top, rect.bottom);

        // set the first layout flag
        firstLayout = false;
    }

    /**
     * Applies the position, scale, and rotation specified in
     * <code>stickerGeometry</code> to the renderer's state.
     *
     */
    public boolean applyState(BitmapSticker.StickerTransform stickerGeometry) {

        // Bit 2 of flags chooses separate X and Y scales. flags starts at 1, so that bit is clear
        // and the single uniform scale is used for both axes. A false return means the geometry
        // was refused and nothing changed.
        return setTransform(stickerGeometry.getX(), stickerGeometry.getY(), ((flags & 2) != 0) ? stickerGeometry.getScaleY() : stickerGeometry.getScaleX(), ((flags & 2) != 0) ? stickerGeometry.getPivotScale() : stickerGeometry.getScaleX(), stickerGeometry.getRotationAngle());
    }

    /**
     * Sets the transform parameters and bounds to the renderer state. If all
     * bounds are 0, they are computed from the center and scale.
     *
     * @param centerX
     *            the center X of the image.
     * @param centerY
     *            the center Y of the image.
     * @param scaleX
     *            the scale X of the image (1,1 for no scale).
     * @param scaleY
     *            the scale Y of the image (1,1 for no scale).
     * @param rotation
     *            the rotation of the image, in radians (0 for no rotation).
     * @param rectLeft
     *            the left bound.
     * @param rectRight
     *            the right bound.
     * @param rectTop
     *            the top bound.
     * @param rectBottom
     *            the bottom bound.
     * @return true, if the new state was accepted. False otherwise.
     */
    private boolean setTransformBounds(float centerX, float centerY,
                                       float scaleX, float scaleY, float rotation, float rectLeft,
                                       float rectRight, float rectTop, float rectBottom) {

        // Calculate the half width and height.
        float halfWidth = (boundsWidth / 2) * scaleX;
        // Halving happens before scaling, using integer division. For example, boundsWidth 201 at
        // scale 2 gives 100 * 2 = 200, not 201.
        float halfHeight = (boundsHeight / 2) * scaleY;

        // Calculate the bounds from the center when none are given.
        if (rectLeft == 0 && rectRight == 0 && rectTop == 0 && rectBottom == 0) {

            // All-zero edges signal that the bounds should be derived. For example, center (500,
            // 400), bounds 200x100 and scale 1.5 give left 350, right 650, top 325 and bottom 475.
            rectLeft = centerX - halfWidth;
            rectTop = centerY - halfHeight;
            rectRight = centerX + halfWidth;
            rectBottom = centerY + halfHeight;
        }

        // checks if one side of the image has gone beyond the screen.
        boolean offScreen = rectLeft > (screenWidth - 100)
                || rectRight < 100 || rectTop > (screenHeight - 100)
                || rectBottom < 100;

        // On a 1080x1920 portrait screen, left may not exceed 980 and top may not exceed 1820,
        // while right and bottom must be at least 100. On rejection no field is written, so each
        // update is all-or-nothing.
        if (!offScreen) {

            // center coordinates.
            this.centerX = centerX;
            this.centerY = centerY;

            // the scales
            this.scaleX = scaleX;
            this.scaleY = scaleY;

            // the rotation
            this.rotation = rotation;

            // the left, top, right and bottom coordinates.
            left = rectLeft;
            top = rectTop;
            right = rectRight;
            bottom = rectBottom;

        }

        // return whether or not the state change is valid.
        return !offScreen;

    }

    /**
     * Sets the transform parameters to the renderer state, computing the
     * bounds from the center and scale.
     *
     * @param centerX
     *            the center X of the image.
     * @param centerY
     *            the center Y of the image.
     * @param scaleX
     *            the scale X of the image (1,1 for no scale).
     * @param scaleY
     *            the scale Y of the image (1,1 for no scale).
     * @param rotation
     *            the rotation of the image, in radians (0 for no rotation).
     * @return true, if the new state was accepted. False otherwise.
     */
    private boolean setTransform(float centerX, float centerY, float scaleX,
                                 float scaleY, float rotation) {

        // Calculate the half width and height.
        float halfWidth = (boundsWidth / 2) * scaleX;
        // Same rule as setTransformBounds, but the bounds are always derived from the center.
        // Rotation never widens them, because the stored edges describe the unrotated rectangle.
        float halfHeight = (boundsHeight / 2) * scaleY;

        // Calculate the bounds.
        float newLeft = centerX - halfWidth;
        float newTop = centerY - halfHeight;
        float newRight = centerX + halfWidth;
        float newBottom = centerY + halfHeight;

        // checks if one side of the image has gone beyond the screen.
        boolean offScreen = newLeft > (screenWidth - 100)
                || newRight < 100 || newTop > (screenHeight - 100)
                || newBottom < 100;

        // For example, boundsWidth 200 at scale 3 with centerX 1000 gives left 700 and right 1300.
        // Left is within 980 and right is above 100, so the state is accepted even though the
        // sticker overhangs the right edge.
        if (!offScreen) {

            // center coordinates.
            this.centerX = centerX;
            this.centerY = centerY;

            // the scales
            this.scaleX = scaleX;
            this.scaleY = scaleY;

            // the rotation
            this.rotation = rotation;

            // the left, top, right and bottom coordinates.
            left = newLeft;
            top = newTop;
            right = newRight;
            bottom = newBottom;

        }

        // return whether or not the state change is valid.
        return !offScreen;
    }

    /**
     * Tests if the specified point lies within the rendered image.
     *
     * @param worldX
     *            the world X-coordinate to test.
     * @param worldY
     *            the world Y-coordinate to test.
     * @return true, if the point lies within the image.
     */
    public boolean containsPoint(float worldX, float worldY) {

        // test against the clip rectangle
        if (clipToBounds) {

            // With clipping on, the test uses the clip rectangle, and the point is truncated to
            // whole pixels first.
            return clipRect.contains((int) worldX, (int) worldY);
        }

        // hit test against the rectangle
        else {

            // Otherwise the point is tested against the unrotated edges, inclusive on all four
            // sides.
            return worldX >= left && worldX <= right && worldY >= top
                    && worldY <= bottom;
        }
    }

    /**
     * Draws the bitmap to <code>canvas</code>.
     *
     * @param canvas
     *            the canvas.
     */
    public void draw(Canvas canvas){

        // The save and restore pair keeps this sticker's clip and rotation from leaking into
        // whatever the canvas draws next.
        canvas.save();

        if (clipToBounds) {

            canvas.clipRect(clipRect);
        }

        // The midpoint comes from the stored edges, so rotation pivots on the drawn rectangle's
        // center.
        float midX = (right + left) / 2.0f;
        float midY = (bottom + top) / 2.0f;
        Rect destination = new Rect((int) left, (int) top, (int) right, (int) bottom);

        // rotate the canvas around the sticker center
        canvas.translate(midX, midY);
        // Converts radians to degrees using pi; for example, 0.5 radians turns by about 28.65
        // degrees. Translating to the midpoint, rotating, and translating back rotates about the
        // sticker's center rather than the canvas origin.
        canvas.rotate(rotation * 180.0f / (float) Math.PI);
        canvas.translate(-midX, -midY);

        // The frame sits handlePadding pixels outside the truncated edges. For example, a left
        // edge of 100 gives a frame left of 95.
        RectF frame = new RectF((int) left - handlePadding, (int) top - handlePadding,
                (int) right + handlePadding, (int) bottom + handlePadding);

        // same rotation, used to map the handle bounds
        transform.reset();
        // Mirrors the canvas rotation, so handle rectangles laid out in unrotated coordinates can
        // be mapped to where they appear on screen.
        transform.preTranslate(midX, midY);
        transform.preRotate(rotation * 180.0f / (float) Math.PI);
        transform.preTranslate(-midX, -midY);

        if (isSelected()) {

            // A fresh Paint is built on every selected draw, drawing an embossed stroke in
            // borderColor.
            Paint paint = new Paint();
            paint.setColor(borderColor);
            paint.setMaskFilter(new EmbossMaskFilter(new float[]{0.0f, 1.0f, 0.5f}, 0.8f, 3.0f, 3.0f));
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);

            // Only activeHandle 0 draws the frame and handles; any other value draws the text
            // alone.
            switch (activeHandle) {
                case 0:
                    canvas.drawRect(frame, paint);

                    if (leftHandleBitmap != null) {
                        leftHandleBounds = null;
                        // The handle box is a square sized by the bitmap's width and centered on
                        // the frame corner. For example, a 48-pixel handle at corner (95, 95)
                        // spans 71 to 119 on both axes.
                        leftHandleBounds = new RectF(frame.left - leftHandleBitmap.getWidth() / 2,
                                frame.top - leftHandleBitmap.getWidth() / 2,
                                frame.left + leftHandleBitmap.getWidth() / 2,
                                frame.top + leftHandleBitmap.getWidth() / 2);
                        canvas.drawBitmap(leftHandleBitmap, null, leftHandleBounds, null);
                        // The bitmap is drawn before mapping, because the canvas is already
                        // rotated. The stored bounds become the axis-aligned box around the
                        // rotated square, in screen coordinates.
                        transform.mapRect(leftHandleBounds);
                    }

                    if (rightHandleBitmap != null) {
                        rightHandleBounds = null;
                        rightHandleBounds = new RectF(frame.right - rightHandleBitmap.getWidth() / 2,
                                frame.top - rightHandleBitmap.getWidth() / 2,
                                frame.right + rightHandleBitmap.getWidth() / 2,
                                frame.top + rightHandleBitmap.getWidth() / 2);
                        canvas.drawBitmap(rightHandleBitmap, null, rightHandleBounds, null);
                        transform.mapRect(rightHandleBounds);
                    }
                    break;
                default:
                    break;
            }
        }

        // The text bitmap is stretched to fill the destination, drawn after the frame so it sits
        // on top, and painted with textPaint so that paint's settings apply.
        canvas.drawBitmap(textBitmap, null, destination, getTextPaint());

        canvas.restore();
    }

    /**
     * Renders <code>text</code> into a new bitmap.
     *
     * @param textHeight
     *            the text size.
     * */
    public Bitmap createTextBitmap(String text, float textHeight) {

        TextPaint paintTxt = new TextPaint(
                Paint.ANTI_ALIAS_FLAG);

        paintTxt.setTextSize(textHeight);
        paintTxt.setTextAlign(Paint.Align.LEFT);

        // ascent() is negative, so its negation is the baseline's distance from the top. For
        // example, an ascent of -237 and a descent of 62 give baseline 237 and height (int)(299.5)
        // = 299.
        float baseline = -paintTxt.ascent(); // ascent() is negative
        int width = (int) (paintTxt.measureText(text) + 0.5f); // round
        int height = (int) (baseline + paintTxt.descent() + 0.5f);

        // An empty string measures 0 wide, and Bitmap.createBitmap rejects a zero width with an
        // IllegalArgumentException.
        Bitmap image = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline, paintTxt);

        return image;
    }

    /**
     * draw shows the frame and handles only while this returns true.
     */
    public boolean isSelected() {

        return selected;
    }

    public void setSelected(boolean selected) {

        this.selected = selected;
    }

    public void setEditEnabled(boolean editEnabled) {

        this.editEnabled = editEnabled;
    }

    public void setDeleteEnabled(boolean deleteEnabled) {

        this.deleteEnabled = deleteEnabled;
    }

    /**
     * True when deleting is enabled and the point lies on the right handle as last drawn.
     */
    public boolean isOnDeleteIcon(float x, float y) {

        return deleteEnabled && rightHandleBounds != null && rightHandleBounds.contains(x, y);
    }

    public Bitmap getDeleteIcon() {

        return rightHandleBitmap;
    }

    /**
     * True when editing is enabled and the point lies on the left handle as last drawn.
     */
    public boolean isOnEditIcon(float x, float y) {

        return editEnabled && leftHandleBounds != null && leftHandleBounds.contains(x, y);
    }

    public Bitmap getEditIcon() {

        return leftHandleBitmap;
    }

    /**
     * Returns the center X coordinate.
     *
     * @return the center X.
     */
    public float getCenterX() {

        return centerX;
    }

    /**
     * Returns the center Y coordinate.
     *
     * @return the center Y.
     */
    public float getCenterY() {

        return centerY;
    }

    /**
     * Returns the scaleX.
     *
     * @return the scaleX.
     */
    public float getScaleX() {

        return scaleX;
    }

    /**
     * Returns the scaleY.
     *
     * @return the scaleY.
     */
    public float getScaleY() {

        return scaleY;
    }

    /**
     * Returns the rotation.
     *
     * @return the rotation.
     */
    public float getRotation() {

        return rotation;
    }

    /**
     * Returns the text paint.
     *
     * @return the textPaint.
     */
    public TextPaint getTextPaint() {

        return textPaint;
    }

    /**
     * Sets a boolean indicating if the bitmap will be clipped to bound or not.
     *
     * @param clipToBounds
     *            the clip to bounds flag.
     */
    public void setClipToBounds(boolean clipToBounds) {

        // Affects both draw and containsPoint. When clipping is off, hit tests fall back to the
        // sticker's unrotated edges.
        this.clipToBounds = clipToBounds;
    }

    /**
     * Sets the border color.
     *
     * @param borderColor
     *            the border color.
     */
    public void setBorderColor(int borderColor) {

        this.borderColor = borderColor;
    }

    /**
     * Sets the right handle bitmap.
     */
    public void setRightHandle(Bitmap rightHandle) {

        // Takes effect on the next draw of a selected sticker; until then rightHandleBounds keeps
        // its last computed value.
        this.rightHandleBitmap = rightHandle;
    }

    /**
     * Sets the text.
     *
     * @param text
     *            the text
     */
    public void setText(String text) {

        // Stores the string only; textBitmap still shows the text rendered in the constructor.
        this.text = text;
    }

    /**
     * Sets whether or not the icon maintains <code>flipped</code> state.
     */
    public void setFlipped(boolean flipped) {

        this.flipped = flipped;
    }

}
