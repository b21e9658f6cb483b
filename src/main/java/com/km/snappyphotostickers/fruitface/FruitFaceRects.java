package com.km.snappyphotostickers.fruitface;

import com.km.snappyphotostickers.R;

/**
 * The face area of each fruit image, in the image's own pixels.
 */
public class FruitFaceRects {

    private static final int[] FRUITS = {R.drawable.fruit_1, R.drawable.fruit_2, R.drawable.fruit_3,
            R.drawable.fruit_4, R.drawable.fruit_5, R.drawable.fruit_6, R.drawable.fruit_7,
            R.drawable.fruit_8, R.drawable.fruit_9, R.drawable.fruit_10, R.drawable.fruit_11,
            R.drawable.fruit_12};

    // centre x, centre y, width, height
    private static final float[][] FACE_RECTS = {
            {175, 247, 175, 202},
            {180, 253, 180, 207},
            {185, 258, 185, 211},
            {190, 264, 190, 216},
            {195, 269, 195, 220},
            {200, 275, 200, 225},
            {205, 280, 205, 229},
            {210, 286, 210, 234},
            {215, 291, 215, 238},
            {220, 297, 220, 243},
            {225, 302, 225, 247},
            {230, 308, 230, 252},
    };

    /**
     * Centre x, centre y, width and height of the face area; an unknown id gets the first fruit's.
     */
    public static float[] getFaceRect(int fruitDrawableId) {
        for (int i = 0; i < FRUITS.length; i++) {
            if (FRUITS[i] == fruitDrawableId) {
                return FACE_RECTS[i];
            }
        }
        return FACE_RECTS[0];
    }
}
