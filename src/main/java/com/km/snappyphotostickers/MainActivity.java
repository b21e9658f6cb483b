/*
 * Runs the home screen: it fills a row of promoted apps, shows share buttons for the apps that are
 * installed, and sends each editing feature through a storage-permission check, a single-image
 * gallery pick and then the matching editor activity. selectFeature and onRequestPermissionsResult
 * set the pending flags so that exactly one is true before launchGalleryPicker starts the picker
 * with request code 1002. onActivityResult then passes the chosen path to openImageEditor, which
 * reads those flags to choose the editor. The flags are saved and restored across recreation in a
 * fixed seven-slot order. The live camera button follows a separate path that needs camera and
 * storage permission before it opens the face tracker.
 */
package com.km.snappyphotostickers;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dexati.adclient.AdManager;
import com.dexati.adclient.PromoHelper;
import com.km.gallerywithstickerlibrary.gallery.GalleryExtras;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.snappyphotostickers.colorfilters.ColorFilterActivity;
import com.km.snappyphotostickers.fruitface.FaceDetectionActivity;
import com.km.snappyphotostickers.stickers.DressChangeActivity;
import com.km.snappyphotostickers.stickers.TextActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Public methods taking a single View, such as onClickSticker and onShareClick, have the signature
 * Android requires for layout onClick handlers.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Keys, titles and package names of promoted apps. These three arrays and iconsDrawable in
     * onCreate are index-aligned, so entry i in each describes the same app, and adding, removing
     * or reordering an entry means changing all four together.
     */
    private static String[] featureKeys = new String[]{
            "faceswap",
            "cutpaste",
            "makeup",
            "quotes",
            "waterfalls",
            "mixer",
            "gridbuilder",
            "multiphoto",
            "ghostcamera"
    };

    private static String[] featureTitles = new String[]{
            "Face Swap",
            "Cut Paste Photos",
            "Makeup Editor",
            "Picture Quotes",
            "Waterfall Frames",
            "Photo Mixer",
            "Picture Grids",
            "Multi Photo Camera",
            "Ghost Camera"
    };

    private static String[] featurePackages = new String[]{
            "com.km.faceswap",
            "com.km.cutpaste.util",
            "com.km.facemakeup",
            "com.km.picturequotes",
            "com.km.waterfallframes",
            "com.km.photo.mixer",
            "com.km.photogridbuilder",
            "com.km.multiphoto.camera",
            "com.km.ghostcamera"
    };

    /**
     * Looked up in initShareIcons. Each one is hidden when its target app is not installed.
     */
    private ImageView facebookIcon, twitterIcon, whatsappIcon, snapchatIcon;
    /**
     * URL-encoded referrer suffix appended after the package name in every share link. Each share
     * method adds its own medium name. For example, shareWithChooser ends the link with
     * utm_source=socialsharehome&utm_medium=genericshare once decoded.
     */
    final String referrerParams = "&referrer=utm_source%3Dsocialsharehome%26utm_medium%3D";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main1);

        // A pick that was under way when the activity was recreated still opens its editor.
        if (savedInstanceState != null) {
            // The seven slots follow the order written by onSaveInstanceState: dress change,
            // filter, text, geo filter, time frame, face detection, color filter. Both lists must
            // change together or a restored pick opens the wrong editor.
            boolean[] pending = savedInstanceState.getBooleanArray("pending");
            pendingDressChange = pending[0];
            pendingFilter = pending[1];
            pendingText = pending[2];
            pendingGeoFilter = pending[3];
            pendingTimeFrame = pending[4];
            pendingFaceDetection = pending[5];
            pendingColorFilter = pending[6];
        }

        // Initialised in onCreate, so later calls in this activity, such as the ad check in
        // onBackPressed, run after it.
        AdManager.init(getApplication());

        LinearLayout promoLayout = (LinearLayout) findViewById(R.id.adViewBottom);
        // Must stay in the same order as featureKeys, featureTitles and featurePackages.
        Integer iconsDrawable[] = new Integer[]{
                R.drawable.faceswap,
                R.drawable.cutpaste,
                R.drawable.makeup,
                R.drawable.quotes,
                R.drawable.waterfalls,
                R.drawable.mixer,
                R.drawable.gridbuilder,
                R.drawable.multiphoto,
                R.drawable.ghostcamera
        };

        // Hands the four index-aligned arrays to the promo helper, which fills promoLayout.
        PromoHelper.showPromotedApps(getApplication(), promoLayout, 6, featureKeys, featureTitles, featurePackages, iconsDrawable);

        //live camera
        LinearLayout liveCameraLayout = (LinearLayout) findViewById(R.id.linearLiveCamera);
        // The live camera entry is shown only when at least one camera faces the front.
        if (hasFrontCamera()) {
            liveCameraLayout.setVisibility(View.VISIBLE);
        } else {
            liveCameraLayout.setVisibility(View.GONE);
        }

        //Share

        initShareIcons();
    }

    /**
     * Walks every camera index and returns true at the first front-facing one. A device with zero
     * cameras skips the loop and returns false.
     */
    private boolean hasFrontCamera() {
        int cameraCount = Camera.getNumberOfCameras();
        for (int camIdx = 0; camIdx < cameraCount; ++camIdx) {
            // A fresh CameraInfo is filled for each index by getCameraInfo.
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (Camera.CameraInfo.CAMERA_FACING_FRONT == cameraInfo.facing) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // When an ad is available, the back press shows it and the activity stays open for this
        // press. super.onBackPressed runs only when no ad is available.
        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd(MainActivity.this);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Request code 100 leads to the general filter editor through pendingFilter.
     */
    public void onClickEmojiSticker(View view) {
        selectFeature(100);
    }

    /**
     * Code 201 is the one that requestLiveCameraAccess and onRequestPermissionsResult map to the
     * face tracker.
     */
    public void onClickLiveCamera(View view) {
        requestLiveCameraAccess(201);
    }

    /**
     * Started directly, without a gallery pick or a pending flag.
     */
    private void openFaceTracker() {
        Intent intent_facetrack = new Intent(MainActivity.this, FaceTrackerActivity.class);
        startActivity(intent_facetrack);
    }

    /**
     * Each click handler passes its own feature code. The same number is used as the permission
     * request code and picks the case in onRequestPermissionsResult, so the codes must stay
     * distinct and match there.
     */
    public void onClickColorFilters(View view) {
        selectFeature(1000);
    }

    public void onClickFruitFace(View view) {
        selectFeature(900);
    }

    public void onClickGeoFilters(View view){
        selectFeature(700);
    }

    public void onTimePhotoFrame(View view){
        selectFeature(800);
    }

    /**
     * Runs a feature once storage read and write are both granted. If either is missing, the
     * feature code goes out as the request code, either directly or from a rationale snackbar, and
     * the flow resumes in onRequestPermissionsResult. If both are held, the matching case below
     * sets the pending flags and opens the gallery at once.
     */
    private void selectFeature(final int feature) {
        // Below API 11 the runtime check is skipped and the outer else branch runs instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Either READ or WRITE missing triggers a request for both.
            if ((ContextCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                // When a rationale is due for either permission, the request waits behind an
                // indefinite snackbar and is sent only when the user taps its action.
                if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Anchored to LinearLayout1. The action's listener captures feature, which is
                    // why the parameter is final.
                    Snackbar
                            .make(findViewById(R.id.LinearLayout1), R.string.permission_rationale_rw, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.done, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission
                                            .READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    }, feature);
                                }
                            })
                            .show();

                } else {

                    // No rationale is due, so both permissions are requested straight away.
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission
                            .READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, feature);

                }
            } else {

                // Both permissions are already held. Each case sets its own flag true and the
                // other six false, so openImageEditor later sees exactly one choice.
                switch (feature) {
                    case 100: //start Filter
                        pendingDressChange = false;
                        pendingFilter = true;
                        pendingText = false;
                        pendingGeoFilter = false;
                        pendingTimeFrame = false;
                        pendingFaceDetection = false;
                        pendingColorFilter = false;
                        launchGalleryPicker();
                        break;

                    case 300://start Dress Change
                        pendingText = false;
                        pendingDressChange = true;
                        pendingFilter = false;
                        pendingGeoFilter = false;
                        pendingTimeFrame = false;
                        pendingFaceDetection = false;
                        pendingColorFilter = false;
                        launchGalleryPicker();
                        break;

                    case 400://start Text
                        pendingText = true;
                        pendingDressChange = false;
                        pendingFilter = false;
                        pendingGeoFilter = false;
                        pendingTimeFrame = false;
                        pendingFaceDetection = false;
                        pendingColorFilter = false;
                        launchGalleryPicker();
                        break;

                    case 700://start Geo Filter
                        pendingText = false;
                        pendingDressChange = false;
                        pendingFilter = false;
                        pendingGeoFilter = true;
                        pendingTimeFrame = false;
                        pendingFaceDetection = false;
                        pendingColorFilter = false;
                        launchGalleryPicker();
                        break;

                    case 800://start Time Photo Frame
                        pendingText = false;
                        pendingDressChange = false;
                        pendingFilter = false;
                        pendingGeoFilter = false;
                        pendingTimeFrame = true;
                        pendingFaceDetection = false;
                        pendingColorFilter = false;
                        launchGalleryPicker();
                        break;

                    case 900://start Face detection
                        pendingText = false;
                        pendingDressChange = false;
                        pendingFilter = false;
                        pendingGeoFilter = false;
                        pendingTimeFrame = false;
                        pendingFaceDetection = true;
                        pendingColorFilter = false;
                        launchGalleryPicker();
                        break;

                    case 1000://start Color Filter
                        pendingText = false;
                        pendingDressChange = false;
                        pendingFilter = false;
                        pendingGeoFilter = false;
                        pendingTimeFrame = false;
                        pendingFaceDetection = false;
                        pendingColorFilter = true;
                        launchGalleryPicker();
                        break;
                }

            }

        } else {
            //permissions automatically granted on sdk<23 upon installation
            switch (feature) {
                case 100:
                    Intent emptyIntent = new Intent();
                    startActivity(emptyIntent);
                    break;

                case 200:
                    Intent intent = new Intent();
                    startActivity(intent);
                    break;

                // These cases set the same flags as the ones above, with no permission check.
                case 300://start Dress Change
                    pendingText = false;
                    pendingDressChange = true;
                    pendingFilter = false;
                    pendingGeoFilter = false;
                    pendingTimeFrame = false;
                    pendingFaceDetection = false;
                    pendingColorFilter = false;
                    launchGalleryPicker();
                    break;

                case 400://start Text
                    pendingText = true;
                    pendingDressChange = false;
                    pendingFilter = false;
                    pendingGeoFilter = false;
                    pendingTimeFrame = false;
                    pendingFaceDetection = false;
                    pendingColorFilter = false;
                    launchGalleryPicker();
                    break;

                case 700://start Geo Filter
                    pendingText = false;
                    pendingDressChange = false;
                    pendingFilter = false;
                    pendingGeoFilter = true;
                    pendingTimeFrame = false;
                    pendingFaceDetection = false;
                    pendingColorFilter = false;
                    launchGalleryPicker();
                    break;

                case 800://start Time Photo Frame
                    pendingText = false;
                    pendingDressChange = false;
                    pendingFilter = false;
                    pendingGeoFilter = false;
                    pendingTimeFrame = true;
                    pendingFaceDetection = false;
                    pendingColorFilter = false;
                    launchGalleryPicker();
                    break;

                case 900://start Face detection
                    pendingText = false;
                    pendingDressChange = false;
                    pendingFilter = false;
                    pendingGeoFilter = false;
                    pendingTimeFrame = false;
                    pendingFaceDetection = true;
                    pendingColorFilter = false;
                    launchGalleryPicker();
                    break;

                case 1000://start Color Filter
                    pendingText = false;
                    pendingDressChange = false;
                    pendingFilter = false;
                    pendingGeoFilter = false;
                    pendingTimeFrame = false;
                    pendingFaceDetection = false;
                    pendingColorFilter = true;
                    launchGalleryPicker();
                    break;
            }
        }
    }

    // navigating user to app settings
    public static void openAppSettings(Activity context) {
        // Builds a package: URI from this app's package name, so the settings screen opens on this
        // app's details page, where the user can grant what was denied.
        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        i.addCategory(Intent.CATEGORY_DEFAULT);
        //noinspection ResourceType
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Resumes a storage feature after the permission dialog. Only grantResults[0] is checked, and
     * that is READ_EXTERNAL_STORAGE because it was requested first. An empty array from a
     * cancelled request fails the check. On API 14 and 15 the feature proceeds whatever the
     * result. A denial leaves the flags as they were and shows nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // This code only reports the outcome: a short confirmation when granted, or an
            // indefinite snackbar with a link to app settings otherwise.
            case 106:// If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH
                        || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {

                    Snackbar.make(findViewById(R.id.LinearLayout1), R.string.permision_available_rw, Snackbar.LENGTH_SHORT).show();

                    // permission was granted
                } else
                {
                    Snackbar
                            .make(findViewById(R.id.LinearLayout1), R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openAppSettings(MainActivity.this);
                                }
                            })
                            .show();
                }

                // Returns before super.onRequestPermissionsResult, unlike every other case.
                return;
            case 100: // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0

                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH
                        || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
                    // Same flag pattern as case 100 in selectFeature.
                    pendingDressChange = false;
                    pendingFilter = true;
                    pendingText = false;
                    pendingGeoFilter = false;
                    pendingTimeFrame = false;
                    pendingFaceDetection = false;
                    pendingColorFilter = false;
                    launchGalleryPicker();

                    // permission was granted
                }
                break;
            case 201:
                // Re-reads the current grants instead of grantResults. This passes only when WRITE
                // and CAMERA are both held now, so a partial grant shows the settings snackbar.
                if (hasStoragePermission() && hasCameraPermission()) {
                    openFaceTracker();
                } else {
                    Snackbar
                            .make(findViewById(R.id.LinearLayout1), R.string.all_permissions_not_granted, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openAppSettings(MainActivity.this);
                                }
                            })
                            .show();
                }
                break;
            case 300: // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0

                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT == Build.VERSION_CODES
                        .ICE_CREAM_SANDWICH
                        || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
                    // Mirrors selectFeature case 300. Each case below likewise mirrors its
                    // selectFeature counterpart.
                    pendingDressChange = true;
                    pendingFilter = false;
                    pendingText = false;
                    pendingGeoFilter = false;
                    pendingTimeFrame = false;
                    pendingFaceDetection = false;
                    pendingColorFilter = false;
                    launchGalleryPicker();
                }

                break;

            case 400: // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0

                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT == Build.VERSION_CODES
                        .ICE_CREAM_SANDWICH
                        || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
                    pendingDressChange = false;
                    pendingFilter = false;
                    pendingText = true;
                    pendingGeoFilter = false;
                    pendingTimeFrame = false;
                    pendingFaceDetection = false;
                    pendingColorFilter = false;
                    launchGalleryPicker();
                }

                break;

            case 700: // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0

                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT == Build.VERSION_CODES
                        .ICE_CREAM_SANDWICH
                        || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
                    pendingText = false;
                    pendingDressChange = false;
                    pendingFilter = false;
                    pendingGeoFilter = true;
                    pendingTimeFrame = false;
                    pendingFaceDetection = false;
                    pendingColorFilter = false;
                    launchGalleryPicker();
                }

                break;

            case 800: // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0

                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT == Build.VERSION_CODES
                        .ICE_CREAM_SANDWICH
                        || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
                    pendingText = false;
                    pendingDressChange = false;
                    pendingFilter = false;
                    pendingGeoFilter = false;
                    pendingTimeFrame = true;
                    pendingFaceDetection = false;
                    pendingColorFilter = false;
                    launchGalleryPicker();
                }

                break;

            case 900: // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0

                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT == Build.VERSION_CODES
                        .ICE_CREAM_SANDWICH
                        || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
                    pendingText = false;
                    pendingDressChange = false;
                    pendingFilter = false;
                    pendingGeoFilter = false;
                    pendingTimeFrame = false;
                    pendingFaceDetection = true;
                    pendingColorFilter = false;
                    launchGalleryPicker();
                }

                break;

            case 1000: // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0

                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT == Build.VERSION_CODES
                        .ICE_CREAM_SANDWICH
                        || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
                    pendingText = false;
                    pendingDressChange = false;
                    pendingFilter = false;
                    pendingGeoFilter = false;
                    pendingTimeFrame = false;
                    pendingFaceDetection = false;
                    pendingColorFilter = true;
                    launchGalleryPicker();
                }

                break;
        }
        // Reached for every request code except 106, which returned above.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Checks only WRITE_EXTERNAL_STORAGE. READ is not consulted on the live camera path.
     */
    private boolean hasStoragePermission() {
        return (checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Uses the current grant state, so it can be called at any time, not only inside a permission
     * callback.
     */
    private boolean hasCameraPermission() {
        return (checkCallingOrSelfPermission(Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * The pending flags record which editor gets the next picked image; they are saved with the
     * instance state. pendingDressChange and pendingFilter are public static, so they live beyond
     * this instance and can be seen from other classes.
     */
    private boolean pendingText = false, pendingGeoFilter = false, pendingTimeFrame = false, pendingFaceDetection = false,
            pendingColorFilter = false;
    public static boolean pendingDressChange = false, pendingFilter = false;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This slot order is the contract with the restore in onCreate. A new flag needs a slot in
        // both places.
        outState.putBooleanArray("pending", new boolean[]{pendingDressChange, pendingFilter, pendingText,
                pendingGeoFilter, pendingTimeFrame, pendingFaceDetection, pendingColorFilter});
    }

    /**
     * Request code 300 selects the dress change editor.
     */
    public void onClickSticker(View view) {
        selectFeature(300);
    }

    /**
     * Asks the gallery for one image, with the camera and sticker options off. Request code 1002
     * is the only one onActivityResult acts on.
     */
    private void launchGalleryPicker() {
        Intent intent = new Intent(MainActivity.this, GalleryTabActivity.class);
        intent.putExtra(GalleryExtras.EXTRA_TITLE, getString(R.string.select_gallery_image));
        intent.putExtra(GalleryExtras.EXTRA_MULTI_SELECT, false);
        intent.putExtra(GalleryExtras.EXTRA_SHOW_CAMERA, false);
        intent.putExtra(GalleryExtras.EXTRA_SHOW_STICKERS, false);
        startActivityForResult(intent, 1002);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and a null Intent are ignored, and the pending
        // flags keep their values.
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK && data != null) {
            // The picker may return a single path under "path" or a list under "image_list". The
            // list is read only when "path" is absent, and then its first entry is used.
            String picturePath = data.getStringExtra("path");
            if(picturePath == null){
                ArrayList<String> filePath = data.getStringArrayListExtra("image_list");
                if(filePath != null)
                    picturePath = filePath.get(0);
            }
            openImageEditor(picturePath);
        }
    }

    /**
     * Opens the face tracker once WRITE_EXTERNAL_STORAGE and CAMERA are both granted. If either is
     * missing, the request goes out directly or from a rationale snackbar, and
     * onRequestPermissionsResult completes the flow under the same requestCode.
     */
    private void requestLiveCameraAccess(final int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if ((ContextCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
                // A rationale is due for either permission, so the request for both waits for the
                // snackbar action.
                if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                        Manifest.permission.CAMERA) || ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Snackbar
                            .make(findViewById(R.id.LinearLayout1), R.string.all_permissions_not_granted, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.done, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    ActivityCompat
                                            .requestPermissions(MainActivity.this, new String[]{Manifest.permission
                                                            .CAMERA,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                            },
                                                    requestCode);
                                }
                            })
                            .show();
                } else {
                    if ((ContextCompat.checkSelfPermission(MainActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager
                            .PERMISSION_GRANTED) && (ContextCompat
                            .checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
                        if ((ContextCompat.checkSelfPermission(MainActivity.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager
                                .PERMISSION_GRANTED) && (ContextCompat
                                .checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
                            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest
                                    .permission.WRITE_EXTERNAL_STORAGE) != PackageManager
                                    .PERMISSION_GRANTED || ContextCompat.checkSelfPermission(MainActivity.this, Manifest
                                    .permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission
                                        .WRITE_EXTERNAL_STORAGE}, requestCode);
                            }
                        } else {
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission
                                    .CAMERA}, requestCode);
                        }
                    } else {
                        // Requests CAMERA and WRITE together with the caller's code, so the answer
                        // lands in the matching case of onRequestPermissionsResult.
                        ActivityCompat
                                .requestPermissions(MainActivity.this, new String[]{Manifest.permission
                                                .CAMERA,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                },
                                        requestCode);
                    }
                }
            } else {
                // Both permissions are already granted. Only code 201 has an action.
                switch (requestCode) {
                    case 201:
                        openFaceTracker();
                        break;
                }
            }
        }
    }

    /**
     * Starts the editor for the first pending flag that is true, in the order checked below, and
     * passes it the picked path. Most editors read the path from "imguri". The filter editor also
     * gets it as a file Uri in the Intent data, plus "path" and "isGallery". Face detection gets
     * "inputpath" with "activity" set to true. If every flag is false, nothing starts.
     */
    private void openImageEditor(final String imgPath){
        final String image_path = imgPath.toString();
        if (pendingDressChange) {
            Intent intent = new Intent(this, DressChangeActivity.class);
            intent.putExtra("imguri", image_path);
            startActivity(intent);
            // Each editor launch applies the same fade-in/fade-out transition right after
            // startActivity.
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if (pendingFilter) {
            Intent filterIntent = new Intent(this, FilterActivity.class);
            filterIntent.setData(Uri.fromFile(new File(image_path)));
            filterIntent.putExtra("path", image_path);
            filterIntent.putExtra("isGallery", true);
            startActivity(filterIntent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if (pendingText) {
            Intent intent = new Intent(this, TextActivity.class);
            intent.putExtra("imguri", image_path);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if (pendingGeoFilter) {
            Intent intent = new Intent(this, GeoFilterActivity.class);
            intent.putExtra("imguri", image_path);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if (pendingTimeFrame) {
            Intent intent = new Intent(this, TimeFrameActivity.class);
            intent.putExtra("imguri", image_path);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if (pendingFaceDetection) {
            // This editor uses different extra keys from the others.
            Intent intent = new Intent(MainActivity.this, FaceDetectionActivity.class);
            intent.putExtra("activity", true);
            intent.putExtra("inputpath", image_path);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if (pendingColorFilter) {
            Intent intent = new Intent(this, ColorFilterActivity.class);
            intent.putExtra("imguri", image_path);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Sets three flags here. The other four are reset only when selectFeature(400), or its
     * permission callback, reaches case 400.
     */
    public void onClickText(View view) {
        pendingText = true;
        pendingDressChange = false;
        pendingFilter = false;
        selectFeature(400);
    }


    /**
     * SHARE LAYOUT
     */

    public void onShareClick(View v) {
        // Dispatches on the clicked view's id. Ids not listed here do nothing.
        switch (v.getId()) {
            case R.id.imgView_share:
                shareWithChooser();
                break;

            case R.id.imgView_facebook:
                shareToFacebook();
                break;

            case R.id.imgView_twitter:
                shareToTwitter();
                break;

            case R.id.imgView_snapchat:
                shareToSnapchat();
                break;

            case R.id.imgView_whatsapp:
                shareToWhatsapp();
                break;


        }
    }

    /**
     * Called once from onCreate. An icon for an app that is missing at that moment stays hidden
     * until the activity is created again.
     */
    public void initShareIcons() {
        facebookIcon = (ImageView) findViewById(R.id.imgView_facebook);
        twitterIcon = (ImageView) findViewById(R.id.imgView_twitter);
        whatsappIcon = (ImageView) findViewById(R.id.imgView_whatsapp);
        snapchatIcon = (ImageView) findViewById(R.id.imgView_snapchat);

        if (isFacebookInstalled()) {
            facebookIcon.setVisibility(View.VISIBLE);
        } else {
            facebookIcon.setVisibility(View.GONE);
        }

        if (isTwitterInstalled()) {
            twitterIcon.setVisibility(View.VISIBLE);
        } else {
            twitterIcon.setVisibility(View.GONE);
        }

        if (isWhatsappInstalled()) {
            whatsappIcon.setVisibility(View.VISIBLE);
        } else {
            whatsappIcon.setVisibility(View.GONE);
        }

        if (isSnapchatInstalled()) {
            snapchatIcon.setVisibility(View.VISIBLE);
        } else {
            snapchatIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Sends a plain-text link through the system chooser, so the user can pick any app that
     * accepts ACTION_SEND. The text is a leading space, the shared_by string, a space, share_link,
     * the package name and the referrer with the generic medium.
     */
    private void shareWithChooser() {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        final String appPackageName = getPackageName();

        share.setType("text/plain");
        String msgToShare = getString(R.string.shared_by_dexati) + " " + getString(R.string.share_link) + appPackageName +
                referrerParams+"genericshare" ;
        share.putExtra(Intent.EXTRA_TEXT, " " + msgToShare);

        startActivity(Intent.createChooser(share, getString(R.string.lbl_share_img)));
    }

    /**
     * Returns true when the package manager knows the named package. The NameNotFoundException
     * thrown for a missing package yields false. The other three install checks work the same way,
     * each with its own package name.
     */
    public Boolean isFacebookInstalled() {

        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
            Log.v("KM", "Facebook app installed");
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Builds a plain-text share, lists the activities that accept it and pins the Intent to the
     * first whose package starts with the target prefix. If none matches, the Intent stays
     * unpinned and the system resolves it among all handlers. This text has no shared_by prefix,
     * only share_link, the package name and the referrer.
     */
    public void shareToFacebook() {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        final String appPackageName = getPackageName();

        share.setType("text/plain");
        String msgToShare = getString(R.string.share_link) + appPackageName +
                referrerParams+"facebook" ;
        share.putExtra(Intent.EXTRA_TEXT, " " + msgToShare);

        // Check if FB exists in the device.
        PackageManager pm = getPackageManager();
        // Flag 0 lists every matching activity, with no filtering.
        List<ResolveInfo> activityList = pm.queryIntentActivities(share, 0);
        for (final ResolveInfo app : activityList) {
            // Package names are lower-cased before the prefix test.
            if ((app.activityInfo.packageName).toLowerCase().startsWith("com.facebook.katana")) {
                //set the package to FACEBOOK
                share.setPackage(app.activityInfo.packageName);
                break;
            }
        }
        startActivity(share);
    }

    public Boolean isTwitterInstalled(){

        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo("com.twitter.android", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Uses the same pinning as shareToFacebook. The text sent is share_link, the package name and
     * the referrer, with no leading space.
     */
    public void shareToTwitter() {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        final String appPackageName = getPackageName();

        share.setType("text/plain");
        String msgToShare = getString(R.string.shared_by_dexati) + " " + getString(R.string.share_link) + appPackageName ;
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_link) + appPackageName +
                referrerParams+"twitter");

        // Check if Twitter exists in the device.
        PackageManager pm = getPackageManager();
        List<ResolveInfo> activityList = pm.queryIntentActivities(share, 0);
        for (final ResolveInfo app : activityList) {
            if ((app.activityInfo.packageName).toLowerCase().startsWith("com.twitter.android")) {
                //set the package to TWITTER
                share.setPackage(app.activityInfo.packageName);
                break;
            }
        }
        startActivity(share);
    }

    public Boolean isWhatsappInstalled() {

        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Same pinning pattern. The text carries the shared_by prefix and a leading space.
     */
    public void shareToWhatsapp() {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        final String appPackageName = getPackageName();

        share.setType("text/plain");
        String msgToShare = getString(R.string.shared_by_dexati) + " " + getString(R.string.share_link) + appPackageName +
        referrerParams+"whatsapp";
        share.putExtra(Intent.EXTRA_TEXT, " " + msgToShare);

        // Check if WhatsApp exists in the device.
        PackageManager pm = getPackageManager();
        List<ResolveInfo> activityList = pm.queryIntentActivities(share, 0);
        for (final ResolveInfo app : activityList) {
            if ((app.activityInfo.packageName).toLowerCase().startsWith("com.whatsapp")) {
                //set the package to WHATSAPP
                share.setPackage(app.activityInfo.packageName);
                break;
            }
        }
        startActivity(share);
    }

    public Boolean isSnapchatInstalled(){
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo("com.snapchat.android", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Same pinning pattern as the other targeted shares, with its own package prefix and medium
     * name.
     */
    public void shareToSnapchat() {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        final String appPackageName = getPackageName();

        share.setType("text/plain");
        String msgToShare = getString(R.string.shared_by_dexati) + " " + getString(R.string.share_link) + appPackageName+
        referrerParams+"snapchat";
        share.putExtra(Intent.EXTRA_TEXT, " " + msgToShare);

        // Check if Snapchat exists in the device.
        PackageManager pm = getPackageManager();
        List<ResolveInfo> activityList = pm.queryIntentActivities(share, 0);
        for (final ResolveInfo app : activityList) {
            if ((app.activityInfo.packageName).toLowerCase().startsWith("com.snapchat.android")) {
                //set the package to Snapchat
                share.setPackage(app.activityInfo.packageName);
                break;
            }
        }
        startActivity(share);
    }
}
