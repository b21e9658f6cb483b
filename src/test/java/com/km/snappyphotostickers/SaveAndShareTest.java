/*
 * Runs the save-and-share flow end to end under Robolectric. The first test saves an edited photo
 * from GeoFilterActivity through EditorsTest.assertSavedAndShared and opens SharingActivity on the
 * returned file. It then checks that sharing starts a chooser wrapping a JPEG send intent, whose
 * stream is a content URI from the app's file provider. The second test blocks the output folder
 * with a plain file and expects an error toast, no started activity and a dismissed dialog.
 */
package com.km.snappyphotostickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.km.snappyphotostickers.util.SaveImageTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SaveAndShareTest {

    @Test
    public void savedPictureIsShownAndSharedAsAnImage() throws Exception {
        // as on a device, the shared Pictures folder lies inside the external storage
        java.nio.file.Path storage = java.nio.file.Files.createTempDirectory("storage");
        // Both roots point at one freshly created temporary directory, so this test's source photo
        // and its saved copy land where no earlier run has left files.
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        File photo = TestSupport.writePhoto("share.jpg", 400, 300);
        GeoFilterActivity editor = TestSupport.start(GeoFilterActivity.class, "imguri", photo);
        File saved = EditorsTest.assertSavedAndShared(editor);

        // SharingActivity takes the saved file's path from the imageUrl extra; a non-null drawable
        // on imageViewShare shows that the file was loaded into the preview.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SharingActivity.class).putExtra("imageUrl", saved.getPath());
        SharingActivity sharing = Robolectric.buildActivity(SharingActivity.class, open).setup().get();
        assertNotNull(((ImageView) sharing.findViewById(R.id.imageViewShare)).getDrawable());
        TestSupport.screenshot(sharing, "sharing");
        // Passing null works because the handler is expected not to read the clicked view.
        sharing.onClickShare(null);
        Intent chooser = shadowOf(sharing).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT, so type, stream and
        // authority are checked on that inner intent rather than on the chooser.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.km.snappyphotostickers.fileprovider", uri.getAuthority());
        // Only the ending of the URI path is compared with the saved file's name, because the
        // content URI's path is not the file-system path.
        assertTrue(uri.getPath().endsWith(saved.getName()));
    }

    @Test
    public void aFailedWriteSaysSoAndOpensNothing() throws Exception {
        File photo = TestSupport.writePhoto("fail.jpg", 400, 300);
        // A plain file takes the name SaveImageTask.FOLDER_NAME inside Pictures, so no directory
        // of that name can be made there and the save is expected to fail; createNewFile returns
        // false if the name already exists, which the assertion turns into a test failure.
        File blocker = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), SaveImageTask.FOLDER_NAME);
        assertTrue(blocker.createNewFile());
        final GeoFilterActivity editor = TestSupport.start(GeoFilterActivity.class, "imguri", photo);
        shadowOf(editor).clickMenuItem(R.id.action_save);
        // Saving finishes off the main thread, so the test pumps the main looper until any toast
        // has been posted before it reads the text.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("Unable to save the picture.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
        // The dialog shown while saving must be dismissed on failure as well, not left on screen.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }
}
