/*
 * Stand-in for Google Play services' face detector, which no package registry serves. It hands each
 * frame to the platform's android.media.FaceDetector, which reports only the eye midpoint and the
 * eye distance, and derives the face's size and its eye, nose, mouth and ear landmarks from those.
 */
package com.google.android.gms.vision.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;

import java.util.ArrayList;
import java.util.List;

public class FaceDetector extends Detector<Face> {

    public static final int NO_LANDMARKS = 0;
    public static final int ALL_LANDMARKS = 1;
    public static final int NO_CLASSIFICATIONS = 0;
    public static final int FAST_MODE = 0;
    public static final int ACCURATE_MODE = 1;

    private int landmarkType = NO_LANDMARKS;
    private boolean prominentFaceOnly;

    @Override
    public SparseArray<Face> detect(Bitmap frame) {
        SparseArray<Face> faces = new SparseArray<Face>();
        // the platform finder takes RGB_565 bitmaps of even width only
        int width = frame.getWidth() & ~1;
        Bitmap bitmap = Bitmap.createBitmap(frame, 0, 0, width, frame.getHeight()).copy(Bitmap.Config.RGB_565, false);
        android.media.FaceDetector.Face[] found = new android.media.FaceDetector.Face[prominentFaceOnly ? 1 : 5];
        int count = new android.media.FaceDetector(width, bitmap.getHeight(), found.length).findFaces(bitmap, found);
        for (int i = 0; i < count; i++) {
            PointF mid = new PointF();
            found[i].getMidPoint(mid);
            faces.put(i, buildFace(mid, found[i].eyesDistance(), found[i].pose(android.media.FaceDetector.Face.EULER_Z)));
        }
        return faces;
    }

    /**
     * A face is about 2.2 eye distances wide and 2.8 tall; the landmarks sit at fixed fractions of
     * the eye distance from the eye midpoint.
     */
    Face buildFace(PointF mid, float eyeDistance, float eulerZ) {
        List<Landmark> landmarks = new ArrayList<Landmark>();
        if (landmarkType == ALL_LANDMARKS) {
            landmarks.add(new Landmark(new PointF(mid.x - eyeDistance / 2, mid.y), Landmark.LEFT_EYE));
            landmarks.add(new Landmark(new PointF(mid.x + eyeDistance / 2, mid.y), Landmark.RIGHT_EYE));
            landmarks.add(new Landmark(new PointF(mid.x, mid.y + eyeDistance * 0.5f), Landmark.NOSE_BASE));
            landmarks.add(new Landmark(new PointF(mid.x, mid.y + eyeDistance), Landmark.BOTTOM_MOUTH));
            landmarks.add(new Landmark(new PointF(mid.x - eyeDistance, mid.y + eyeDistance * 0.3f), Landmark.LEFT_EAR));
            landmarks.add(new Landmark(new PointF(mid.x + eyeDistance, mid.y + eyeDistance * 0.3f), Landmark.RIGHT_EAR));
        }
        return new Face(eyeDistance * 2.2f, eyeDistance * 2.8f, eulerZ, landmarks);
    }

    public static class Builder {

        private final FaceDetector detector = new FaceDetector();

        public Builder(Context context) {
        }

        public Builder setLandmarkType(int landmarkType) {
            detector.landmarkType = landmarkType;
            return this;
        }

        public Builder setClassificationType(int classificationType) {
            return this;
        }

        public Builder setMode(int mode) {
            return this;
        }

        public Builder setTrackingEnabled(boolean trackingEnabled) {
            return this;
        }

        public Builder setProminentFaceOnly(boolean prominentFaceOnly) {
            detector.prominentFaceOnly = prominentFaceOnly;
            return this;
        }

        public FaceDetector build() {
            return detector;
        }
    }
}
