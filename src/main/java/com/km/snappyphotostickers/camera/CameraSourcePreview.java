package com.km.snappyphotostickers.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.gms.vision.CameraSource;
import com.km.snappyphotostickers.listener.FacePanelListener;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

/**
 * Hosts the camera SurfaceView, crops it to fill the view, starts the camera once ready, and
 * reports swipes and touch inactivity.
 */
public class CameraSourcePreview extends ViewGroup {
    private static final String TAG = "CameraSourcePreview";

    private Context context;
    private SurfaceView surfaceView;
    private boolean surfaceReady;
    private CameraSource cameraSource;

    private boolean cameraSourceReady;
    private Point lastTouch;
    private GraphicOverlay overlay;

    public interface PictureListener{
        void onPreviousFace();
        void onNextFace();
    }

    private PictureListener swipeListener;

    public PictureListener getSwipeListener(){ return swipeListener; }
    public void setSwipeListener(PictureListener x){ swipeListener = x; }

    //timeout timer, restarted on every touch
    private CountDownTimer timeoutTimer;
    private int timeoutMs = 6 * 1000;
    private FacePanelListener timeoutListener;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        cameraSourceReady = false;
        surfaceReady = false;

        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new CameraSurfaceCallback());
        addView(surfaceView);

        // Starts at construction and calls onPanelHide 6 s after the last touch down.
        timeoutTimer = new CountDownTimer(timeoutMs, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                //Fire timeout event in here
                timeoutListener.onPanelHide();
            }
        }.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The screen is gone, so the panel timeout no longer has anything to hide.
        timeoutTimer.cancel();
    }

    public void setCameraSource(CameraSource cameraSource) throws IOException {
        // With null, the current camera source is stopped before its reference is dropped.
        if (cameraSource == null) {
            stop();
        }

        this.cameraSource = cameraSource;

        if (this.cameraSource != null) {
            cameraSourceReady = true;
            startCameraIfReady();
        }
    }
    public void setCameraSourceAndOverlay(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        this.overlay = overlay;
        setCameraSource(cameraSource);
    }

    public void stop() {
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    /**
     * This needs a camera source, a live surface and the CAMERA permission. It is called from
     * setCameraSource, surfaceCreated and onLayout, so whichever comes last starts the camera.
     */
    private void startCameraIfReady() throws IOException {
        if(cameraSourceReady && surfaceReady && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
            cameraSource.start(surfaceView.getHolder());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                try {
                    // If no Camera is found, getParameters throws. That failure, like any other
                    // tuning failure, is swallowed, and the preview runs with default parameters.
                    Camera camera = getCamera(cameraSource);
                    Camera.Parameters previewParams = camera.getParameters();

                    List<int[]> supportedFpsRanges = previewParams.getSupportedPreviewFpsRange();
                    // This takes the last entry of the supported FPS ranges.
                    previewParams.setPreviewFpsRange(
                            supportedFpsRanges.get(supportedFpsRanges.size()-1)[0],
                            supportedFpsRanges.get(supportedFpsRanges.size()-1)[1]
                    );
                    //boost camera FPS
                    previewParams.setPreviewFrameRate(20);
                    previewParams.setAutoExposureLock(false);
                    previewParams.setAutoWhiteBalanceLock(false);
                    // Exposure compensation is set to half of the supported maximum.
                    previewParams.setExposureCompensation(previewParams.getMaxExposureCompensation() / 2);
                    camera.setParameters(previewParams);

                }catch(Exception e){
                }
            }

            if (overlay != null) {
                com.google.android.gms.common.images.Size size = cameraSource.getPreviewSize();
                int min = Math.min(size.getWidth(), size.getHeight());
                int max = Math.max(size.getWidth(), size.getHeight());
                // The preview size is reported landscape, so portrait hands the overlay the
                // smaller side as width.
                if (isPortraitMode()) {
                    // Swap width and height sizes when in portrait, since it will be rotated by
                    // 90 degrees
                    overlay.setCameraInfo(min, max, cameraSource.getCameraFacing());
                } else {
                    overlay.setCameraInfo(max, min, cameraSource.getCameraFacing());
                }
                overlay.clear();
            }
            // Cleared after starting so later layouts or surface creations don't start the same
            // camera source again.
            cameraSourceReady = false;
        }
    }

    /**
     * Reflection finds the Camera held inside CameraSource. Only the first Camera-typed field is
     * checked, and null comes back if it is unset or unreadable.
     */
    public static Camera getCamera(CameraSource cameraSource) {
        Field[] declaredFields = CameraSource.class.getDeclaredFields();

        for (Field field : declaredFields) {
            if (field.getType() == Camera.class) {
                field.setAccessible(true);
                try {
                    Camera camera = (Camera) field.get(cameraSource);
                    if (camera != null) {
                        return camera;
                    }

                    return null;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }

        return null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // A 320x240 fallback is used until the camera source reports a preview size.
        int width = 320;
        int height = 240;
        if (cameraSource != null) {
            com.google.android.gms.common.images.Size size = cameraSource.getPreviewSize();
            if (size != null) {
                width = size.getWidth();
                height = size.getHeight();
            }
        }

        // Swap width and height sizes when in portrait, since it will be rotated 90 degrees
        if (isPortraitMode()) {
            int tmp = width;
            //noinspection SuspiciousNameCombination
            width = height;
            height = tmp;
        }

        final int layoutWidth = right - left;
        final int layoutHeight = bottom - top;

        int childWidth = layoutWidth;
        int childHeight = layoutHeight;

        //scale the preview to fill the layout; the overflowing dimension is cropped
        float wscale = ((float) layoutWidth / (float) width);
        float hscale = ((float) layoutHeight / (float) height);
        float wbonus = 0;
        float hbonus = 0;

        // The larger scale wins, so the preview covers the view and the other axis overflows. For
        // example, a 1080x2160 layout with a 720x1280 preview gives hscale 1.6875, childWidth
        // 1215, wbonus 67, so the child spans x -67 to 1148.
        if(wscale > hscale) {
            childHeight = (int) (height * wscale);
            // The difference is halved in int before it becomes a float.
            hbonus = (childHeight - layoutHeight) / 2;
        } else {
            childWidth = (int) (width * hscale);
            wbonus = (childWidth - layoutWidth) / 2;
        }

        for (int i = 0; i < getChildCount(); ++i) {
            // One dimension will be cropped. We shift child over or up by this amount on each side.
            getChildAt(i).layout(
                            (int) -wbonus,
                            (int) -hbonus,
                            childWidth - (int) wbonus,
                            childHeight - (int) hbonus);
        }

        try {
            startCameraIfReady();
        } catch (IOException e) {
            Log.e(TAG, "Could not start camera source.", e);
        }
    }

    
    private class CameraSurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            surfaceReady = true;
            // ViewGroup skips drawing by default, so this enables onDraw.
            CameraSourcePreview.this.setWillNotDraw(false);
            try {
                startCameraIfReady();
            } catch (IOException e) {
                Log.e(TAG, "Could not start camera source.", e);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            // Only the flag is cleared. The camera source keeps running.
            surfaceReady = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

    }

    private boolean isPortraitMode() {
        int orientation = context.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        }

        // Undefined orientation is treated as landscape, so no swap.
        Log.d(TAG, "isPortraitMode returning false by default");
        return false;
    }

    public void setTimeOutListener(FacePanelListener panelListener) {
        timeoutListener = panelListener;
    }

    private void handleSwipe(int x, int y){
        // Only horizontal travel over 100 px counts. A rightward drag (x increasing) calls
        // onPreviousFace.
        if (x - lastTouch.x > 100){
            swipeListener.onPreviousFace();
        } else if (x - lastTouch.x < -100) {
            swipeListener.onNextFace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //user has provide some sort of input
                resetTimeout();
                //fire touch event in here
                timeoutListener.onPanelShow();
                break;
        }

        handleTouch(event);
        
        // Consuming every event ensures ACTION_UP reaches this view, so swipes can be detected.
        return true;
    }

    private void handleTouch(MotionEvent event) {
        if (swipeListener != null){
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    handleSwipe((int) event.getX(), (int) event.getY());
                break;
                case MotionEvent.ACTION_DOWN:
                    // The down point is recorded only while a swipe listener is set.
                    lastTouch = new Point((int) event.getX(), (int) event.getY());
                break;
            }
        }
    }

    public void resetTimeout() {
        if(timeoutTimer != null) {
            timeoutTimer.cancel();
            // cancel() then start() restarts the full countdown from the beginning.
            timeoutTimer.start();
            timeoutMs = 6000;
        }
    }

}
