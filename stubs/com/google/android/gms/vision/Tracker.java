/*
 * Stand-in for Google Play services' vision Tracker, which no package registry serves: the
 * callbacks a processor makes for the item it follows.
 */
package com.google.android.gms.vision;

public class Tracker<T> {

    public void onUpdate(Detector.Detections<T> detections, T item) {
    }

    public void onMissing(Detector.Detections<T> detections) {
    }

    public void onDone() {
    }
}
