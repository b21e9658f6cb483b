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
     * Volatile so that a face set from another thread is seen by draw.
     */
    private volatile Face face;
    private Paint paint;
    private Context context;

    /**
     * A null bitmap means that part is skipped in draw.
     */
    private Bitmap leftEyeBitmap, rightEyeBitmap, noseBitmap, mouthBitmap, rightEarBitmap, leftEarBitmap;

    FaceGraphic(GraphicOverlay overlay, Context context) {
        super(overlay);
        this.context = context;
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GREEN);

        // Defaults match the funny_face_07 case below.
        leftEyeBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_eyes_070_l);
        rightEyeBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_eyes_070_r);
        noseBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_nose_07);
        mouthBitmap = null;
        rightEarBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_ear_07_l);
        leftEarBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.funny_ear_07_r);
    }

    /**
     * faceId is the drawable id of the chosen face, and unknown ids keep the current stickers.
     * Every call decodes new bitmaps. Resource suffixes (_l, _r) do not map to field sides the
     * same way in every case, so keep each pair as listed to keep placement unchanged.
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
            // funny_face_09 uses the _08 resources and funny_face_08 uses the _09 ones. Keep this
            // mapping when adding faces.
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

            default:
                break;

        }
    }

    /**
     * update can be called off the UI thread, so the new face is drawn on the next pass.
     */
    void setFace(Face face) {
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
        // Nothing is drawn until the first face arrives.
        if (face == null) {
            return;
        }

        Log.v("test", "size " + face.getLandmarks().size() + " " + face.getWidth());

        for (Landmark landmark : face.getLandmarks()) {
            // Landmark positions are mapped from frame coordinates into overlay view coordinates.
            float cx = translateX(landmark.getPosition().x);
            float cy = translateY(landmark.getPosition().y);

            // This value is passed to canvas.rotate, which takes degrees, so every sticker turns
            // about its own rect centre.
            float radius = face.getEulerZ();
            switch (landmark.getType()) {
                case Landmark.BOTTOM_MOUTH:
                    paint.setColor(Color.YELLOW);
                    float faceWidthBounded = face.getWidth() / 2;
                    float faceHeightBoudned = face.getHeight() / 2;
                    float len1 = scaleX(faceWidthBounded / 2);
                    float len2 = scaleY(faceHeightBoudned / 2);
                    RectF rect1 = new RectF(cx - len1, cy - len2, cx + len1, cy + len2);

                    // Each sticker is drawn between save and restore, so one rotation never
                    // carries over to the next landmark.
                    canvas.save();
                    canvas.rotate(radius, rect1.centerX(), rect1.centerY());
                    if (mouthBitmap != null)
                        canvas.drawBitmap(mouthBitmap, null, rect1, null);
                    canvas.restore();
                    break;

                // Rect spans half of face.getWidth() by half of face.getHeight(). E.g. face.getWidth() = 400 gives
                // faceWidthBounded 200 and len1 = scaleX(100), i.e. scaleX(100) each side of the
                // landmark.
                case Landmark.NOSE_BASE:
                    paint.setColor(Color.WHITE);
                    faceWidthBounded = face.getWidth() / 2;
                    faceHeightBoudned = face.getHeight() / 2;
                    len1 = scaleX(faceWidthBounded / 2);
                    len2 = scaleY(faceHeightBoudned / 2);
                    RectF rect3 = new RectF(cx - len1, cy - len2, cx + len1, cy + len2);

                    canvas.save();
                    canvas.rotate(radius, rect3.centerX(), rect3.centerY());
                    if (noseBitmap != null)
                        canvas.drawBitmap(noseBitmap, null, rect3, null);
                    canvas.restore();
                    break;

                case Landmark.LEFT_EAR:
                    Log.e("face", "LEFT_EAR");
                    paint.setColor(Color.YELLOW);
                    faceWidthBounded = face.getWidth() / 2;
                    faceHeightBoudned = face.getHeight() / 2;
                    len1 = scaleX(faceWidthBounded / 2);
                    len2 = scaleY(faceHeightBoudned / 2);
                    RectF rect4 = new RectF(cx - len1, cy - len2, cx + len1, cy + len2);

                    canvas.save();
                    canvas.rotate(radius, rect4.centerX(), rect4.centerY());
                    if (leftEarBitmap != null)
                        canvas.drawBitmap(leftEarBitmap, null, rect4, null);
                    canvas.restore();
                    break;

                // Eye stickers use a third of the face dimensions. This case also draws
                // leftEarBitmap above the eye, so an ear can appear here as well as at a LEFT_EAR
                // landmark.
                case Landmark.LEFT_EYE:
                    paint.setColor(Color.RED);
                    faceWidthBounded = face.getWidth() / 3;
                    faceHeightBoudned = face.getHeight() / 3;
                    len1 = scaleX(faceWidthBounded / 2);
                    len2 = scaleY(faceHeightBoudned / 2);
                    // Offset in view pixels, not scaled with the face, so the ear's distance above
                    // the eye stays fixed at any face size.
                    int mod = 100;
                    RectF rect5 = new RectF(cx - len1, cy - len2, cx + len1, cy + len2);
                    // Ear sticker centred on the eye rect's top-left corner, raised by the offset.
                    RectF rect55 = new RectF(cx - len1 - len1, cy - len2 - mod - len2, cx - len1 + len1, cy - len2 - mod + len2);

                    canvas.save();
                    canvas.rotate(radius, rect5.centerX(), rect5.centerY());
                    if (leftEarBitmap != null)
                        canvas.drawBitmap(leftEarBitmap, null, rect55, null);
                    canvas.restore();

                    canvas.save();
                    canvas.rotate(radius, rect5.centerX(), rect5.centerY());
                    if (leftEyeBitmap != null)
                        canvas.drawBitmap(leftEyeBitmap, null, rect5, null);
                    canvas.restore();

                    break;

                case Landmark.RIGHT_EAR:
                    Log.e("face", "RIGHT_EAR");
                    paint.setColor(Color.YELLOW);
                    // Right ear stickers are smaller: an eighth of the face dimensions, against a
                    // half for the left ear.
                    faceWidthBounded = face.getWidth() / 8;
                    faceHeightBoudned = face.getHeight() / 8;
                    len1 = scaleX(faceWidthBounded / 2);
                    len2 = scaleY(faceHeightBoudned / 2);
                    RectF rect7 = new RectF(cx - len1, cy - len2, cx + len1, cy + len2);

                    canvas.save();
                    canvas.rotate(radius, rect7.centerX(), rect7.centerY());
                    if (rightEarBitmap != null)
                        canvas.drawBitmap(rightEarBitmap, null, rect7, null);
                    canvas.restore();

                    break;

                case Landmark.RIGHT_EYE:
                    paint.setColor(Color.BLUE);
                    faceWidthBounded = face.getWidth() / 3;
                    faceHeightBoudned = face.getHeight() / 3;
                    len1 = scaleX(faceWidthBounded / 2);
                    len2 = scaleY(faceHeightBoudned / 2);
                    // Same fixed 100-pixel lift as the left side, so both ears sit level when the
                    // eyes do.
                    int topOffset = 100;
                    RectF rect9 = new RectF(cx - len1, cy - len2, cx + len1, cy + len2);
                    // Ear sticker centred on the eye rect's top-right corner, raised by the offset.
                    RectF rect99 = new RectF(cx + len1 - len1, cy - len2 - topOffset - len2, cx + len1 + len1, cy - len2 - topOffset + len2);

                    // The ear is rotated about the eye rect's centre, not its own, so it moves
                    // around the eye with the face angle.
                    canvas.save();
                    canvas.rotate(radius, rect9.centerX(), rect9.centerY());
                    if (rightEarBitmap != null)
                        canvas.drawBitmap(rightEarBitmap, null, rect99, null);
                    canvas.restore();

                    canvas.save();
                    canvas.rotate(radius, rect9.centerX(), rect9.centerY());
                    if (rightEyeBitmap != null)
                        canvas.drawBitmap(rightEyeBitmap, null, rect9, null);
                    canvas.restore();
                    break;
            }
        }
    }

}
