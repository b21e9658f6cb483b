/*
 * Robolectric tests for MainActivity, the home screen. They cover what the launch sets up, which
 * entries it shows depending on the cameras and packages present, and how each feature button asks
 * for storage permission, opens GalleryTabActivity for a photo and forwards the chosen path to its
 * editor under an editor-specific extra key. Permission flows are checked by request code: 300 and
 * 400 for storage, the latter from the snackbar rationale action, and 201 for the live camera,
 * followed by the grant or denial results. The button helper finds feature buttons by label among
 * the home layout's direct children, and the share tests check the store links carry a referrer.
 */
package com.km.snappyphotostickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.snappyphotostickers.colorfilters.ColorFilterActivity;
import com.km.snappyphotostickers.fruitface.FaceDetectionActivity;
import com.km.snappyphotostickers.stickers.DressChangeActivity;
import com.km.snappyphotostickers.stickers.TextActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Read and write storage are granted or reported together, both for photo picking and in the
     * permission result below.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void startShowsHomeScreen() throws Exception {
        // The package manager's launch intent must resolve to MainActivity, so the manifest's
        // launcher entry is covered too.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationController);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertTrue(ImageLoader.getInstance().isInited());
        LinearLayout promo = (LinearLayout) activity.findViewById(R.id.adViewBottom);
        // Six promotional entries; the first opens a store page for another app through a market
        // link.
        assertEquals(6, promo.getChildCount());
        promo.getChildAt(0).performClick();
        assertEquals("market://details?id=com.km.faceswap", shadowOf(activity).getNextStartedActivity().getDataString());
        // No camera is registered here, so the live camera entry is hidden; the Facebook icon is
        // hidden because that app is not installed, unlike in the share test.
        assertEquals(View.GONE, activity.findViewById(R.id.linearLiveCamera).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imgView_facebook).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgView_share).getVisibility());
        TestSupport.screenshot(activity, "main");
        // Back finishes the home screen directly.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void liveCameraEntryShowsWithFrontCamera() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registering a single front camera is enough to show the live camera entry.
        ShadowCamera.addCameraInfo(0, front);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLiveCamera).getVisibility());
        View share = activity.findViewById(R.id.imgView_share);
        // Scrolls the share icon into view; its visible rectangle must then be as tall as the
        // icon, so the icon can be shown in full.
        share.requestRectangleOnScreen(new Rect(0, 0, share.getWidth(), share.getHeight()), true);
        Rect shown = new Rect();
        share.getGlobalVisibleRect(shown);
        assertEquals(share.getHeight(), shown.height());
    }

    @Test
    public void eachFeatureButtonPicksAPhotoForItsEditor() throws Exception {
        File photo = TestSupport.writePhoto("pick.jpg", 400, 300);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each row holds a button label, the editor that should open, and the extra key under
        // which that editor receives the photo path.
        Object[][] features = {
                {"Emoji Sticker", FilterActivity.class, "path"},
                {"Sticker", DressChangeActivity.class, "imguri"},
                {"Text", TextActivity.class, "imguri"},
                {"Geo Filters", GeoFilterActivity.class, "imguri"},
                {"Time Frames", TimeFrameActivity.class, "imguri"},
                {"Fruit Face", FaceDetectionActivity.class, "inputpath"},
                {"Color Filters", ColorFilterActivity.class, "imguri"}};
        for (Object[] feature : features) {
            button(activity, (String) feature[0]).performClick();
            // Taking the started intent consumes it, so each pass of the loop sees only its own
            // button's gallery request.
            Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(GalleryTabActivity.class.getName(), pick.getComponent().getClassName());

            GalleryTabActivity gallery = Robolectric.buildActivity(GalleryTabActivity.class, pick).setup().get();
            assertEquals("Select a photo", gallery.getTitle().toString());
            ListView list = (ListView) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
            // The gallery list is expected to hold a single entry, which the path check below
            // shows is the photo written above.
            assertEquals(1, list.getAdapter().getCount());
            shadowOf(Looper.getMainLooper()).idle();
            TestSupport.screenshot(gallery, "gallery");
            list.performItemClick(null, 0, 0);
            assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
            // Hands the gallery's result back to the home screen, which must then start the
            // matching editor.
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());

            Intent editor = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) feature[1]).getName(), editor.getComponent().getClassName());
            assertEquals(photo.getAbsolutePath(), editor.getStringExtra((String) feature[2]));
        }
    }

    @Test
    public void aPickStillOpensItsEditorAfterTheHomeScreenIsRecreated() throws Exception {
        File photo = TestSupport.writePhoto("pick.jpg", 400, 300);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        button(controller.get(), "Text").performClick();
        assertNotNull(shadowOf(controller.get()).getNextStartedActivityForResult());
        // Recreating the activity drops its instance, and 1002 is the request code used here for
        // the Text pick; the new instance must still know to open TextActivity.
        MainActivity activity = controller.recreate().get();
        activity.onActivityResult(1002, Activity.RESULT_OK, new Intent().putExtra("path", photo.getAbsolutePath()));
        assertEquals(TextActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storagePermissionIsAskedWithRationaleAfterADenial() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        button(activity, "Sticker").performClick();
        // With no storage permission granted, the first feature button asks for it with request
        // code 300.
        assertEquals(300, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Once a rationale is due, the request still uses code 300 and a snackbar appears; its
        // action asks again with code 400.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        button(activity, "Text").performClick();
        assertEquals(300, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Idling lets the snackbar finish showing so its action view can be found.
        shadowOf(Looper.getMainLooper()).idle();
        TextView action = (TextView) activity.findViewById(android.support.design.R.id.snackbar_action);
        assertNotNull(action);
        action.performClick();
        assertEquals(400, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Granting under code 400 resumes the pick and opens the gallery.
        activity.onRequestPermissionsResult(400, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(GalleryTabActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void liveCameraAsksForCameraAndStorageThenOpensTheFaceCamera() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The live camera handler is called directly with a null view.
        activity.onClickLiveCamera(null);
        // Any earlier starts are cleared so the null check below proves the denial started
        // nothing.
        assertEquals(201, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).clearNextStartedActivities();
        activity.onRequestPermissionsResult(201, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        TextView settings = (TextView) activity.findViewById(android.support.design.R.id.snackbar_action);
        // After the denial, the snackbar action offers the system settings.
        assertEquals("Settings", settings.getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With camera and write storage granted, the same result opens the face camera.
        activity.onRequestPermissionsResult(201, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(FaceTrackerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareIconsSendTheStoreLinkWithReferrer() {
        // Installing the Facebook package and a handler for plain-text sends makes the Facebook
        // icon visible.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = "com.facebook.katana";
        resolveInfo.activityInfo.name = "ShareActivity";
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, resolveInfo);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgView_facebook).getVisibility());
        activity.findViewById(R.id.imgView_facebook).performClick();
        Intent toFacebook = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.katana", toFacebook.getPackage());
        // In the expected referrer, %3D and %26 are URL-encoded = and &, so the referrer stays a
        // single query parameter of the store link.
        assertTrue(toFacebook.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "details?id=com.km.snappyphotostickers&referrer=utm_source%3Dsocialsharehome%26utm_medium%3Dfacebook"));

        activity.findViewById(R.id.imgView_share).performClick();
        // The generic share goes through a chooser, which carries the SEND intent as its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("utm_medium%3Dgenericshare"));
    }

    /**
     * Matches labels case-insensitively among the direct children of LinearLayout1 only and
     * returns the first match; with no match it throws an AssertionError that names the label.
     */
    private static Button button(Activity activity, String text) {
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.LinearLayout1);
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof Button && ((Button) child).getText().toString().equalsIgnoreCase(text)) {
                return (Button) child;
            }
        }
        throw new AssertionError("no button " + text);
    }
}
