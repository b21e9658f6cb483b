package com.km.snappyphotostickers.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

    /**
     * A view which renders a series of custom graphics to be overlayed on top of an associated preview
     * (i.e., the camera preview). The creator can add graphics objects, update the objects, and remove
     * them, triggering the appropriate drawing and invalidation within the view.
     *
     * <p>Supports scaling and mirroring of the graphics relative the camera's preview properties. The
     * idea is that detection items are expressed in terms of a preview size, but need to be scaled up
     * to the full view size, and also mirrored in the case of the front-facing camera.
     *
     * <p>Associated {@link Graphic} items should use the following methods to convert to view
     * coordinates for the graphics that are drawn:
     *
     * <ol>
     * <li>{@link Graphic#scaleX(float)} and {@link Graphic#scaleY(float)} adjust the size of the
     * supplied value from the preview scale to the view scale.
     * <li>{@link Graphic#translateX(float)} and {@link Graphic#translateY(float)} adjust the
     * coordinate from the preview's coordinate system to the view coordinate system.
     * </ol>
     */
    public class GraphicOverlay extends View {
        /**
         * Guards graphics and the preview info. add, remove, clear and setCameraInfo may come from
         * any thread, and postInvalidate queues a redraw on the UI thread.
         */
        private final Object lock = new Object();
        private int previewWidth;
        private float widthScale = 1.0f;
        private int previewHeight;
        private float heightScale = 1.0f;
        private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        /**
         * A HashSet gives no drawing order, and adding the same graphic twice keeps one copy.
         */
        private Set<Graphic> graphics = new HashSet<>();

        /**
         * Base class for a custom graphics object to be rendered within the graphic overlay. Subclass
         * this and implement the {@link Graphic#draw(Canvas)} method to define the graphics element. Add
         * instances to the overlay using {@link GraphicOverlay#add(Graphic)}.
         */
        public abstract static class Graphic {
            /**
             * Each Graphic reads its scale and facing from this overlay, so it should only be
             * added to that same overlay.
             */
            private GraphicOverlay overlay;

            public Graphic(GraphicOverlay overlay) {
                this.overlay = overlay;
            }

            /**
             * Draw the graphic on the supplied canvas. Drawing should use the following methods to
             * convert to view coordinates for the graphics that are drawn:
             *
             * <ol>
             * <li>{@link Graphic#scaleX(float)} and {@link Graphic#scaleY(float)} adjust the size of
             * the supplied value from the preview scale to the view scale.
             * <li>{@link Graphic#translateX(float)} and {@link Graphic#translateY(float)} adjust the
             * coordinate from the preview's coordinate system to the view coordinate system.
             * </ol>
             *
             * @param canvas drawing canvas
             */
            public abstract void draw(Canvas canvas);

            /**
             * Adjusts a horizontal value of the supplied value from the preview scale to the view
             * scale.
             */
            public float scaleX(float horizontal) {
                // widthScale is recomputed only in onDraw. Before the first draw with preview info
                // it is 1, and between draws it holds the last value.
                return horizontal * overlay.widthScale;
            }

            /**
             * Adjusts a vertical value of the supplied value from the preview scale to the view scale.
             */
            public float scaleY(float vertical) {
                return vertical * overlay.heightScale;
            }

            /**
             * Adjusts the x coordinate from the preview's coordinate system to the view coordinate system.
             */
            public float translateX(float x) {
                if (overlay.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    // The front camera image is mirrored. With a view width of 1080, a preview
                    // width of 720 and x = 100, scaleX gives 150 and the result is 930.
                    return overlay.getWidth() - scaleX(x);
                } else {
                    return scaleX(x);
                }
            }

            /**
             * Adjusts the y coordinate from the preview's coordinate system to the view coordinate system.
             */
            public float translateY(float y) {
                return scaleY(y);
            }

            public void update() {
                overlay.postInvalidate();
            }
        }


        /**
        * Creates a graphic overlay
         */
        public GraphicOverlay(Context context, AttributeSet attrs) {
            super(context, attrs);
            // otherwise onDraw is not called for this view
            this.setWillNotDraw(false);
        }

        public void clear() {
            synchronized (lock) {
                graphics.clear();
            }
            postInvalidate();
        }

        /**
        * Adds a graphic to the overlay.
         */
        public void add(Graphic graphic) {
            synchronized (lock) {
                graphics.add(graphic);
            }
            postInvalidate();
        }

        /**
         * Removes a graphic from the overlay.
         */
        public void remove(Graphic graphic) {
            synchronized (lock) {
                graphics.remove(graphic);
            }
            postInvalidate();
        }

        /**
         * Sets the camera attributes for size and facing direction, which informs how to transform
         * image coordinates later.
         */
        public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
            synchronized (lock) {
                this.previewWidth = previewWidth;
                this.previewHeight = previewHeight;
                this.facing = facing;
            }
            postInvalidate();
        }

        // Draw the overlay and its graphics.
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            synchronized (lock) {
                // A zero preview side would divide by zero, so the previous scales are kept until
                // real sizes arrive.
                if ((previewWidth != 0) && (previewHeight != 0)) {
                    // Example: a 1080 px canvas and a 720 px preview give widthScale 1.5.
                    widthScale = (float) canvas.getWidth() / (float) previewWidth;
                    heightScale = (float) canvas.getHeight() / (float) previewHeight;
                }

                // Drawing happens inside the lock, so an add or remove from another thread waits
                // until the frame is done.
                Iterator graphicSet = graphics.iterator();
                while(graphicSet.hasNext()) {
                    Graphic graphic = (Graphic) graphicSet.next();
                    graphic.draw(canvas);
                }
            }
        }
    }
