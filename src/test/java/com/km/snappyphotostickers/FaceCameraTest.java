/*
 * Robolectric tests that drive FaceTrackerActivity through its camera permission request and
 * refusal dialog, preview start, sticker drawing for a detected face, swipe and next-face
 * navigation, the auto-hiding sticker strip and saving a composed photo. Each test starts from the
 * two cameras registered in addCameras, and all but the first call startWithCamera so the camera
 * source is running. showFace then hands a synthetic face straight to the detector's processor,
 * and drawOverlay with countOpaque or pixels turns the overlay into numbers that the assertions
 * compare.
 */
package com.km.snappyphotostickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;
import com.km.snappyphotostickers.camera.CameraSourcePreview;
import com.km.snappyphotostickers.camera.GraphicOverlay;
import com.km.snappyphotostickers.util.SaveImageTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FaceCameraTest {

    @Before
    public void addCameras() {
        // Registers a back camera at id 0 and a front camera at id 1 before each test, so any
        // camera lookup in the activity finds both facings.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
    }

    /** Starts the face camera with the camera permission and its preview surface ready. */
    private FaceTrackerActivity startWithCamera() {
        // Granting the permission before the activity is built means onCreate has no permission to
        // request, unlike the first test, which expects request code 2.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        FaceTrackerActivity activity = Robolectric.buildActivity(FaceTrackerActivity.class).setup().get();
        // Assumes the preview container's first child is its SurfaceView; the cast throws if the
        // layout puts anything else there.
        SurfaceView surface = (SurfaceView) ((ViewGroup) activity.findViewById(R.id.preview)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // The callbacks are copied before iterating, so a callback that registers or removes
        // callbacks inside surfaceCreated cannot break the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // Runs the work posted to the main thread so the preview has started before the activity
        // is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Eyes sit 60 px apart at y 120, and the nose base is centred between them at x 120, 30 px
     * lower.
     */
    private static void showFace(FaceTrackerActivity activity) {
        List<Landmark> landmarks = new ArrayList<Landmark>();
        landmarks.add(new Landmark(new PointF(90, 120), Landmark.LEFT_EYE));
        landmarks.add(new Landmark(new PointF(150, 120), Landmark.RIGHT_EYE));
        landmarks.add(new Landmark(new PointF(120, 150), Landmark.NOSE_BASE));
        showFace(activity, landmarks);
    }

    private static void showFace(FaceTrackerActivity activity, List<Landmark> landmarks) {
        // Reaches cameraSource, then detector, then processor through private field names, so
        // renaming any of them breaks every test that uses this helper.
        CameraSource source = ReflectionHelpers.getField(activity, "cameraSource");
        Detector<Face> detector = ReflectionHelpers.getField(source, "detector");
        Detector.Processor<Face> processor = ReflectionHelpers.getField(detector, "processor");
        SparseArray<Face> faces = new SparseArray<Face>();
        faces.put(0, new Face(130, 170, 0, landmarks));
        // Calling receiveDetections directly skips frame analysis, so the overlay reacts exactly
        // as it would to a real detection of this one face.
        processor.receiveDetections(new Detector.Detections<Face>(faces));
    }

    private static Bitmap drawOverlay(FaceTrackerActivity activity) {
        GraphicOverlay overlay = (GraphicOverlay) activity.findViewById(R.id.faceOverlay);
        // The bitmap takes the overlay's laid-out size; createBitmap throws on a zero width or
        // height, so the overlay must already be measured.
        Bitmap bitmap = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int countOpaque(Bitmap bitmap) {
        int count = 0;
        // Only every second column and row is read, so the count is about a quarter of the opaque
        // pixels; the threshold of 100 used below means roughly 400 drawn pixels.
        for (int x = 0; x < bitmap.getWidth(); x += 2) {
            for (int y = 0; y < bitmap.getHeight(); y += 2) {
                if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void withoutPermissionItAsksAndARefusalClosesTheScreen() {
        FaceTrackerActivity activity = Robolectric.buildActivity(FaceTrackerActivity.class).setup().get();
        // Without the camera permission, the activity asks for it as soon as it is set up.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        // no camera yet, so save has nothing to take
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // No dialog appears because save has no camera to take a picture from yet.
        assertNull(ShadowDialog.getLatestDialog());
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's click is only handled once the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void previewStartsAndAFaceGetsItsStickers() throws Exception {
        FaceTrackerActivity activity = startWithCamera();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.face_container).getVisibility());
        // The strip holds eight face entries; the swipe test depends on this count for its
        // wrap-around.
        assertEquals(8, ((ViewGroup) activity.findViewById(R.id.face_container)).getChildCount());
        // A non-null Camera shows the preview actually opened the device once the surface was
        // created.
        Camera camera = CameraSourcePreview.getCamera((CameraSource) ReflectionHelpers.getField(activity, "cameraSource"));
        assertNotNull(camera);

        // a frame without a face goes through the stand-in's own path and draws nothing
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The buffer is sized as a YUV 4:2:0 frame at 1.5 bytes per pixel, for example 640 × 480 ×
        // 3 / 2 = 460800 bytes.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        assertEquals(0, countOpaque(drawOverlay(activity)));

        showFace(activity);
        Bitmap withFace = drawOverlay(activity);
        // With a face present, more than 100 sampled pixels must be painted, where the empty frame
        // above painted none.
        assertTrue(countOpaque(withFace) > 100);
        TestSupport.screenshot(activity, "face_camera");

        ((ViewGroup) activity.findViewById(R.id.face_container)).getChildAt(1).performClick();
        assertEquals("Bunny", ((TextView) activity.findViewById(R.id.txtFaceName)).getText().toString());
        View decor = activity.getWindow().getDecorView();
        // A full draw pass of the window, followed by idling the looper, lets the name label
        // finish showing before its visibility is checked.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtFaceName).getVisibility());
        // The overlay output must change once a different face is chosen, so the selection reaches
        // the drawn sticker.
        assertFalse(java.util.Arrays.equals(pixels(withFace), pixels(drawOverlay(activity))));
    }

    @Test
    public void aFaceWithAMouthStickerDrawsItOnTheMouth() throws Exception {
        FaceTrackerActivity activity = startWithCamera();
        ((ViewGroup) activity.findViewById(R.id.face_container)).getChildAt(1).performClick();
        List<Landmark> landmarks = new ArrayList<Landmark>();
        // The face carries only a bottom-mouth landmark and no eyes or nose, so anything drawn
        // must be placed from the mouth alone.
        landmarks.add(new Landmark(new PointF(120, 170), Landmark.BOTTOM_MOUTH));
        showFace(activity, landmarks);
        assertTrue(countOpaque(drawOverlay(activity)) > 100);
        TestSupport.screenshot(activity, "face_mouth");
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies the pixels row by row with a stride equal to the width, so two bitmaps of the
        // same size compare element by element.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    @Test
    public void swipesStepThroughTheFacesAndWrapAtBothEnds() {
        FaceTrackerActivity activity = startWithCamera();
        View preview = activity.findViewById(R.id.preview);
        TextView name = (TextView) activity.findViewById(R.id.txtFaceName);
        // A rightward drag of 150 px steps back one face; the expected names fit eight faces with
        // Horse first, Bunny second and Giraffe last, so stepping back from the first wraps to
        // Giraffe.
        TestSupport.touch(preview, MotionEvent.ACTION_DOWN, 50, 200);
        TestSupport.touch(preview, MotionEvent.ACTION_UP, 200, 200);
        assertEquals("Giraffe", name.getText().toString());
        // A leftward drag steps forward, wrapping from Giraffe back to Horse.
        TestSupport.touch(preview, MotionEvent.ACTION_DOWN, 250, 200);
        TestSupport.touch(preview, MotionEvent.ACTION_UP, 100, 200);
        assertEquals("Horse", name.getText().toString());
        activity.onNextFace();
        assertEquals("Bunny", name.getText().toString());
        // From Bunny, six steps forward reach the eighth face, Giraffe, and one more wraps to
        // Horse.
        for (int i = 0; i < 6; i++) {
            activity.onNextFace();
        }
        assertEquals("Giraffe", name.getText().toString());
        activity.onNextFace();
        assertEquals("Horse", name.getText().toString());
    }

    @Test
    public void theStripHidesAfterSixQuietSecondsAndShowsOnATouch() {
        FaceTrackerActivity activity = startWithCamera();
        View strip = activity.findViewById(R.id.face_container);
        // Seven seconds of idle time passes the strip's six-second timer, which hides it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(View.GONE, strip.getVisibility());
        // A single touch-down is enough to bring the strip back.
        TestSupport.touch(activity.findViewById(R.id.preview), MotionEvent.ACTION_DOWN, 100, 100);
        assertEquals(View.VISIBLE, strip.getVisibility());
    }

    @Test
    public void saveComposesThePictureWithTheStickers() throws Exception {
        FaceTrackerActivity activity = startWithCamera();
        showFace(activity);
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // Saving first shows the "Saved" toast, which comes before the picture bytes arrive below.
        TestSupport.waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Saved".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // A 480 × 640 blue picture with a black stripe over its 100 leftmost columns, since a
        // default Paint fills black.
        Bitmap picture = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(0, 0, 255));
        new Canvas(picture).drawRect(0, 0, 100, 640, new android.graphics.Paint());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // JPEG is lossy, so the colour checks below use margins (below 60, above 200) rather than
        // exact values.
        picture.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        // Delivers the encoded picture as if the camera had just taken it.
        activity.onPictureTaken(jpeg.toByteArray());
        final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), SaveImageTask.FOLDER_NAME);
        TestSupport.waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for exactly one file in the pictures folder, so the folder must start
                // empty; the condition also needs the save to have shown a dialog, and it holds
                // only once that dialog is closed.
                return folder.listFiles() != null && folder.listFiles().length == 1 && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        Bitmap saved = BitmapFactory.decodeFile(folder.listFiles()[0].getPath());
        GraphicOverlay overlay = (GraphicOverlay) activity.findViewById(R.id.faceOverlay);
        // The saved photo is scaled to the overlay's width, not kept at the picture's 480 px.
        assertEquals(overlay.getWidth(), saved.getWidth());
        // mirrored: the black stripe on the picture's left is on the saved photo's right
        assertTrue(Color.blue(saved.getPixel(saved.getWidth() - 5, saved.getHeight() - 5)) < 60);
        assertTrue(Color.blue(saved.getPixel(5, saved.getHeight() - 5)) > 200);
    }
}
