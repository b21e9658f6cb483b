/*
 * Camera screen that draws a selectable face sticker over detected faces and saves composite
 * photos. onCreate checks the camera permission; once it is held, or granted later through
 * onRequestPermissionsResult, startFaceDetector builds the detector, a FaceDetectorProcessor that
 * drives one shared FaceGraphic on the overlay, and cameraSource. onResume hands cameraSource to
 * the preview, onPause stops the preview and onDestroy releases cameraSource. The picker and the
 * panel callbacks change faceIndex and faceName, push the drawable to the processor and flash the
 * name. saveImage ends up in onPictureTaken(byte[]), which rotates, mirrors and composites the picture before
 * SaveImageTask writes it.
 */
package com.km.snappyphotostickers;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dexati.adclient.AdManager;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.gms.vision.face.LargestFaceFocusingProcessor;
import com.km.snappyphotostickers.callback.ActivityResultCallback;
import com.km.snappyphotostickers.callback.ItemCallback;
import com.km.snappyphotostickers.listener.FacePanelListener;
import com.km.snappyphotostickers.camera.CameraSourcePreview;
import com.km.snappyphotostickers.camera.GraphicOverlay;
import com.km.snappyphotostickers.util.FilterPanelBuilder;
import com.km.snappyphotostickers.util.SaveImageTask;

import java.io.File;
import java.io.IOException;

/**
 * Camera activity that detects faces with the front facing camera and draws the selected
 * funny face sticker over them.
 */
public final class FaceTrackerActivity extends AppCompatActivity
        implements CameraSource.PictureCallback, ItemCallback,
            ActivityResultCallback, FacePanelListener, CameraSourcePreview.PictureListener {
    /**
     * Hosts the camera preview; onCreate registers this activity on it as timeout and swipe
     * listener, and startCameraSource gives it cameraSource.
     */
    private CameraSourcePreview cameraPreview;
    private GraphicOverlay graphicOverlay;
    /**
     * Both slide animations are shared objects, so each onPanelHide or onPanelShow call replaces
     * the listener on them.
     */
    private Animation slideDownAnimation;
    private Animation slideUpAnimation;
    /**
     * Set together with faceIndex so both point at the same entry of faceNames; fadeOutText
     * displays it.
     */
    private String faceName;
    private Animation fadeAnimation;
    private ImageView textBackground;
    private TextView faceNameView;
    /**
     * Position of the current sticker in faceImageIds and faceNames, starting at 0; onNextFace and
     * onPreviousFace keep it within 0 to length - 1.
     */
    private int faceIndex;
    /**
     * Null until startFaceDetector runs, which needs camera permission, and reset to null when
     * starting the preview fails; startCameraSource, saveImage and onDestroy check for null.
     */
    private CameraSource cameraSource = null;
    /**
     * Kept so face changes can reach the single FaceGraphic it owns through setFaceStyle.
     */
    private FaceDetectorProcessor faceDetectorProcessor;
    private static final String TAG = "FaceTracker";
    private LinearLayout faceContainer;
    private RelativeLayout faceLayout;
    private Toolbar toolbar;
    private int cameraRotation;
    /**
     * Static, filled by describeScreenSize in onCreate before startFaceDetector passes them to the
     * cameraSource builder.
     */
    private static int screenWidth, screenHeight;

    /**
     * Parallel to faceNames: entry i of one matches entry i of the other, and the switch in
     * onItemSelected hard-codes the same pairing, so both arrays and that switch must change
     * together; their length of 8 bounds the wrap in onNextFace and onPreviousFace.
     */
    private int[] faceImageIds = new int[]{
            R.drawable.funny_face_1, R.drawable.funny_face_3, R.drawable.funny_face_4, R.drawable.funny_face_5,
            R.drawable.funny_face_06, R.drawable.funny_face_07, R.drawable.funny_face_08, R.drawable.funny_face_09
    };
    private String[] faceNames = new String[]{
            "Horse", "Bunny", "Pig", "Bull Dog", "Cat", "Panda", "Rabbit", "Giraffe"
    };

    //==============================================================================================
    // Activity Methods
    //==============================================================================================
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private int defaultCameraId = -1;
    /**
     * Initializes the UI and initiates the creation of a face detector.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.main);

        // Must run before startFaceDetector below, which reads screenWidth and screenHeight.
        describeScreenSize(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        setTitle(Html.fromHtml("<font color='#ffffff'>"
                + getString(R.string.app_name) + "</font>"));

        slideDownAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.slide_down_fade_animation);
        slideUpAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.slide_up_fade_animation);
        fadeAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.fadein_fadeout_anim);

        faceLayout = (RelativeLayout) findViewById(R.id.layoutFace);
        faceNameView = (TextView) findViewById(R.id.txtFaceName);
        textBackground = (ImageView) findViewById(R.id.textBackground);
        cameraPreview = (CameraSourcePreview) findViewById(R.id.preview);
        cameraPreview.setTimeOutListener(this);
        cameraPreview.setSwipeListener(this);

        graphicOverlay = (GraphicOverlay) findViewById(R.id.faceOverlay);
        faceContainer = (LinearLayout) findViewById(R.id.face_container);

        // Check for the camera permission before accessing the camera.  If the
        // permission is not granted yet, request permission.
        int rc = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // With permission already held, the sticker layouts are shown and the detector is built
        // now; otherwise onRequestPermissionsResult does the same after a grant.
        if (rc == PackageManager.PERMISSION_GRANTED) {
            faceLayout.setVisibility(View.VISIBLE);
            faceContainer.setVisibility(View.VISIBLE);
            startFaceDetector();
        } else {
            requestCameraPermission();
        }

        // Runs whatever the permission state, with this activity receiving onItemSelected.
        FilterPanelBuilder.populate(this, faceContainer, faceImageIds, this);

        //show ad
        if (AdManager.isAdAvailable(getApplication()))
            AdManager.showAd();
    }

    @Override
    public void onBackPressed() {

        //show ad
        if (AdManager.isAdAvailable(getApplication()))
            AdManager.showAd();
        // The superclass runs after the ad check, so the back press proceeds either way.
        super.onBackPressed();
    }

    /**
     * Reads the default display's pixel size into the static fields and returns it as
     * "{width,height}", e.g. "{1080,1920}".
     */
    private static String describeScreenSize(Context context) {
        WindowManager windowService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowService.getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        return "{" + screenWidth + "," + screenHeight + "}";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dress_change_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();

        // Returns false for every item, both after saving and after the home arrow closes the
        // activity.
        if (id == R.id.action_save) {
            //save image
            saveImage();
        } else if (id == android.R.id.home) {
            finish();
        }
        return false;
    }

    public void onSave(View v) {
    }

    /**
     * Handles the requesting of the camera permission.  This includes
     * showing a "Snackbar" message of why the permission is needed then
     * sending the request.
     */
    private void requestCameraPermission() {
        Log.w(TAG, "Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        // When no rationale is needed, the request is sent at once; otherwise a Snackbar with the
        // rationale is shown, and the same request with RC_HANDLE_CAMERA_PERM is sent only when
        // its OK action is tapped.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM);
            return;
        }

        // Captured because inside the anonymous listener, this refers to the listener rather than
        // the activity.
        final Activity thisActivity = this;

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.requestPermissions(thisActivity, permissions,
                        RC_HANDLE_CAMERA_PERM);
            }
        };

        Snackbar.make(graphicOverlay, R.string.permission_camera_rationale,
                Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.ok, listener)
                .show();
    }

    /**
     * Creates the face detector and the camera source that feeds it.
     */
    private void startFaceDetector() {

        // A face detector is created.  An associated processor instance forwards
        // the detection results to the face tracker, which draws the selected sticker.
        Context context = getApplicationContext();
        FaceDetector detector = new FaceDetector.Builder(context)
                .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                .setClassificationType(FaceDetector.NO_CLASSIFICATIONS)
                .setMode(FaceDetector.ACCURATE_MODE)
                .setTrackingEnabled(true)
                .setProminentFaceOnly(false)
                .build();

        // The processor must exist before the adapter below wraps it together with the detector.
        faceDetectorProcessor = new FaceDetectorProcessor(graphicOverlay);

        LargestFaceFocusingProcessor.Builder adapter = new LargestFaceFocusingProcessor.Builder(detector, faceDetectorProcessor);
        detector.setProcessor(adapter.build());

        // A failed check only logs and shows a toast; construction continues and cameraSource is
        // still built.
        if (!detector.isOperational()) {
            Log.w(TAG, "Face detector dependencies are not yet available.");
            Toast.makeText(this, "Face detector dependencies are not yet available.", Toast.LENGTH_LONG).show();
        }

        // Built from the same detector with the screen size read in onCreate; this object is given
        // to cameraPreview in startCameraSource and released in onDestroy.
        cameraSource = new CameraSource.Builder(context, detector)
                .setRequestedPreviewSize(screenWidth, screenHeight)
                .setFacing(CameraSource.CAMERA_FACING_FRONT)
                .setAutoFocusEnabled(true)
                .build();
    }

    private void saveImage() {
        // Without a running camera (no permission, or the preview failed to start) there is
        // nothing to take a picture with.
        if (cameraSource == null) {
            return;
        }
        // The call on cameraSource runs off the UI thread, between a non-cancelable progress
        // dialog and a "Saved" toast; this activity is passed as its second argument and
        // implements onPictureTaken(byte[]), where the picture is composed.
        new AsyncTask<Void, Void, Void>() {

            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(FaceTrackerActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Saving Image");
                progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                cameraSource.takePicture(null, FaceTrackerActivity.this);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The toast appears only if the dialog was still showing, right after the
                // background call returns.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    Toast.makeText(FaceTrackerActivity.this, "Saved", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Restarts the camera.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the first one after onCreate; with no detector yet, only
        // the Play services check takes place.
        startCameraSource();
    }

    /**
     * Stops the camera.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Stopped here and given the detector again in onResume, so the preview does not run while
        // the activity is paused.
        cameraPreview.stop();
    }

    /**
     * Releases the resources associated with the camera source, the associated detector, and the
     * rest of the processing pipeline.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cameraSource is null when permission was never granted or the preview failed to start,
        // so there is nothing to release in those cases.
        if (cameraSource != null) {
            cameraSource.release();
        }
    }

    /**
     * Callback for the result from requesting permissions. This method
     * is invoked for every call on {@link ActivityCompat#requestPermissions(android.app.Activity, String[], int)}.
     *
     * @param requestCode  The request code passed in {@link ActivityCompat#requestPermissions(android.app.Activity, String[], int)}.
     * @param permissions  The requested permissions.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link PackageManager#PERMISSION_GRANTED}
     *                     or {@link PackageManager#PERMISSION_DENIED}.
     * @see #requestCameraPermission()
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only the camera request code is handled here; every other code goes to the superclass.
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            Log.d(TAG, "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty result array counts as a denial; a grant runs the same setup as onCreate does.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Camera permission granted - initialize the camera source");
            // We have permission, so create the camera source
            faceLayout.setVisibility(View.VISIBLE);
            faceContainer.setVisibility(View.VISIBLE);
            startFaceDetector();
            return;
        }

        Log.e(TAG, "Permission not granted: results len = " + grantResults.length +
                " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));

        // After a denial, the dialog's OK button is the only path and it finishes the activity.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        };

        new AlertDialog.Builder(this)
                .setTitle("Face Tracker")
                .setMessage(R.string.no_camera_permission)
                .setPositiveButton(R.string.ok, listener)
                .show();
    }

    //==============================================================================================
    // Camera Source Preview
    //==============================================================================================

    /**
     * Starts or restarts the camera source, if it exists.
     */
    private void startCameraSource() {

        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getApplicationContext());
        // A nonzero code shows the Play services error dialog, yet the method still goes on to set
        // up the preview.
        if (code != 0) {
            GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS).show();
        }

        if (cameraSource != null) {
            try {
                cameraPreview.setCameraSourceAndOverlay(cameraSource, graphicOverlay);
            } catch (IOException e) {
                // The detector is released and cleared so later resumes skip it and onDestroy does
                // not release it twice.
                Log.e(TAG, "Unable to start camera source.", e);
                cameraSource.release();
                cameraSource = null;
            }
        }
    }


    @Override
    public void onPictureTaken(byte[] data) {

        // Null data is ignored and nothing is saved.
        if (data != null) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // The front-facing constant, 1, is used as the id of the camera whose orientation is
            // read.
            Camera.getCameraInfo(cameraFacing, info);

            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            int degree = 0;
            switch (rotation) {
                case Surface.ROTATION_0:
                    degree = 0;
                    break;
                case Surface.ROTATION_90:
                    degree = 90;
                    break;
                case Surface.ROTATION_180:
                    degree = 180;
                    break;
                case Surface.ROTATION_270:
                    degree = 270;
                    break;
            }

            // Worked example: a display at ROTATION_0 and a sensor orientation of 270 give (0 +
            // 270) % 360 = 270, then (360 - 270) % 360 = 90, so cameraRotation is 90.
            cameraRotation = (degree + info.orientation) % 360;
            cameraRotation = (360 - cameraRotation) % 360;  // compensate the mirror
            Log.v("degree", "" + cameraRotation);

            Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);

            //FIRST ROTATE
            int angle = 0;
            // With cameraRotation 90, the else branch sets angle to 270 and the bitmap is turned
            // once, by 270; with cameraRotation 270, it is turned by 270 here and then by 90
            // below.
            if (cameraRotation == 270) {
                bm = rotateBitmap(bm, cameraRotation);
                angle = 360 - cameraRotation;
            } else {
                angle = 360 - cameraRotation;
            }

            bm = rotateBitmap(bm, angle);
            // Scaled to the overlay's exact size so its pixels line up with the sticker drawing;
            // the false flag turns filtering off.
            bm = Bitmap.createScaledBitmap(bm, graphicOverlay.getWidth(),
                    graphicOverlay.getHeight(), false);

            // Mirrors about the vertical axis: x maps to -x + width, so column 0 lands at the
            // right edge and the image stays inside the bitmap.
            Matrix matrix = new Matrix();
            matrix.setScale(-1, 1);
            matrix.postTranslate(bm.getWidth(), 0);

            Bitmap faceBitmap = Bitmap.createBitmap(graphicOverlay.getWidth(),
                    graphicOverlay.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(faceBitmap);
            // The overlay's current graphics, sticker included, are drawn into their own bitmap of
            // the same size.
            graphicOverlay.draw(canvas);

            Bitmap bmOverlay = Bitmap.createBitmap(
                    bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas2 = new Canvas(bmOverlay);
            // The photo is drawn first and the stickers second, so the stickers stay on top; both
            // have the overlay's size, so drawing at 0,0 lines them up.
            canvas2.drawBitmap(bm, matrix, null);
            canvas2.drawBitmap(faceBitmap, 0, 0, null);

            // This activity is also passed as the listener; its onImageSaved does nothing.
            new SaveImageTask(this, bmOverlay, this).execute();
        }
    }

    @Override
    public void onImageSaved(File imageFile) {
    }

    /**
     * Rotates about the origin with filtering; createBitmap sizes the result to the rotated
     * bounds, so 90 or 270 degrees swaps width and height.
     */
    private Bitmap rotateBitmap(Bitmap original, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
    }

    @Override
    public void onItemSelected(int drawableId) {

        // Maps a drawable id back to its position in faceImageIds; an unknown id leaves faceName
        // and faceIndex unchanged but is still passed on below.
        switch (drawableId) {
            case R.drawable.funny_face_06:
                faceName = faceNames[4];
                faceIndex = 4;
                break;

            case R.drawable.funny_face_07:
                faceName = faceNames[5];
                faceIndex = 5;
                break;
            case R.drawable.funny_face_08:
                faceName = faceNames[6];
                faceIndex = 6;
                break;
            case R.drawable.funny_face_09:
                faceName = faceNames[7];
                faceIndex = 7;
                break;

            case R.drawable.funny_face_1:
                faceName = faceNames[0];
                faceIndex = 0;
                break;
            case R.drawable.funny_face_3:
                faceName = faceNames[1];
                faceIndex = 1;
                break;
            case R.drawable.funny_face_4:
                faceName = faceNames[2];
                faceIndex = 2;
                break;
            case R.drawable.funny_face_5:
                faceName = faceNames[3];
                faceIndex = 3;
                break;
        }

        fadeOutImage(textBackground);
        fadeOutText(faceNameView);

        faceDetectorProcessor.setFaceStyle(drawableId);
        // The preview's timeout restarts after every face change, as it does in onNextFace and
        // onPreviousFace.
        cameraPreview.resetTimeout();
    }

    /**
     * Face tracker that shows the selected face sticker over the detected face in the
     * associated graphic overlay view.
     */
    private class FaceDetectorProcessor extends Tracker<Face> {
        /**
         * The same overlay the activity holds; the processor only adds its one graphic to it and
         * removes it.
         */
        private GraphicOverlay overlay;
        /**
         * One graphic serves every callback, so at most one sticker is drawn and a style change
         * from setFaceStyle applies to it directly.
         */
        private FaceGraphic faceGraphic;

        FaceDetectorProcessor(GraphicOverlay overlay) {
            this.overlay = overlay;
            faceGraphic = new FaceGraphic(overlay, FaceTrackerActivity.this);
        }

        public void setFaceStyle(int drawableId) {
            faceGraphic.setFaceStyle(drawableId);
        }

        /**
         * Adds the shared graphic to the overlay and gives it the latest face data.
         */
        @Override
        public void onUpdate(Detector.Detections<Face> detections, Face face) {
            overlay.add(faceGraphic);
            faceGraphic.setFace(face);
        }

        /**
         * This callback and the next one only take the graphic off the overlay.
         */
        @Override
        public void onMissing(Detector.Detections<Face> detections) {
            overlay.remove(faceGraphic);
        }

        @Override
        public void onDone() {
            overlay.remove(faceGraphic);
        }
    }

    /**
     * Shows the view, fades it from opaque to invisible over 1500 ms with acceleration, then sets
     * it GONE; each face change calls it together with fadeOutText.
     */
    private void fadeOutImage(final ImageView imageView) {
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(1500);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                textBackground.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        imageView.startAnimation(fadeOut);
    }

    private void fadeOutText(final TextView textView) {
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(1500);
        // The text is set before the animation starts, so the new name is the one that fades.
        textView.setText(faceName);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                textView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                textView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        textView.startAnimation(fadeOut);
    }

    @Override
    public void onPanelHide() {
        // Only a visible panel slides down; the end listener sets it GONE, which is the state
        // onPanelShow checks for.
        if (faceContainer.getVisibility()
                == View.VISIBLE) {

            faceContainer.startAnimation(slideDownAnimation);
            // The listener is attached right after the animation starts and replaces any earlier
            // one on the shared animation object.
            slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    Log.e("Inside", "SlideDown");
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    faceContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    @Override
    public void onPanelShow() {
        if (faceContainer.getVisibility()
                == View.GONE) {

            // Made visible before the slide so the panel can be seen during the animation.
            faceContainer.setVisibility(View.VISIBLE);
            faceContainer.startAnimation(slideUpAnimation);

            slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    Log.e("Inside", "SlideUp");
                    faceContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    @Override
    public void onNextFace() {
        // Wraps forward: at the last index, 7, faceIndex becomes -1, so the pre-increment below
        // gives 0, the first face.
        if (faceIndex >= faceImageIds.length - 1)
            faceIndex = -1;
        faceDetectorProcessor.setFaceStyle(faceImageIds[++faceIndex]);
        // Read after the increment, so the name and the index stay paired.
        faceName = faceNames[faceIndex];

        fadeOutImage(textBackground);
        fadeOutText(faceNameView);
        cameraPreview.resetTimeout();
    }

    @Override
    public void onPreviousFace() {
        // Wraps backward: at index 0, faceIndex becomes 8, so the pre-decrement below gives 7, the
        // last face.
        if (faceIndex <= 0)
            faceIndex = faceImageIds.length;
        faceDetectorProcessor.setFaceStyle(faceImageIds[--faceIndex]);
        faceName = faceNames[faceIndex];

        fadeOutImage(textBackground);
        fadeOutText(faceNameView);
        cameraPreview.resetTimeout();
    }

    /**
     * Request code for the Play services error dialog in startCameraSource.
     */
    private static final int RC_HANDLE_GMS = 9001;
    /**
     * Checked in onRequestPermissionsResult to recognize the camera permission request.
     */
    private static final int RC_HANDLE_CAMERA_PERM = 2;
}
