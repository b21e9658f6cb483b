/*
 * Stand-in for Google Play services' Face, which no package registry serves: a found face's size,
 * its tilt and its landmarks, in frame pixels.
 */
package com.google.android.gms.vision.face;

import java.util.List;

public class Face {

    private final float width;
    private final float height;
    private final float eulerZ;
    private final List<Landmark> landmarks;

    public Face(float width, float height, float eulerZ, List<Landmark> landmarks) {
        this.width = width;
        this.height = height;
        this.eulerZ = eulerZ;
        this.landmarks = landmarks;
    }

    public List<Landmark> getLandmarks() {
        return landmarks;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getEulerZ() {
        return eulerZ;
    }
}
