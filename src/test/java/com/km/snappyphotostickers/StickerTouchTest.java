/*
 * Drives the touch handling of each sticker view with synthetic gestures from TestSupport and
 * checks where the items end up. Each test starts an editor on a fresh photo, adds or finds one
 * item, then drags, pinches, taps or long-presses it. Item positions are read back through
 * getCenterX and getCenterY, and private fields are reached by reflection where no getter exists.
 * Positions are compared within half a pixel, because the drag steps divide the move into float
 * quarters.
 */
package com.km.snappyphotostickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.km.snappyphotostickers.emoji.StickerActivity;
import com.km.snappyphotostickers.emoji.data.Emoji;
import com.km.snappyphotostickers.fruitface.AddFruitFaceScreen;
import com.km.snappyphotostickers.fruitface.FaceDetectionActivity;
import com.km.snappyphotostickers.fruitface.FaceDetectionView;
import com.km.snappyphotostickers.fruitface.FruitFaceView;
import com.km.snappyphotostickers.fruitface.sticker.BitmapSticker;
import com.km.snappyphotostickers.sticker.FilterItem;
import com.km.snappyphotostickers.sticker.TextItem;
import com.km.snappyphotostickers.stickers.DressChangeActivity;
import com.km.snappyphotostickers.stickers.StickerRenderer;
import com.km.snappyphotostickers.stickers.TextActivity;
import com.km.snappyphotostickers.stickers.view.StickerView;
import com.km.snappyphotostickers.stickers.view.StickerViewText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class StickerTouchTest {

    /**
     * Rewritten before every test by setUp, so no test depends on a photo left behind by another.
     */
    private File photo;

    @Before
    public void setUp() throws Exception {
        photo = TestSupport.writePhoto("touch.jpg", 400, 300);
    }


    private static BitmapSticker addFunnyFace(DressChangeActivity activity) {
        // Child 0 of the pager is taken as the first page's grid, so this helper depends on that
        // page having been created by the time the activity is set up.
        GridView grid = (GridView) ((ViewGroup) activity.findViewById(R.id.pager)).getChildAt(0);
        // Clicking position 0 with a null view adds the first sticker on the page.
        grid.performItemClick(null, 0, 0);
        ArrayList<Object> stickers = ((StickerView) activity.findViewById(R.id.stickerView)).getImages();
        // The new sticker is taken as the last element of getImages, which relies on the view
        // appending added stickers at the end.
        return (BitmapSticker) stickers.get(stickers.size() - 1);
    }

    @Test
    public void dressChangeStickersDragPinchAndTurn() {
        DressChangeActivity activity = TestSupport.start(DressChangeActivity.class, "imguri", photo);
        StickerView view = (StickerView) activity.findViewById(R.id.stickerView);
        BitmapSticker sticker = addFunnyFace(activity);
        float x = sticker.getCenterX(), y = sticker.getCenterY();
        // A one-finger drag starting on the sticker's centre must move that centre by exactly the
        // finger's offset, here 30 right and 20 down.
        TestSupport.drag(view, x, y, x + 30, y + 20);
        assertEquals(x + 30, sticker.getCenterX(), 0.5);
        assertEquals(y + 20, sticker.getCenterY(), 0.5);

        float width = sticker.getRight() - sticker.getLeft();
        // The pinch is centred on the sticker's new centre; span 60 growing to 90 must widen the
        // sticker by the same factor 1.5, within 2 pixels, and its rotation must end at the 0.5
        // passed as the turn angle.
        TestSupport.pinch(view, x + 30, y + 20, 60, 1.5f, 0.5f);
        assertEquals(width * 1.5f, sticker.getRight() - sticker.getLeft(), 2);
        assertEquals(0.5f, sticker.getRotation(), 0.01);

        // An emoji selected on this screen becomes a second item that is appended after the funny
        // face and is handled by the same touch code.
        activity.onEmojiSelected(Emoji.of("\ud83d\ude00"));
        ArrayList<Object> stickers = view.getImages();
        StickerRenderer text = (StickerRenderer) stickers.get(stickers.size() - 1);
        float tx = text.getCenterX(), ty = text.getCenterY();
        // The drag starts 50 pixels right of and below the emoji's centre, so the whole item must
        // still be grabbed off-centre; it moves by the finger's offset, 10 − 50 = −40 across and
        // 60 − 50 = +10 down.
        TestSupport.drag(view, tx + 50, ty + 50, tx + 10, ty + 60);
        assertEquals(tx - 40, text.getCenterX(), 0.5);
        assertEquals(ty + 10, text.getCenterY(), 0.5);
    }

    @Test
    public void aMovePastTheScreenMarginIsRefused() {
        DressChangeActivity activity = TestSupport.start(DressChangeActivity.class, "imguri", photo);
        StickerView view = (StickerView) activity.findViewById(R.id.stickerView);
        BitmapSticker sticker = addFunnyFace(activity);
        float x = sticker.getCenterX(), y = sticker.getCenterY();
        // The four move steps of −125 pixels each take the centre far past the left edge of the
        // 400-pixel-wide photo.
        TestSupport.drag(view, x, y, x - 500, y);
        // The sticker ends exactly where it began, so the test expects the move to be refused, not
        // clamped to the edge.
        assertEquals(x, sticker.getCenterX(), 0.01);
        assertEquals(y, sticker.getCenterY(), 0.01);
    }

    @Test
    public void aLongPressAsksOnceAndYesDeletes() {
        DressChangeActivity activity = TestSupport.start(DressChangeActivity.class, "imguri", photo);
        StickerView view = (StickerView) activity.findViewById(R.id.stickerView);
        BitmapSticker sticker = addFunnyFace(activity);
        // Only ACTION_DOWN is sent here; the finger stays down while the main looper's clock
        // advances, which is what makes it a long press.
        TestSupport.touch(view, MotionEvent.ACTION_DOWN, sticker.getCenterX(), sticker.getCenterY());
        // Advancing the main looper by 700 ms fires the long-press callback that posts the delete
        // question.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Holding for another 700 ms and then lifting must not raise a second dialog:
        // getShownDialogs still counts exactly one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        TestSupport.touch(view, MotionEvent.ACTION_UP, sticker.getCenterX(), sticker.getCenterY());
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any work posted by the positive button before the list is checked; the list
        // ends empty because the funny face was its only item.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.getImages().isEmpty());
    }

    @Test
    public void aTapIsNotADragAndADragIsNotATap() {
        StickerActivity activity = TestSupport.start(StickerActivity.class, "url", photo);
        // This StickerView comes from the emoji package and is a different class from the one in
        // the stickers package used above, hence the full name.
        final com.km.snappyphotostickers.emoji.StickerView view = (com.km.snappyphotostickers.emoji.StickerView) activity.findViewById(R.id.sticker);
        activity.onEmojiSelected(Emoji.of("\ud83d\ude00"));
        StickerRenderer sticker = (StickerRenderer) view.getImages().get(0);
        float x = sticker.getCenterX(), y = sticker.getCenterY();
        // A drag moves the emoji by 40 pixels but must leave it unselected.
        TestSupport.drag(view, x, y, x + 40, y);
        assertFalse(sticker.isSelected());
        assertEquals(x + 40, sticker.getCenterX(), 0.5);

        // A tap at the emoji's new centre selects it without moving it.
        TestSupport.tap(view, x + 40, y);
        assertTrue(sticker.isSelected());
        assertEquals(x + 40, sticker.getCenterX(), 0.5);
        // A tap at (5, 5), away from the emoji, clears the selection.
        TestSupport.tap(view, 5, 5);
        assertFalse(sticker.isSelected());
    }

    @Test
    public void emojiStickerIsSelectedByATapAndDeletedFromItsIcon() throws Exception {
        StickerActivity activity = TestSupport.start(StickerActivity.class, "url", photo);
        com.km.snappyphotostickers.emoji.StickerView view = (com.km.snappyphotostickers.emoji.StickerView) activity.findViewById(R.id.sticker);
        activity.onEmojiSelected(Emoji.of("\ud83d\ude00"));
        StickerRenderer sticker = (StickerRenderer) view.getImages().get(0);
        TestSupport.tap(view, sticker.getCenterX(), sticker.getCenterY());
        assertTrue(sticker.isSelected());
        // The returned bitmap is not used; only the call itself is needed here.
        view.getTextureBitmap();
        TestSupport.screenshot(activity, "emoji_selected");

        // The delete icon's bounds are in the private field rightHandleBounds, read by reflection,
        // and the tap lands on its centre.
        android.graphics.RectF icon = ReflectionHelpers.getField(sticker, "rightHandleBounds");
        TestSupport.tap(view, icon.centerX(), icon.centerY());
        // This screen asks through the support-library AlertDialog, unlike the platform dialog
        // used by DressChangeActivity above.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(view.hasStickers());
    }

    @Test
    public void textItemMovesOnTheTextActivityPhoto() {
        TextActivity activity = TestSupport.start(TextActivity.class, "imguri", photo);
        StickerViewText view = (StickerViewText) activity.findViewById(R.id.stickerView);
        activity.onClickAddText(null);
        ((android.widget.EditText) activity.findViewById(R.id.edittext_input_text)).setText("Hi");
        activity.onClickDoneText(null);
        // The returned bitmap is discarded; only the call itself is needed here.
        view.getFinalBitmapForSave();
        Object textManager = ReflectionHelpers.getField(view, "textManager");
        // The text items live in a private list inside a private textManager, so both are reached
        // by reflection and the first entry is the item just added.
        TextItem item = ((ArrayList<TextItem>) ReflectionHelpers.getField(textManager, "items")).get(0);
        float x = item.getCenterX(), y = item.getCenterY();
        TestSupport.drag(view, x, y, x - 30, y + 40);
        assertEquals(x - 30, item.getCenterX(), 0.5);
        assertEquals(y + 40, item.getCenterY(), 0.5);
    }

    @Test
    public void geoStickerMoves() {
        GeoFilterActivity activity = TestSupport.start(GeoFilterActivity.class, "imguri", photo);
        GeoFilterView view = (GeoFilterView) activity.findViewById(R.id.geoFilterView);
        // No item is added here: the geo filter view is expected to hold a FilterItem at index 0
        // as soon as the activity has started.
        FilterItem item = (FilterItem) view.getImages().get(0);
        float x = item.getCenterX(), y = item.getCenterY();
        TestSupport.drag(view, x, y, x + 20, y - 50);
        assertEquals(x + 20, item.getCenterX(), 0.5);
        assertEquals(y - 50, item.getCenterY(), 0.5);
    }

    @Test
    public void fruitFaceMarkersAndFruitMove() throws Exception {
        FaceDetectionActivity activity = FruitFaceTest.startDetection(photo);
        FaceDetectionView view = (FaceDetectionView) activity.findViewById(R.id.sticker);
        // Index 2 of the marker rectangles is the one this test names the mouth; dragging from its
        // centre must move the rectangle itself by 15 across.
        android.graphics.RectF mouth = view.getListDrawRect().get(2);
        float mx = mouth.centerX(), my = mouth.centerY();
        TestSupport.drag(view, mx, my, mx + 15, my + 10);
        assertEquals(mx + 15, view.getListDrawRect().get(2).centerX(), 0.5);

        // The view is drawn once onto a bitmap of its own size before Done is pressed.
        view.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        activity.findViewById(R.id.imageButtonDone).performClick();
        // After Done the first image in the view is the fruit sticker, and it must follow a drag
        // just as the markers did.
        BitmapSticker fruit = view.getImages().get(0);
        float x = fruit.getCenterX(), y = fruit.getCenterY();
        TestSupport.drag(view, x, y, x + 12, y + 12);
        assertEquals(x + 12, fruit.getCenterX(), 0.5);
    }

    @Test
    public void addFruitFaceStickerMoves() {
        AddFruitFaceScreen activity = FruitFaceTest.startAddFruitFace(photo);
        FruitFaceView view = (FruitFaceView) activity.findViewById(R.id.sticker);
        ((ViewGroup) activity.findViewById(R.id.containerCategory)).getChildAt(2).performClick();
        BitmapSticker face = view.getImages().get(0);
        float x = face.getCenterX(), y = face.getCenterY();
        TestSupport.drag(view, x, y, x - 10, y + 25);
        assertEquals(x - 10, face.getCenterX(), 0.5);
        assertEquals(y + 25, face.getCenterY(), 0.5);
    }
}
