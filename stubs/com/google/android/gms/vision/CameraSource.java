/*
 * Stand-in for Google Play services' CameraSource, which no package registry serves. It opens the
 * android.hardware.Camera with the requested facing, previews into the given holder, turns each
 * NV21 preview frame into a bitmap for the detector, and takes pictures as JPEG data. Its camera is its
 * first Camera-typed field, which CameraSourcePreview reads by reflection.
 */
package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.google.android.gms.common.images.Size;

import java.io.IOException;

public class CameraSource {

    public static final int CAMERA_FACING_BACK = 0;
    public static final int CAMERA_FACING_FRONT = 1;

    private Camera camera;
    private final Detector<?> detector;
    private int facing = CAMERA_FACING_BACK;
    private int requestedWidth = 640;
    private int requestedHeight = 480;
    private boolean autoFocus;
    private Size previewSize;

    public interface ShutterCallback {
        void onShutter();
    }

    public interface PictureCallback {
        void onPictureTaken(byte[] data);
    }

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    public CameraSource start(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return this;
        }
        camera = Camera.open(findCameraId());
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = parameters.getPreviewSize();
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (Math.abs(size.width - requestedWidth) + Math.abs(size.height - requestedHeight)
                    < Math.abs(best.width - requestedWidth) + Math.abs(best.height - requestedHeight)) {
                best = size;
            }
        }
        parameters.setPreviewSize(best.width, best.height);
        if (autoFocus && parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        camera.setParameters(parameters);
        previewSize = new Size(best.width, best.height);
        camera.setPreviewDisplay(holder);
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                if (data != null && data.length >= previewSize.getWidth() * previewSize.getHeight() * 3 / 2) {
                    // Detection runs here on the preview callback thread for every frame, unlike
                    // Google's CameraSource, which hands frames to its own processing thread and
                    // drops frames while it is busy.
                    detector.receiveFrame(toBitmap(data));
                }
            }
        });
        camera.startPreview();
        return this;
    }

    private int findCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        // When no camera has the requested facing, this stub falls back to camera 0, whereas
        // Google's CameraSource fails to start.
        return 0;
    }

    /**
     * NV21 holds a full-size luma plane followed by interleaved V and U at half size.
     */
    private Bitmap toBitmap(byte[] nv21) {
        int width = previewSize.getWidth(), height = previewSize.getHeight();
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = Math.max(0, (nv21[y * width + x] & 0xff) - 16);
                int chroma = width * height + (y >> 1) * width + (x & ~1);
                int v = (nv21[chroma] & 0xff) - 128, u = (nv21[chroma + 1] & 0xff) - 128;
                int r = (int) (1.164f * luma + 1.596f * v);
                int g = (int) (1.164f * luma - 0.813f * v - 0.391f * u);
                int b = (int) (1.164f * luma + 2.018f * u);
                argb[y * width + x] = Color.rgb(clamp(r), clamp(g), clamp(b));
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }

    public void stop() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void release() {
        stop();
        detector.release();
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    public int getCameraFacing() {
        return facing;
    }

    /**
     * The JPEG reaches the callback on the main thread, as a camera opened there delivers it; a
     * camera that hands back no data delivers no picture.
     */
    public void takePicture(final ShutterCallback shutter, final PictureCallback jpeg) {
        if (camera == null) {
            return;
        }
        Camera.ShutterCallback shutterCallback = shutter == null ? null : new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
                shutter.onShutter();
            }
        };
        camera.takePicture(shutterCallback, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] data, Camera camera) {
                if (data != null && data.length > 0) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            jpeg.onPictureTaken(data);
                        }
                    });
                }
            }
        });
    }

    public static class Builder {

        private final CameraSource source;

        public Builder(Context context, Detector<?> detector) {
            source = new CameraSource(detector);
        }

        /**
         * This stub accepts any width and height, while Google's Builder throws
         * IllegalArgumentException for sizes that are not positive or are too large.
         */
        public Builder setRequestedPreviewSize(int width, int height) {
            source.requestedWidth = width;
            source.requestedHeight = height;
            return this;
        }

        public Builder setFacing(int facing) {
            // Any value is accepted here, while Google's Builder throws IllegalArgumentException
            // for anything other than back or front.
            source.facing = facing;
            return this;
        }

        public Builder setAutoFocusEnabled(boolean autoFocus) {
            source.autoFocus = autoFocus;
            return this;
        }

        public CameraSource build() {
            return source;
        }
    }
}
