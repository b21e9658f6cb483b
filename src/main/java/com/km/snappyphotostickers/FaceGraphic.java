/*
 * Overlays cartoon stickers on one detected face. The constructor decodes a default set of sticker
 * bitmaps, setFaceStyle swaps in another set keyed by a drawable resource id, and setFace stores
 * the latest detection and asks the overlay to redraw. draw then walks the face's landmarks. For
 * the bottom of the mouth, the nose base, the ears and the eyes, it draws the matching bitmap into
 * a box sized from the face's width and height and turned by the face's roll. The six bitmap
 * fields are the state shared between the style switch and drawing, and a field left null means
 * that sticker is skipped.
 */
package com.km.snappyphotostickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;
import com.km.snappyphotostickers.camera.GraphicOverlay;

/**
 * Graphic that draws sticker bitmaps over the landmarks of a detected face within an associated
 * graphic overlay view.
 */
class FaceGraphic extends GraphicOverlay.Graphic {

    /**
     * Written by setFace and read by draw, possibly on different threads; volatile makes each
     * newly set face visible to the next draw without locking.
     */
    private volatile Face face;
    private Paint paint;
    private Context context;

    /**
     * One bitmap per sticker slot. Any of them may be null, and draw checks each before use, so a
     * null slot means that part of the face gets no sticker.
     */
    private Bitmap leftEyeBitmap, rightEyeBitmap, noseBitmap, mouthBitmap, rightEarBitmap, leftEarBitmap;

    /**
     * Loads the same set that setFaceStyle loads for funny_face_07, so a face drawn before any
     * style is chosen still gets stickers.
     */
    FaceGraphic(GraphicOverlay overlay, Context context) {
        super(overlay);
        this.context = context;
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GREEN);

        leftEyeBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_eyes_070_l);
        rightEyeBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_eyes_070_r);
        noseBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_nose_07);
        // This default set has no mouth sticker.
        mouthBitmap = null;
        rightEarBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_ear_07_l);
        leftEarBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_ear_07_r);
    }

    /**
     * Replaces every sticker slot at once with the set for the given drawable resource id,
     * decoding each image from the app's resources again on every call. Styles that set a slot to
     * null hide that part: funny_face_08 and funny_face_09 draw no eyes, and only funny_face_3,
     * funny_face_4 and funny_face_5 give a mouth sticker. The change shows on the next draw,
     * because this method does not request a redraw itself.
     */
    public void setFaceStyle(int faceId) {
        switch (faceId) {

            case R.drawable.funny_face_06:
                leftEyeBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_eyes_060_l);
                rightEyeBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_eyes_060_r);
                noseBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_nose_06);
                mouthBitmap = null;
                rightEarBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_ear_06_l);
                leftEarBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_ear_06_r);
                break;
            case R.drawable.funny_face_07:
                leftEyeBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_eyes_070_l);
                rightEyeBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_eyes_070_r);
                noseBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_nose_07);
                mouthBitmap = null;
                rightEarBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_ear_07_l);
                leftEarBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_ear_07_r);
                break;
            case R.drawable.funny_face_09:
                leftEyeBitmap = null;
                rightEyeBitmap = null;
                noseBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_nose_08);
                mouthBitmap = null;
                rightEarBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_ear_08_l);
                leftEarBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_ear_08_r);
                break;
            case R.drawable.funny_face_08:
                leftEyeBitmap = null;
                rightEyeBitmap = null;
                noseBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_nose_09);
                mouthBitmap = null;
                rightEarBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_ear_09_l);
                leftEarBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_ear_09_r);
                break;
            case R.drawable.funny_face_1:
                leftEyeBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_eyes_07_r);
                rightEyeBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_eyes_07_l);
                noseBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_nose_03);
                mouthBitmap = null;
                rightEarBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_ear_03_r);
                leftEarBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_ear_03_l);
                break;
            case R.drawable.funny_face_2:
                leftEyeBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_eyes_08_l);
                rightEyeBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_eyes_08_r);
                noseBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_nose_02);
                mouthBitmap = null;
                rightEarBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_ear_02_r);
                leftEarBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_ear_02_l);
                break;
            case R.drawable.funny_face_3:
                leftEyeBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_eyes_06_r);
                rightEyeBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_eyes_06_r_l);
                noseBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_nose_01);
                mouthBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_mouth);
                rightEarBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.right_ear);
                leftEarBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.left_ear);

                break;

            case R.drawable.funny_face_4:
                leftEyeBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_eyes_05_r);
                rightEyeBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_eyes_05_r_l);
                noseBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_nose_04);
                mouthBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_mouth);
                rightEarBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_ear_04_r);
                leftEarBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_ear_04_l);
                break;

            case R.drawable.funny_face_5:
                leftEyeBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_eyes_02_l);
                rightEyeBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_eyes_02_r);
                noseBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_nose_05);
                mouthBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_mouth);
                rightEarBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_ear_05_r);
                leftEarBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_ear_05_l);
                break;

            // An id that matches no case keeps whatever set was loaded last.
            default:
                break;

        }
    }

    /**
     * update can be called off the UI thread, so the new face is drawn on the next pass.
     */
    void setFace(Face face) {
        // The face is stored before update so that the redraw update asks for reads the new value.
        this.face = face;
        update();
    }

    /**
     * Draws the sticker bitmaps for the current face on the supplied canvas.
     */
    @Override
    public void draw(Canvas canvas) {
        // Read once, so a face set from the detector thread mid-draw waits for the next pass.
        Face face = this.face;
        // No face has been set yet, so there is nothing to draw.
        if (face == null) {
            return;
        }

        Log.v("test", "size " + face.getLandmarks().size() + " " + face.getWidth());

        // Landmark types with no case in the switch below are passed over without drawing.
        for (Landmark landmark : face.getLandmarks()) {
            // Landmark positions go through the overlay's translateX and translateY before use on
            // the canvas, and the sizes below go through scaleX and scaleY in the same way.
            float cx = translateX(landmark.getPosition().x);
            float cy = translateY(landmark.getPosition().y);

            // getEulerZ is the face's in-plane tilt in degrees, the unit canvas.rotate takes;
            // every sticker of this face turns by the same angle.
            float angle = face.getEulerZ();
            switch (landmark.getType()) {
                // The mouth box is half the face width by half the face height, centred on the
                // bottom-of-mouth point. For example, a 400 by 500 face gives halfWidth
                // scaleX(100) and halfHeight scaleY(125).
                case Landmark.BOTTOM_MOUTH:
                    paint.setColor(Color.YELLOW);
                    float faceWidthBounded = face.getWidth() / 2;
                    float faceHeightBounded = face.getHeight() / 2;
                    float halfWidth = scaleX(faceWidthBounded / 2);
                    float halfHeight = scaleY(faceHeightBounded / 2);
                    RectF mouthRect = new RectF(cx - halfWidth, cy - halfHeight, cx + halfWidth, cy + halfHeight);

                    // save and restore bracket each rotation so it applies to this one sticker and
                    // does not pile onto the drawing for the next landmark.
                    canvas.save();
                    // Pivoting on the box's own centre turns the sticker in place instead of
                    // swinging it around the canvas origin.
                    canvas.rotate(angle, mouthRect.centerX(), mouthRect.centerY());
                    // drawBitmap with a null source rect stretches the whole bitmap to fill the
                    // box, so the sticker's own aspect ratio is not kept.
                    if (mouthBitmap != null)
                        canvas.drawBitmap(mouthBitmap, null, mouthRect, null);
                    canvas.restore();
                    break;

                // Rect spans half of face.getWidth() by half of face.getHeight(). E.g. face.getWidth() = 400 gives
                // faceWidthBounded 200 and halfWidth = scaleX(100) each side of the landmark.
                case Landmark.NOSE_BASE:
                    paint.setColor(Color.WHITE);
                    faceWidthBounded = face.getWidth() / 2;
                    faceHeightBounded = face.getHeight() / 2;
                    halfWidth = scaleX(faceWidthBounded / 2);
                    halfHeight = scaleY(faceHeightBounded / 2);
                    RectF noseRect = new RectF(cx - halfWidth, cy - halfHeight, cx + halfWidth, cy + halfHeight);

                    canvas.save();
                    canvas.rotate(angle, noseRect.centerX(), noseRect.centerY());
                    if (noseBitmap != null)
                        canvas.drawBitmap(noseBitmap, null, noseRect, null);
                    canvas.restore();
                    break;

                // The ear landmark gets the same half-width, half-height box as the nose.
                // leftEarBitmap may also be drawn a second time above the left eye in the next
                // case.
                case Landmark.LEFT_EAR:
                    Log.e("face", "LEFT_EAR");
                    paint.setColor(Color.YELLOW);
                    faceWidthBounded = face.getWidth() / 2;
                    faceHeightBounded = face.getHeight() / 2;
                    halfWidth = scaleX(faceWidthBounded / 2);
                    halfHeight = scaleY(faceHeightBounded / 2);
                    RectF leftEarRect = new RectF(cx - halfWidth, cy - halfHeight, cx + halfWidth, cy + halfHeight);

                    canvas.save();
                    canvas.rotate(angle, leftEarRect.centerX(), leftEarRect.centerY());
                    if (leftEarBitmap != null)
                        canvas.drawBitmap(leftEarBitmap, null, leftEarRect, null);
                    canvas.restore();
                    break;

                // The eye box is a third of the face each way. For example, a 300-wide face gives
                // faceWidthBounded 100 and halfWidth scaleX(50).
                case Landmark.LEFT_EYE:
                    paint.setColor(Color.RED);
                    faceWidthBounded = face.getWidth() / 3;
                    faceHeightBounded = face.getHeight() / 3;
                    halfWidth = scaleX(faceWidthBounded / 2);
                    halfHeight = scaleY(faceHeightBounded / 2);
                    // The offset is in canvas pixels and is applied after scaling, so it stays the
                    // same whether the face is near or far.
                    int earOffset = 100;
                    RectF leftEyeRect = new RectF(cx - halfWidth, cy - halfHeight, cx + halfWidth, cy + halfHeight);
                    // Ear sticker centred on the eye rect's top-left corner, raised by the offset.
                    RectF leftEyeEarRect = new RectF(cx - halfWidth - halfWidth, cy - halfHeight - earOffset - halfHeight, cx - halfWidth + halfWidth, cy - halfHeight - earOffset + halfHeight);

                    // The ear sticker is rotated about the eye's centre rather than its own, so it
                    // tilts around the eye together with it.
                    canvas.save();
                    canvas.rotate(angle, leftEyeRect.centerX(), leftEyeRect.centerY());
                    if (leftEarBitmap != null)
                        canvas.drawBitmap(leftEarBitmap, null, leftEyeEarRect, null);
                    canvas.restore();

                    // The eye is drawn after the ear, so the eye sticker lies on top where the two
                    // overlap.
                    canvas.save();
                    canvas.rotate(angle, leftEyeRect.centerX(), leftEyeRect.centerY());
                    if (leftEyeBitmap != null)
                        canvas.drawBitmap(leftEyeBitmap, null, leftEyeRect, null);
                    canvas.restore();

                    break;

                // This box is an eighth of the face each way, much smaller than the left ear's
                // half. For example, a 400-wide face gives faceWidthBounded 50 and halfWidth
                // scaleX(25).
                case Landmark.RIGHT_EAR:
                    Log.e("face", "RIGHT_EAR");
                    paint.setColor(Color.YELLOW);
                    faceWidthBounded = face.getWidth() / 8;
                    faceHeightBounded = face.getHeight() / 8;
                    halfWidth = scaleX(faceWidthBounded / 2);
                    halfHeight = scaleY(faceHeightBounded / 2);
                    RectF rightEarRect = new RectF(cx - halfWidth, cy - halfHeight, cx + halfWidth, cy + halfHeight);

                    canvas.save();
                    canvas.rotate(angle, rightEarRect.centerX(), rightEarRect.centerY());
                    if (rightEarBitmap != null)
                        canvas.drawBitmap(rightEarBitmap, null, rightEarRect, null);
                    canvas.restore();

                    break;

                // Uses the same sizing, rotation pivot and draw order as the left eye, but with
                // the right-side bitmaps.
                case Landmark.RIGHT_EYE:
                    paint.setColor(Color.BLUE);
                    faceWidthBounded = face.getWidth() / 3;
                    faceHeightBounded = face.getHeight() / 3;
                    halfWidth = scaleX(faceWidthBounded / 2);
                    halfHeight = scaleY(faceHeightBounded / 2);
                    // Like earOffset, this is a canvas-pixel lift that is not scaled with the
                    // face.
                    int topOffset = 100;
                    RectF rightEyeRect = new RectF(cx - halfWidth, cy - halfHeight, cx + halfWidth, cy + halfHeight);
                    // Ear sticker centred on the eye rect's top-right corner, raised by the offset.
                    RectF rightEyeEarRect = new RectF(cx + halfWidth - halfWidth, cy - halfHeight - topOffset - halfHeight, cx + halfWidth + halfWidth, cy - halfHeight - topOffset + halfHeight);

                    canvas.save();
                    canvas.rotate(angle, rightEyeRect.centerX(), rightEyeRect.centerY());
                    if (rightEarBitmap != null)
                        canvas.drawBitmap(rightEarBitmap, null, rightEyeEarRect, null);
                    canvas.restore();

                    canvas.save();
                    canvas.rotate(angle, rightEyeRect.centerX(), rightEyeRect.centerY());
                    if (rightEyeBitmap != null)
                        canvas.drawBitmap(rightEyeBitmap, null, rightEyeRect, null);
                    canvas.restore();
                    break;
            }
        }
    }

}
