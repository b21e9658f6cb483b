/*
 * Robolectric tests for the fruit-face screens. FaceDetectionActivity opens a photo and looks for
 * a face; on a photo without one it shows fallback markers sized from the screen, and Done cuts
 * the marked face into a fruit sticker that the category bar can replace. AddFruitFaceScreen takes
 * the photo plus face rectangles and fits the photo into a chosen fruit's face area. Every test
 * gets a fresh 400 × 300 photo from setUp. startDetection and startAddFruitFace are
 * package-visible statics so other test classes can reach these screens the same way, and saving
 * is checked through EditorsTest.assertSavedAndShared.
 */
package com.km.snappyphotostickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.km.snappyphotostickers.fruitface.AddFruitFaceScreen;
import com.km.snappyphotostickers.fruitface.FaceDetectionActivity;
import com.km.snappyphotostickers.fruitface.FaceDetectionView;
import com.km.snappyphotostickers.fruitface.FruitFaceRects;
import com.km.snappyphotostickers.fruitface.FruitFaceView;
import com.km.snappyphotostickers.fruitface.sticker.BitmapSticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FruitFaceTest {

    private File photo;

    @Before
    public void setUp() throws Exception {
        photo = TestSupport.writePhoto("fruit.jpg", 400, 300);
    }

    /** FaceDetectionActivity as MainActivity starts it, once the face search has ended. */
    static FaceDetectionActivity startDetection(File photo) throws Exception {
        // Uses the same extras MainActivity sends: the photo path under "inputpath" and the
        // boolean "activity" flag.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceDetectionActivity.class)
                .putExtra("inputpath", photo.getAbsolutePath()).putExtra("activity", true);
        FaceDetectionActivity activity = Robolectric.buildActivity(FaceDetectionActivity.class, intent).setup().get();
        final FaceDetectionView view = (FaceDetectionView) activity.findViewById(R.id.sticker);
        // The face search runs in the background; a non-null marker list is the sign it has ended,
        // so callers can read the markers at once.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getListDrawRect() != null;
            }
        });
        return activity;
    }

    @Test
    public void doneCutsTheFaceIntoTheFruitAndSaves() throws Exception {
        FaceDetectionActivity activity = startDetection(photo);
        FaceDetectionView view = (FaceDetectionView) activity.findViewById(R.id.sticker);
        assertNotNull(view.getBitmap());
        // The generated photo holds no face, so the screen reports failure and falls back to its
        // default markers.
        assertEquals("Unable to detect face!", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.imageButtonActivityStickerCloseNotification).performClick();
        // The close button hides the information panel.
        assertEquals(View.GONE, activity.findViewById(R.id.relativeLayoutActivityStickerInfo).getVisibility());
        TestSupport.screenshot(activity, "fruit_markers");

        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        activity.findViewById(R.id.imageButtonDone).performClick();
        // After Done, the fruit category bar is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutCategory).getVisibility());
        BitmapSticker fruit = view.getImages().get(0);
        Bitmap cut = fruit.getBitmap();
        // the eye holes are see-through, the fruit around them is not
        int eyeX = view.getPointLeftEye().x - (int) fruit.getLeft(), eyeY = view.getPointLeftEye().y - (int) fruit.getTop();
        // Scales that offset from the sticker's on-screen size to the cut bitmap's pixel size (an
        // eye 30 px into a 150 px-wide sticker on a 300 px-wide bitmap lands at x 60), and the
        // unsigned shift by 24 extracts the alpha, which must be 0.
        assertEquals(0, cut.getPixel(eyeX * cut.getWidth() / (int) (fruit.getRight() - fruit.getLeft()),
                eyeY * cut.getHeight() / (int) (fruit.getBottom() - fruit.getTop())) >>> 24);
        TestSupport.screenshot(activity, "fruit_done");
        // placed again, the fitted fruit keeps its size
        float fruitWidth = fruit.getRight() - fruit.getLeft();
        fruit.initPosition(activity.getResources());
        // Placing the fruit again must keep its fitted width within 1 px rather than resetting it
        // to a default size.
        assertEquals(fruitWidth, fruit.getRight() - fruit.getLeft(), 1);

        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.containerCategory);
        // The bar holds twelve fruits; picking one replaces the current fruit instead of adding a
        // second sticker.
        assertEquals(12, bar.getChildCount());
        bar.getChildAt(4).performClick();
        assertEquals(1, view.getImages().size());
        assertNotEquals(fruit, view.getImages().get(0));

        File saved = EditorsTest.assertSavedAndShared(activity);
        // The saved image has the full photo bitmap's width, not the view's, so saving works at
        // photo resolution.
        assertEquals(view.getBitmap().getWidth(), BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void fallbackMarkersFollowTheScreenSize() throws Exception {
        FaceDetectionView view = (FaceDetectionView) startDetection(photo).findViewById(R.id.sticker);
        ArrayList<RectF> markers = view.getListDrawRect();
        assertEquals(new RectF(108, 156, 180, 228), markers.get(0));
        assertEquals(new RectF(180, 156, 252, 228), markers.get(1));
        assertEquals(new RectF(144, 228, 216, 300), markers.get(2));
    }

    @Test
    public void aWidePhotoAfterATallOneStartsAtTheLeftEdge() throws Exception {
        FaceDetectionView detection = (FaceDetectionView) startDetection(photo).findViewById(R.id.sticker);
        FruitFaceView fruit = (FruitFaceView) startAddFruitFace(photo).findViewById(R.id.sticker);
        Canvas canvas = new Canvas(Bitmap.createBitmap(fruit.getWidth(), fruit.getHeight(), Bitmap.Config.ARGB_8888));
        // A tall 100 × 1000 bitmap is followed by a wide 1000 × 100 one, with a draw after each,
        // so anything left from the tall layout would still be visible after the wide one.
        for (Bitmap bitmap : new Bitmap[]{Bitmap.createBitmap(100, 1000, Bitmap.Config.ARGB_8888), Bitmap.createBitmap(1000, 100, Bitmap.Config.ARGB_8888)}) {
            detection.setBitmapOrientation(bitmap);
            detection.draw(canvas);
            fruit.setBitmapOrientation(bitmap);
            fruit.draw(canvas);
        }
        // A wide image fills the width, so its left edge must be back at 0 instead of keeping the
        // tall image's horizontal offset.
        assertEquals(0, detection.imageRect.left, 0);
        assertEquals(0, fruit.imageRect.left, 0);
    }

    /** AddFruitFaceScreen with the photo and three face rects. */
    static AddFruitFaceScreen startAddFruitFace(File photo) {
        ArrayList<Rect> rects = new ArrayList<Rect>();
        rects.add(new Rect(100, 100, 140, 120));
        rects.add(new Rect(180, 100, 220, 120));
        rects.add(new Rect(60, 60, 260, 300));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddFruitFaceScreen.class)
                .putExtra("inputpath", photo.getAbsolutePath()).putExtra("array", rects);
        return Robolectric.buildActivity(AddFruitFaceScreen.class, intent).setup().get();
    }

    @Test
    public void addFruitFacePlacesThePhotoInTheFruitsFaceArea() throws Exception {
        AddFruitFaceScreen activity = startAddFruitFace(photo);
        FruitFaceView view = (FruitFaceView) activity.findViewById(R.id.sticker);
        // A non-null border background shows the fruit overlay was loaded on start.
        assertNotNull(view.getBorderBg());
        TestSupport.screenshot(activity, "add_fruit_overlay");

        ((ViewGroup) activity.findViewById(R.id.containerCategory)).getChildAt(2).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonDone).getVisibility());
        BitmapSticker face = view.getImages().get(0);
        // The face area is read as centre x, centre y, width, height, so the next line turns it
        // into edges; for example {200, 150, 100, 80} becomes left 150, top 110, right 250, bottom
        // 190.
        float[] area = FruitFaceRects.getFaceRect(R.drawable.fruit_3);
        Rect mapped = activity.mapToBitmapRect(new android.graphics.Point(view.getWidth(), view.getHeight()),
                new RectF(area[0] - area[2] / 2, area[1] - area[3] / 2, area[0] + area[2] / 2, area[1] + area[3] / 2));
        // The photo sticker must be centred on that area, as mapped to the view's size, within 1
        // px on each axis.
        assertEquals(mapped.centerX(), face.getCenterX(), 1);
        assertEquals(mapped.centerY(), face.getCenterY(), 1);
        TestSupport.screenshot(activity, "add_fruit_face");
        EditorsTest.assertSavedAndShared(activity);
    }
}
