/*
 * Stand-in for Google Play services' largest-face processor, which no package registry serves: of
 * each frame's faces it hands the largest to the tracker, reports a frame without faces as
 * missing, and ends the tracker when released.
 */
package com.google.android.gms.vision.face;

import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;

public class LargestFaceFocusingProcessor implements Detector.Processor<Face> {

    private final Tracker<Face> tracker;

    LargestFaceFocusingProcessor(Tracker<Face> tracker) {
        this.tracker = tracker;
    }

    @Override
    public void receiveDetections(Detector.Detections<Face> detections) {
        SparseArray<Face> faces = detections.getDetectedItems();
        Face largest = null;
        for (int i = 0; i < faces.size(); i++) {
            Face face = faces.valueAt(i);
            if (largest == null || face.getWidth() * face.getHeight() > largest.getWidth() * largest.getHeight()) {
                largest = face;
            }
        }
        if (largest != null) {
            tracker.onUpdate(detections, largest);
        } else {
            tracker.onMissing(detections);
        }
    }

    @Override
    public void release() {
        tracker.onDone();
    }

    public static class Builder {

        private final Tracker<Face> tracker;

        public Builder(Detector<Face> detector, Tracker<Face> tracker) {
            this.tracker = tracker;
        }

        public LargestFaceFocusingProcessor build() {
            return new LargestFaceFocusingProcessor(tracker);
        }
    }
}
