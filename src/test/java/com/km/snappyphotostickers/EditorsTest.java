/*
 * Robolectric tests that drive each photo editor screen through its views and menu items, using a
 * fresh 400×300 JPEG. They check the results through pixels, view state and fields read by
 * reflection. Successful saves go through assertSavedAndShared, which EmojiTest also uses: it
 * clicks save, waits for the sharing screen to be started, and checks the written file. Screens
 * opened on a file that does not exist go through assertRefusesToSave, which waits for the failure
 * toast instead.
 */
package com.km.snappyphotostickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.km.snappyphotostickers.colorfilters.ColorFilterActivity;
import com.km.snappyphotostickers.colorfilters.ColorFilterView;
import com.km.snappyphotostickers.fruitface.sticker.BitmapSticker;
import com.km.snappyphotostickers.stickers.DressChangeActivity;
import com.km.snappyphotostickers.stickers.TextActivity;
import com.km.snappyphotostickers.stickers.model.ImageSticker;
import com.km.snappyphotostickers.stickers.view.StickerView;
import com.km.snappyphotostickers.stickers.view.StickerViewText;
import com.km.snappyphotostickers.util.BitmapLoader;
import com.km.snappyphotostickers.util.DrawableIds;
import com.km.snappyphotostickers.util.GeoFilterIcons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class EditorsTest {

    private File photo;

    @Before
    public void setUp() throws Exception {
        // Width 400 and height 300; the geo filter test's arithmetic depends on these sizes.
        photo = TestSupport.writePhoto("editor.jpg", 400, 300);
    }


    /**
     * Saving finishes off the main thread, so this polls until an activity has been started
     * instead of checking straight after the click.
     */
    static File assertSavedAndShared(final android.app.Activity activity) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_save);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent sharing = shadowOf(activity).getNextStartedActivity();
        assertEquals(SharingActivity.class.getName(), sharing.getComponent().getClassName());
        File saved = new File(sharing.getStringExtra("imageUrl"));
        assertTrue(saved.length() > 0);
        // The file's grandparent folder must be Pictures, meaning the file sits in a single app
        // folder under the public Pictures directory. SaveImageTask builds the path this way.
        assertEquals("Pictures", saved.getParentFile().getParentFile().getName());
        return saved;
    }

    @Test
    public void skinSmoothingProcessesComparesAndSaves() throws Exception {
        // FilterActivity takes the photo under the "path" extra, while the other editors here use
        // "imguri".
        final FilterActivity activity = TestSupport.start(FilterActivity.class, "path", photo);
        final ImageView imageView = (ImageView) activity.findViewById(R.id.imageView);
        final SwitchCompat toggle = (SwitchCompat) activity.findViewById(R.id.toggleButton);
        // A processing pass counts as done once the latest dialog has closed and the toggle is
        // back on the processed image; the same check is reused after the whiteness change.
        Callable<Boolean> processingDone = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing() && toggle.isChecked();
            }
        };
        TestSupport.waitFor(processingDone);
        Bitmap processed = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        // The screen starts at smoothness progress 300 and whiteness progress 6.
        assertEquals(300, ((SeekBar) activity.findViewById(R.id.seekbar_adjust_smoothness)).getProgress());
        assertEquals(6, ((SeekBar) activity.findViewById(R.id.seekbar_adjust_whiteness)).getProgress());
        assertTrue(toggle.isChecked());
        TestSupport.screenshot(activity, "filter_processed");

        toggle.performClick();
        assertEquals("Original", ((TextView) activity.findViewById(R.id.tv_status)).getText().toString());
        Bitmap original = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        // Toggling shows the unprocessed photo, so the pixel at (100, 10) must differ from the
        // processed one.
        assertNotEquals(original.getPixel(100, 10), processed.getPixel(100, 10));

        SeekBar smoothness = (SeekBar) activity.findViewById(R.id.seekbar_adjust_smoothness);
        assertEquals(499, smoothness.getMax());
        smoothness.setProgress(0);
        // Each slider's value is its progress plus one. Smoothness progress 0 gives 1 and 499
        // gives 500; whiteness progress 19 gives 20. The values therefore run from 1 to 500 and
        // from 1 to 20.
        assertEquals(1, (int) ReflectionHelpers.getField(activity, "smoothnessValue"));
        smoothness.setProgress(499);
        assertEquals(500, (int) ReflectionHelpers.getField(activity, "smoothnessValue"));
        SeekBar whiteness = (SeekBar) activity.findViewById(R.id.seekbar_adjust_whiteness);
        assertEquals(19, whiteness.getMax());
        whiteness.setProgress(19);
        assertEquals(20, (int) ReflectionHelpers.getField(activity, "whitenessValue"));
        // The stop-tracking callback is called directly, as a finished drag would call it, to
        // start a new processing pass.
        shadowOf(whiteness).getOnSeekBarChangeListener().onStopTrackingTouch(whiteness);
        TestSupport.waitFor(processingDone);
        Bitmap whiter = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        // Compares the low byte, which is blue, at the same pixel: whiteness 20 must give a larger
        // blue value than the starting whiteness.
        assertTrue((whiter.getPixel(100, 10) & 0xff) > (processed.getPixel(100, 10) & 0xff));

        View skinButton = activity.findViewById(R.id.buttonSkim);
        skinButton.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.skinLinear).getVisibility());
        // Advances the main looper's clock by 500 ms so delayed work from the click has run before
        // the button's selected state is checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertTrue(skinButton.isSelected());
        shadowOf(Looper.getMainLooper()).idle();
        // Once layout has settled, the skin button must lie wholly above the skin panel and must
        // not be pushed off the top.
        assertTrue(skinButton.getTop() >= 0 && skinButton.getBottom() <= activity.findViewById(R.id.skinLinear).getTop());
        skinButton.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.skinLinear).getVisibility());

        assertSavedAndShared(activity);
    }

    @Test
    public void dressChangeAddsAFunnyFaceStickerAtTheCentre() throws Exception {
        DressChangeActivity activity = TestSupport.start(DressChangeActivity.class, "imguri", photo);
        StickerView stickerView = (StickerView) activity.findViewById(R.id.stickerView);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) ((ViewGroup) pager).getChildAt(0);
        // Clicking the first item of the pager's first grid adds exactly one sticker, whose centre
        // must be within 1 px of the sticker view's centre.
        grid.performItemClick(null, 0, 0);
        List<Object> stickers = stickerView.getImages();
        assertEquals(1, stickers.size());
        ImageSticker sticker = (ImageSticker) stickers.get(0);
        assertEquals(stickerView.getWidth() / 2f, sticker.getCenterX(), 1);
        assertEquals(stickerView.getHeight() / 2f, sticker.getCenterY(), 1);
        TestSupport.screenshot(activity, "dress_change");
        assertSavedAndShared(activity);
    }

    @Test
    public void textPanelTypesAndPutsTextOnThePhoto() throws Exception {
        TextActivity activity = TestSupport.start(TextActivity.class, "imguri", photo);
        View keyboardContainer = activity.findViewById(R.id.layout_container_keyboard);
        // The click handlers are called with a null view, so they must not use their argument.
        activity.onClickAddText(null);
        assertEquals(View.VISIBLE, keyboardContainer.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        // The keyboard tab's label must fit on one line.
        assertEquals(1, ((TextView) activity.findViewById(R.id.textview_tab_keyboard)).getLineCount());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fragment_container).getVisibility());
        activity.findViewById(R.id.textview_tab_emoji).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_container).getVisibility());
        activity.findViewById(R.id.textview_tab_keyboard).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fragment_container).getVisibility());

        // A keyboard height of 200 sizes the emoji container to 200. A later, smaller report of
        // 150 leaves it at 200, so the container is not shrunk by a smaller height.
        activity.onKeyboardHeightChanged(200, 1);
        assertEquals(200, activity.findViewById(R.id.fragment_container).getLayoutParams().height);
        activity.onKeyboardHeightChanged(150, 1);
        assertEquals(200, activity.findViewById(R.id.fragment_container).getLayoutParams().height);

        EditText input = (EditText) activity.findViewById(R.id.edittext_input_text);
        input.setText("Hi");
        // Cancel empties the input and hides the keyboard container.
        activity.onClickCancelText(null);
        assertEquals("", input.getText().toString());
        assertEquals(View.GONE, keyboardContainer.getVisibility());

        activity.onClickAddText(null);
        input.setText("Hello");
        activity.onClickDoneText(null);
        assertEquals(View.GONE, keyboardContainer.getVisibility());
        StickerViewText stickerView = (StickerViewText) activity.findViewById(R.id.stickerView);
        Bitmap drawn = stickerView.getFinalBitmapForSave();
        TestSupport.screenshot(activity, "text");
        // Counts near-white pixels along the middle row: a pixel counts when the top four bits of
        // each colour channel are set. For example, 0xF5F2F8 masked with 0xf0f0f0 gives 0xf0f0f0.
        // More than 10 such pixels means the text was drawn into the saved bitmap.
        int white = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            white += (drawn.getPixel(x, drawn.getHeight() / 2) & 0xf0f0f0) == 0xf0f0f0 ? 1 : 0;
        }
        assertTrue(white > 10);
        assertSavedAndShared(activity);
    }

    @Test
    public void backspaceRemovesTheSelectionOrTheCharacterBeforeTheCursor() {
        TextActivity activity = TestSupport.start(TextActivity.class, "imguri", photo);
        EditText input = (EditText) activity.findViewById(R.id.edittext_input_text);
        input.setText("abcdef");
        // Selecting "bc" in "abcdef" and pressing backspace removes the selection, giving "adef"
        // with the cursor at 1. With a bare cursor, the character before it is removed: cursor 2
        // removes "d", and cursor 3 in "aef" removes "f". At cursor 0 nothing changes.
        input.setSelection(1, 3);
        activity.onClickBackSpaceText(null);
        assertEquals("adef", input.getText().toString());
        assertEquals(1, input.getSelectionStart());
        input.setSelection(2);
        activity.onClickBackSpaceText(null);
        assertEquals("aef", input.getText().toString());
        input.setSelection(3);
        activity.onClickBackSpaceText(null);
        assertEquals("ae", input.getText().toString());
        input.setSelection(0);
        activity.onClickBackSpaceText(null);
        assertEquals("ae", input.getText().toString());
    }

    @Test
    public void geoFilterPlacesAStickerAboveThePhotoBottomAndSwapsIt() throws Exception {
        GeoFilterActivity activity = TestSupport.start(GeoFilterActivity.class, "imguri", photo);
        GeoFilterView view = (GeoFilterView) activity.findViewById(R.id.geoFilterView);
        com.km.snappyphotostickers.sticker.FilterItem item = (com.km.snappyphotostickers.sticker.FilterItem) view.getImages().get(0);
        // the 400x300 photo fills the view's width
        int photoBottom = (int) ((view.getHeight() + view.getWidth() * 300f / 400f) / 2);
        // For example, in an 800×1000 view the photo is drawn 600 high, so its bottom is at (1000
        // + 600) / 2 = 800. The sticker is then expected 640 wide, starting at left 80, with its
        // bottom at 770.
        int stickerWidth = (int) (view.getWidth() * 0.8f);
        assertEquals((view.getWidth() - stickerWidth) / 2, (float) ReflectionHelpers.getField(item, "left"), 1);
        assertEquals(stickerWidth, (float) ReflectionHelpers.getField(item, "right") - (float) ReflectionHelpers.getField(item, "left"), 1);
        // The sticker's bottom edge must sit 30 px above the photo's bottom, within 1 px.
        assertEquals(photoBottom - 30, (float) ReflectionHelpers.getField(item, "bottom"), 1);

        LinearLayout strip = (LinearLayout) activity.findViewById(R.id.linearLayout_filters);
        // FilterPanelBuilder adds one image per geo icon to the strip, so the child count matches
        // the icon array.
        assertEquals(GeoFilterIcons.ICONS.length, strip.getChildCount());
        // Tapping another icon replaces the placed sticker rather than adding one: there is still
        // one item, but it is a different object.
        strip.getChildAt(1).performClick();
        assertEquals(1, view.getImages().size());
        assertNotEquals(item, view.getImages().get(0));
        TestSupport.screenshot(activity, "geo");
        assertSavedAndShared(activity);
    }

    @Test
    public void editorsWithoutAPhotoRefuseToSaveAndIgnoreEdits() throws Exception {
        // This file is never written, so every editor opened on it has no photo.
        File missing = new File(photo.getParentFile(), "missing.jpg");
        GeoFilterActivity geo = TestSupport.start(GeoFilterActivity.class, "imguri", missing);
        ((LinearLayout) geo.findViewById(R.id.linearLayout_filters)).getChildAt(1).performClick();
        // Tapping a geo filter with no photo must not crash the screen, and saving afterwards must
        // still fail.
        assertRefusesToSave(geo);
        assertRefusesToSave(TestSupport.start(TimeFrameActivity.class, "imguri", missing));
        ColorFilterActivity colour = TestSupport.start(ColorFilterActivity.class, "imguri", missing);
        // Applying a colour effect with no photo must likewise leave saving to fail.
        shadowOf(colour).clickMenuItem(R.id.action_effect);
        assertRefusesToSave(colour);
        // a media row without a file path
        assertNull(BitmapLoader.loadScaled(colour, 100, 100, false, Uri.parse("mailto:nobody"), null));
    }

    /**
     * Resets toasts first so that an earlier toast cannot satisfy the wait. It then waits for the
     * failure toast that SaveImageTask shows when there is no picture, and checks that no sharing
     * screen was started.
     */
    private static void assertRefusesToSave(android.app.Activity activity) throws Exception {
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.action_save);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Unable to save the picture.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void colourFilterShowsFourTintsAndReshuffles() throws Exception {
        ColorFilterActivity activity = TestSupport.start(ColorFilterActivity.class, "imguri", photo);
        final ColorFilterView view = (ColorFilterView) activity.findViewById(R.id.colorFilterView);
        Callable<Boolean> gridReady = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The view's "status" field reads "ok" once the tinted grid is ready.
                return "ok".equals(ReflectionHelpers.getField(view, "status"));
            }
        };
        TestSupport.waitFor(gridReady);
        Bitmap grid = view.getFinalBitmapForSave();
        int w = grid.getWidth(), h = grid.getHeight();
        // Samples a point 5 px up and left of each quadrant's centre; all four samples must be
        // different colours.
        int[] quarters = {grid.getPixel(w / 4 - 5, h / 4 - 5), grid.getPixel(3 * w / 4 - 5, h / 4 - 5),
                grid.getPixel(w / 4 - 5, 3 * h / 4 - 5), grid.getPixel(3 * w / 4 - 5, 3 * h / 4 - 5)};
        for (int i = 0; i < 4; i++) {
            for (int j = i + 1; j < 4; j++) {
                assertNotEquals(quarters[i], quarters[j]);
            }
        }
        TestSupport.screenshot(activity, "colour");
        boolean changed = false;
        // A reshuffle can land on the same tint for the top-left quadrant, so up to 10 reshuffles
        // are tried before requiring a change.
        for (int i = 0; i < 10 && !changed; i++) {
            shadowOf(activity).clickMenuItem(R.id.action_effect);
            TestSupport.waitFor(gridReady);
            changed = view.getFinalBitmapForSave().getPixel(w / 4 - 5, h / 4 - 5) != quarters[0];
        }
        assertTrue(changed);
        assertSavedAndShared(activity);
    }
}
