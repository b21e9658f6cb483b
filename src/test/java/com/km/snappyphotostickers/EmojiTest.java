/*
 * Robolectric tests for the emoji sticker screen, its name search and licence page, and for the
 * emoji panel when it is embedded in the dress change and text screens. The helpers locate the
 * panel's grid and category bar inside the fragment tagged "emojiFragment" and pick an item by
 * category and position. startStickerActivity waits for the photo to load or for the screen to
 * give up, so both successful and failing loads can be tested.
 */
package com.km.snappyphotostickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import com.km.snappyphotostickers.emoji.StickerActivity;
import com.km.snappyphotostickers.emoji.StickerView;
import com.km.snappyphotostickers.emoji.data.Emoji;
import com.km.snappyphotostickers.stickers.DressChangeActivity;
import com.km.snappyphotostickers.stickers.StickerRenderer;
import com.km.snappyphotostickers.stickers.TextActivity;
import com.km.snappyphotostickers.stickers.model.ImageSticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EmojiTest {

    private File photo;

    @Before
    public void setUp() throws Exception {
        photo = TestSupport.writePhoto("emoji.jpg", 400, 300);
    }

    private StickerActivity startStickerActivity(Intent intent) throws Exception {
        // The photo loads asynchronously. Waiting until the screen is finishing or the sticker
        // view holds a bitmap lets the missing-file test use this helper too.
        final StickerActivity activity = Robolectric.buildActivity(StickerActivity.class, intent).setup().get();
        TestSupport.waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing() || ((StickerView) activity.findViewById(R.id.sticker)).getBitmap() != null;
            }
        });
        return activity;
    }

    private Intent stickerIntent(String url) {
        return new Intent(RuntimeEnvironment.getApplication(), StickerActivity.class).putExtra("url", url);
    }

    private static SearchView searchView(StickerActivity activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The search box is the action view of the toolbar's search menu item.
        return (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
    }

    /** The emoji fragment's grid and category bar, whichever way round they are. */
    private static GridView grid(Fragment fragment) {
        ViewGroup root = (ViewGroup) fragment.getView();
        // The grid and the scrolling category container may come in either order in the fragment's
        // root, so each is picked by type.
        return (GridView) (root.getChildAt(0) instanceof GridView ? root.getChildAt(0) : root.getChildAt(1));
    }

    private static ViewGroup bar(Fragment fragment) {
        ViewGroup root = (ViewGroup) fragment.getView();
        ViewGroup scroll = (ViewGroup) (root.getChildAt(0) instanceof GridView ? root.getChildAt(1) : root.getChildAt(0));
        // The category buttons are the children of the first child of the scrolling container.
        return (ViewGroup) scroll.getChildAt(0);
    }

    private static void pick(Fragment fragment, int category, int position) {
        bar(fragment).getChildAt(category).performClick();
        // Idles the main looper after choosing the category so the grid shows that category's
        // items before the click.
        shadowOf(Looper.getMainLooper()).idle();
        grid(fragment).performItemClick(null, position, position);
    }

    @Test
    public void emojiFromThePanelBecomesACentredStickerAndSaves() throws Exception {
        StickerActivity activity = startStickerActivity(stickerIntent(photo.getAbsolutePath()));
        StickerView view = (StickerView) activity.findViewById(R.id.sticker);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("emojiFragment");
        // The grid starts hidden, and this screen's category bar has four entries.
        assertEquals(View.GONE, grid(fragment).getVisibility());
        assertEquals(4, bar(fragment).getChildCount());

        shadowOf(activity).clickMenuItem(R.id.action_save);
        // Saving with no sticker shows a toast and starts no sharing screen.
        assertEquals("Please add a sticker first.", ShadowToast.getTextOfLatestToast());

        int height = view.getHeight();
        bar(fragment).getChildAt(1).performClick();
        assertEquals(View.VISIBLE, grid(fragment).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the grid must not resize the sticker view. Back then closes the grid without
        // leaving the screen.
        assertEquals(height, view.getHeight());
        activity.onBackPressed();
        assertEquals(View.GONE, grid(fragment).getVisibility());
        assertFalse(activity.isFinishing());

        pick(fragment, 1, 0);
        // Picking an emoji closes the grid and adds a sticker centred within 0.5 px, with a bounds
        // width of 200.
        assertEquals(View.GONE, grid(fragment).getVisibility());
        StickerRenderer sticker = (StickerRenderer) view.getImages().get(0);
        assertEquals(view.getWidth() / 2f, sticker.getCenterX(), 0.5);
        assertEquals(view.getHeight() / 2f, sticker.getCenterY(), 0.5);
        assertEquals(200, (int) ReflectionHelpers.getField(sticker, "boundsWidth"));
        TestSupport.screenshot(activity, "emoji_photo");
        EditorsTest.assertSavedAndShared(activity);
    }

    @Test
    public void searchSuggestsByNameAndAddsThePick() throws Exception {
        StickerActivity activity = startStickerActivity(stickerIntent(photo.getAbsolutePath()));
        SearchView searchView = searchView(activity);
        // Passing false for submit only updates the suggestions; nothing is searched or added yet.
        searchView.setQuery("grin", false);
        Cursor cursor = searchView.getSuggestionsAdapter().getCursor();
        assertTrue(cursor.getCount() > 0);
        cursor.moveToFirst();
        // Column 1 of the suggestion cursor holds the emoji's text, and column 2 holds its name.
        assertEquals("\ud83d\ude00", cursor.getString(1));
        assertEquals("grinning face", cursor.getString(2));

        // Clicking the first suggestion adds it as a sticker, and the first category afterwards
        // lists that emoji first.
        activity.onSuggestionClick(0);
        StickerView view = (StickerView) activity.findViewById(R.id.sticker);
        assertEquals(1, view.getImages().size());
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("emojiFragment");
        bar(fragment).getChildAt(0).performClick();
        assertEquals("\ud83d\ude00", ((Emoji) grid(fragment).getAdapter().getItem(0)).getUnicode());
    }

    @Test
    public void searchNeedsThreeLettersAndShowsAtMostTen() throws Exception {
        StickerActivity activity = startStickerActivity(stickerIntent(photo.getAbsolutePath()));
        SearchView searchView = searchView(activity);
        searchView.setQuery("fa", false);
        // Two letters give no suggestions. "face" and "sport" both match more than ten names, but
        // the list is capped at 10.
        assertEquals(0, searchView.getSuggestionsAdapter().getCursor().getCount());
        searchView.setQuery("face", false);
        assertEquals(10, searchView.getSuggestionsAdapter().getCursor().getCount());
        searchView.setQuery("sport", false);
        assertEquals(10, searchView.getSuggestionsAdapter().getCursor().getCount());
    }

    @Test
    public void licenceIconOpensTheLicencePage() throws Exception {
        // The screen takes the page address under "licence" and forwards it to the licence screen
        // under "license".
        StickerActivity activity = startStickerActivity(stickerIntent(photo.getAbsolutePath()).putExtra("licence", "https://example.org/licence"));
        View icon = activity.findViewById(R.id.imgShowLicence);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.org/licence", intent.getStringExtra("license"));

        PhotoLicenseActivity licence = Robolectric.buildActivity(PhotoLicenseActivity.class, intent).setup().get();
        WebView webView = (WebView) licence.findViewById(R.id.webview_license);
        // The licence screen loads the forwarded address in its WebView, and its close handler
        // finishes the screen.
        assertEquals("https://example.org/licence", shadowOf(webView).getLastLoadedUrl());
        licence.onClickClose(null);
        assertTrue(licence.isFinishing());
    }

    @Test
    public void aPathThatIsNoImageClosesTheScreen() throws Exception {
        StickerActivity activity = startStickerActivity(stickerIntent(new File(photo.getParentFile(), "missing.jpg").getAbsolutePath()));
        // A path with no image closes the screen and shows a load-failure toast.
        assertTrue(activity.isFinishing());
        assertEquals("Unable to load the photo.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dressChangeTakesTextEmojisAndStickerImages() {
        DressChangeActivity activity = TestSupport.start(DressChangeActivity.class, "imguri", photo);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("emojiFragment");
        // In dress change the bar has five categories. An emoji from category 2 becomes a text
        // emoji sticker, and an item from category 4 becomes an image sticker.
        assertEquals(5, bar(fragment).getChildCount());
        View view = activity.findViewById(R.id.stickerView);
        int height = view.getHeight();
        pick(fragment, 2, 0);
        // Picking from the panel must not change the sticker view's height.
        assertEquals(height, view.getHeight());
        pick(fragment, 4, 3);
        ArrayList<Object> stickers = ((com.km.snappyphotostickers.stickers.view.StickerView) activity.findViewById(R.id.stickerView)).getImages();
        assertTrue(stickers.get(0) instanceof StickerRenderer);
        assertTrue(stickers.get(1) instanceof ImageSticker);
        assertEquals(View.GONE, grid(fragment).getVisibility());
        // a position below the top layer passes over the emoji sticker
        ((com.km.snappyphotostickers.stickers.view.StickerView) view).applyPosition(activity, false, new int[]{10, 10});
    }

    @Test
    public void aRecreatedDressChangeKeepsOnePanelThatStillAddsStickers() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DressChangeActivity.class).putExtra("imguri", photo.getAbsolutePath());
        // After the activity is recreated, the container must hold exactly one panel view, and
        // picking from the restored fragment must still add a sticker.
        DressChangeActivity activity = Robolectric.buildActivity(DressChangeActivity.class, intent).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildCount());
        pick(activity.getSupportFragmentManager().findFragmentByTag("emojiFragment"), 2, 0);
        assertEquals(1, ((com.km.snappyphotostickers.stickers.view.StickerView) activity.findViewById(R.id.stickerView)).getImages().size());
    }

    @Test
    public void aWidePhotoAfterATallOneStartsAtTheLeftEdge() throws Exception {
        StickerView view = (StickerView) startStickerActivity(stickerIntent(photo.getAbsolutePath())).findViewById(R.id.sticker);
        // An off-screen canvas lets the view be drawn without a window.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.setImage(Bitmap.createBitmap(100, 1000, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        view.setImage(Bitmap.createBitmap(1000, 100, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // After a tall image is drawn, a wide one must be laid out afresh, starting at the left
        // edge.
        assertEquals(0, view.imageBounds.left, 0);
    }

    @Test
    public void textActivityAppendsThePickedEmojiAndKeepsStickersOut() {
        TextActivity activity = TestSupport.start(TextActivity.class, "imguri", photo);
        activity.onClickAddText(null);
        activity.onClickEmoji(null);
        EditText input = (EditText) activity.findViewById(R.id.edittext_input_text);
        input.setText("Hi");
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("emojiFragment");
        // Inside the text screen the panel has four categories, and a picked emoji is appended to
        // the typed text.
        assertEquals(4, bar(fragment).getChildCount());
        pick(fragment, 1, 0);
        assertEquals("Hi\ud83d\ude00", input.getText().toString());

        // Seeds the recent items with one drawable resource entry and one text emoji, separated by
        // newlines. The recents category then lists only the text emoji, because image stickers
        // are kept out of the text screen.
        fragment.getActivity().getSharedPreferences("emoji_recents", 0).edit().putString("recents", "res:" + R.drawable.dognose + "\n\ud83d\ude00\n").commit();
        bar(fragment).getChildAt(0).performClick();
        assertEquals(1, grid(fragment).getAdapter().getCount());
    }

    @Test
    public void fromUnicodeTurnsCodesIntoTextAndKeepsText() {
        // fromUnicode accepts hex code points, space-separated for a sequence, or the emoji text
        // itself. Emojis built from code points carry resource id -1.
        assertEquals("\ud83d\ude00", Emoji.fromUnicode("1f600").getUnicode());
        assertEquals("\u26bd\ufe0f", Emoji.fromUnicode("26bd fe0f").getUnicode());
        assertEquals("\ud83d\ude00", Emoji.fromUnicode("\ud83d\ude00").getUnicode());
        assertEquals(-1, Emoji.fromUnicode("1f600").getResourceId());
    }
}
