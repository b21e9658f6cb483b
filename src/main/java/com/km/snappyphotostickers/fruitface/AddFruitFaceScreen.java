/*
 * Lets the user place a photo into a chosen fruit image. onCreate reads a photo path and face
 * rectangles from the launching intent, sets the EXIF-rotated photo as faceView's background and
 * the first fruit as its overlay, and builds one button per fruit. Tapping a button sets that
 * fruit on faceView and calls updateFaceBitmap, which adds the photo as a sticker cropped to the
 * fruit's face area mapped into view coordinates. Saving runs renderResult, which redraws each
 * sticker onto a copy of faceView's bitmap, and SaveImageTask then calls back onImageSaved to open
 * SharingActivity.
 */
package com.km.snappyphotostickers.fruitface;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dexati.adclient.AdManager;
import com.km.snappyphotostickers.R;
import com.km.snappyphotostickers.SharingActivity;
import com.km.snappyphotostickers.callback.ActivityResultCallback;
import com.km.snappyphotostickers.fruitface.sticker.BitmapSticker;
import com.km.snappyphotostickers.fruitface.sticker.TouchDispatcher;
import com.km.snappyphotostickers.util.BitmapLoader;
import com.km.snappyphotostickers.util.SaveImageTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddFruitFaceScreen extends AppCompatActivity implements
        View.OnClickListener, ActivityResultCallback,
        FruitFaceView.OnTapListener, FruitFaceView.OnButtonClickListener {

    private LinearLayout categoryContainer;
    private RelativeLayout categoryLayout;
    private Point screenSize;
    private ImageButton doneButton;
    private FruitFaceView faceView;
    private String inputPath;
    /**
     * Lists the fruit choices in button order; a button's id minus 1000 indexes this array, so
     * reordering it changes which fruit each button picks.
     */
    private int[] fruitDrawables = {R.drawable.fruit_1, R.drawable.fruit_2, R.drawable.fruit_3,
            R.drawable.fruit_4, R.drawable.fruit_5, R.drawable.fruit_6, R.drawable.fruit_7,
            R.drawable.fruit_8, R.drawable.fruit_9, R.drawable.fruit_10, R.drawable.fruit_11
            , R.drawable.fruit_12};

    /**
     * Holds the face rectangles from the intent's "array" extra; onCreate passes entries 0 and 2
     * to setOverlay.
     */
    private ArrayList<Rect> faceRects;

    /**
     * Both displaySize and screenSize come from the same Display; displaySize sizes the first
     * photo load, and screenSize sizes later loads and all coordinate mapping.
     */
    private Point displaySize;
    private Toolbar toolbar;
    /**
     * Stores a drawable id, not an index, and updateFaceBitmap uses it to look up the face
     * rectangle; it starts at the first fruit.
     */
    private int selectedFruit;


    boolean ready = true;
    ProgressDialog progressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);

        setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.title_time_frames) + "</font>"));

        faceView = (FruitFaceView) findViewById(R.id.sticker);
        faceView.setOnTapListener(this);
        faceView.setOnButtonClickListener(this);

        selectedFruit = fruitDrawables[0];

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        displaySize = getScreenSize(display);
        decodeFruit(selectedFruit, true);

        categoryLayout = (RelativeLayout) findViewById(R.id.layoutCategory);
        categoryContainer = (LinearLayout) findViewById(R.id.containerCategory);

        doneButton = (ImageButton) findViewById(R.id.buttonDone);
        doneButton.setVisibility(View.GONE);

        screenSize = getScreenSize(display);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.text_please_wait));
        progressDialog.setMessage(getString(R.string.text_creating_collage));

        // The launching intent must carry "inputpath" and an "array" of at least three Rects.
        // Without them inputPath and faceRects stay null, and loadBitmap and faceRects.get below
        // receive or dereference null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getString("inputpath") != null) {
                this.inputPath = extras.getString("inputpath");
                faceRects = (ArrayList<Rect>) getIntent()
                        .getSerializableExtra("array");
            }
        }

        FaceImageLoader faceImageLoader = new FaceImageLoader(this, this.displaySize.x, this.displaySize.y);

        // The photo is loaded with the display dimensions, then rotated by its EXIF orientation so
        // it appears upright as faceView's background.
        Bitmap bitmapImage = faceImageLoader.loadBitmap(this.inputPath, true);
        Bitmap faceImageBm = BitmapLoader.rotateByExif(bitmapImage, this.inputPath);


        Bitmap fruitCatImg = decodeFruit(R.drawable.fruit_1, true);

        // The overlay uses the first and third intent rectangles; the second is not passed here.
        faceView.setOverlay(fruitCatImg, faceRects.get(0), faceRects.get(2));

        faceView.setBackgroundBg(faceImageBm);

        faceView.invalidate();


        addCategoryButtons();

        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_dress_change_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save copies the canvas with its stickers and hands it to SaveImageTask, which reports
        // back through onImageSaved; home closes the screen. Both paths return false.
        int id = item.getItemId();

        if (id == R.id.action_save) {
            faceView.getBitmap();
            Bitmap result = renderResult();

            new SaveImageTask(this, result, this).execute();

            if (AdManager.isAdAvailable(getApplication())) {
                AdManager.showAd();
            }
        } else if (id == android.R.id.home) {
            finish();
        }

        return false;
    }


    /**
     * On old platform levels Display.getSize does not exist and calling it throws
     * NoSuchMethodError, so the catch falls back to the deprecated getWidth and getHeight.
     */
    @Deprecated
    @SuppressLint("NewApi")
    private static Point getScreenSize(Display display) {
        Point screenSize = new Point();
        try {
            display.getSize(screenSize);
        } catch (NoSuchMethodError ignore) {
            screenSize.x = display.getWidth();
            screenSize.y = display.getHeight();
        }
        return screenSize;
    }


    /**
     * Rebuilds the composition for selectedFruit: faceView is laid out to screenSize and emptied,
     * the photo at urlOfImage is added as a sticker, and applyCrop trims it to the fruit's face
     * area. The clicked fruit must already be set on faceView, because the pixel sample and the
     * rectangle mapping both read faceView.getBitmap().
     */
    private void updateFaceBitmap(String urlOfImage) {

        /*
         * @ reset
         */
        faceView.layoutImage(screenSize);
        faceView.clearImages();

        float faceW, faceH, xCenter, yCenter;
        // getFaceRect yields center x, center y, width and height, treated below as fruit-bitmap
        // pixels; center (300, 400) with size 200 by 240 gives left 200, top 280, right 400,
        // bottom 520.
        float[] values = FruitFaceRects.getFaceRect(selectedFruit);

        xCenter = values[0];
        yCenter = values[1];
        faceW = values[2];
        faceH = values[3];

        RectF faceRect = new RectF(xCenter - faceW / 2, yCenter - faceH / 2, xCenter + faceW / 2, yCenter + faceH / 2);


        FaceImageLoader faceImageLoader = new FaceImageLoader(this, this.screenSize.x, this.screenSize.y);
        Bitmap faceRemovedImg = faceImageLoader.loadBitmap(urlOfImage, true);

        Rect tempRect = null;

        if (faceRects != null) {
            tempRect = faceRects.get(0);
            tempRect = faceRects.get(1);
            tempRect = faceRects.get(2);
        }

        Rect mapFaceRect = mapToBitmapRect(screenSize, faceRect);

        Bitmap original = faceView.getBitmap();

        // get pixel color from the center point of the face rect
        int pixel = original.getPixel((int)faceRect.centerX(),
                (int)faceRect.centerY());

        int redValue = Color.red(pixel);
        int blueValue = Color.blue(pixel);
        int greenValue = Color.green(pixel);

        Color.argb(Color.alpha(pixel), redValue, greenValue, blueValue);

        // Converts each 0 to 255 channel to a truncated percentage; a red of 200 gives 78.
        int redPercent = (int) (redValue * 1.0F / 255.0F * 100.0f);
        int greenPercent = (int) (greenValue * 1.0F / 255.0F * 100.0f);
        int bluePercent = (int) (blueValue * 1.0F / 255.0F * 100.0f);

        // half-transparent version of the sampled color
        int newPixel = Color.argb(127,redValue,greenValue,blueValue);

        blendBitmaps(original, original, 76, 255);

        Resources r = getResources();
        BitmapSticker fruitCatSticker = new BitmapSticker(faceRemovedImg, r);

        faceView.addImage(fruitCatSticker);

        // applyCrop receives the face rectangle in view coordinates, since mapToBitmapRect has
        // scaled it and added the image's on-screen offset.
        faceView.applyCrop(getBaseContext(), mapFaceRect);

        faceView.invalidate();

        doneButton.setVisibility(View.VISIBLE);
    }

    /**
     * Returns a new ARGB_8888 bitmap the size of bm2, with bm2 drawn at alpha1 and bm1 then drawn
     * over it at alpha2, both from the top-left corner; an alpha of 76 out of 255 is about 30
     * percent opacity.
     */
    Bitmap blendBitmaps(Bitmap bm1, Bitmap bm2, int alpha1, int alpha2) {
        Paint paint = new Paint();
        paint.setAlpha(alpha1);
        Bitmap bm = Bitmap.createBitmap(bm2.getWidth(), bm2.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        canvas.drawBitmap(bm2, 0, 0, paint);
        paint.setAlpha(alpha2);
        canvas.drawBitmap(bm1, 0, 0, paint);
        return bm;
    }


    /**
     * Every click routed here falls to the default case and returns without effect; the fruit
     * buttons use their own listeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                return;
        }
    }



    /**
     * Redraws faceView's stickers onto a mutable copy of its bitmap, converting each sticker from
     * view pixels to bitmap pixels, so the output has the bitmap's size rather than the screen's.
     */
    public Bitmap renderResult() {

        Bitmap resultBitmap = faceView.getBitmap().copy(Bitmap.Config.ARGB_8888,
                true);
        List<BitmapSticker> stickerImages = faceView
                .getImages();

        Canvas canvas = new Canvas(resultBitmap);
        float scaleValue = 0.0f;

        float displayW = this.screenSize.x;
        float displayH = this.screenSize.y;

        float bitmapHeight = resultBitmap.getHeight();
        float bitmapWidth = resultBitmap.getWidth();

        float heightDifference = bitmapHeight / displayH;
        float widthDifference = bitmapWidth / displayW;

        scaleValue = heightDifference;

        int bgH = resultBitmap.getHeight();
        int bgW = resultBitmap.getWidth();

        // Gives the on-screen height and width of the image, assuming margins of imageRect.top and
        // imageRect.left on both sides; bitmap size divided by these gives bitmap pixels per view
        // pixel. For a bitmap 2000 wide, displayW 1080 and imageRect.left 40, bh is 1000 and
        // bgScaleX is 2.0.
        int bv = (int) (displayH - 2 * faceView.imageRect.top);
        int bh = (int) (displayW - 2 * faceView.imageRect.left);

        float bgScaleY = bgH * 1.0f / (bv) * 1.0f;
        float bgScaleX = bgW * 1.0f / (bh) * 1.0f;

        RectF mRectF;

        for (BitmapSticker sticker : stickerImages) {

            scaleValue = 0.0f;

            Paint paint;
            paint = sticker.getPaint();
            paint.setAlpha(sticker.getAlpha());

            Bitmap bitmap = sticker.getBitmap();

            float rotation = sticker.getRotation();

            // Takes each sticker edge relative to the image's on-screen top-left, then scales it;
            // in the example above, a sticker left of 140 gives lSide 100 and lFinal 200.
            float lSide = sticker.getLeft() - faceView.imageRect.left;
            float rSide = sticker.getRight() - faceView.imageRect.left;
            float bSide = sticker.getBottom() - faceView.imageRect.top;
            float tSide = sticker.getTop() - faceView.imageRect.top;

            float lFinal = lSide * bgScaleX;
            float rFinal = rSide * bgScaleX;
            float tFinal = tSide * bgScaleY;
            float bFinal = bSide * bgScaleY;

            mRectF = new RectF(lFinal, tFinal, rFinal, bFinal);

            // save and restore keep each sticker's rotation from carrying over to the next.
            canvas.save();

            float posX = lFinal + rFinal;
            float posY = tFinal + bFinal;

            float centerX = (posX / 2);
            float centerY = (posY / 2);

            // Rotates about the mapped rectangle's center; getRotation is in radians and is
            // converted to the degrees that Canvas.rotate expects.
            canvas.translate(centerX, centerY);
            canvas.rotate(rotation * 180 / (float) Math.PI);
            canvas.translate(-centerX, -centerY);

            canvas.drawBitmap(bitmap, null, mRectF, paint);
            canvas.restore();

        }

        return resultBitmap;

    }


    /**
     * Inflates one item per fruit into categoryContainer, with id 1000 plus its index and the
     * fruit drawable as icon background.
     */
    private void addCategoryButtons() {

        categoryLayout.setVisibility(View.VISIBLE);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < fruitDrawables.length; i++) {

            RelativeLayout item = (RelativeLayout) inflater.inflate(
                    R.layout.layout_category, null);
            item.setId(1000 + i);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recovers the fruit index from the id set above; only valid for those ids.
                    int id = fruitDrawables[v.getId() - 1000];
                    // Sets the new fruit on faceView before updateFaceBitmap, which reads
                    // faceView.getBitmap() for its color sample and rectangle mapping.
                    selectedFruit = id;
                    Bitmap fruitCatImg = decodeFruit(id, false);
                    faceView.setBitmapOrientation(fruitCatImg);
                    faceView.invalidate();
                    updateFaceBitmap(inputPath);
                }
            });

            ImageView categoryIcon = (ImageView) item
                    .findViewById(R.id.imageViewCategoryIcon);
            categoryIcon
                    .setBackgroundResource(fruitDrawables[i]);
            categoryContainer.addView(item);
        }
    }



    /**
     * Decodes a drawable as RGB_565 with dithering. The flag is copied straight into inScaled, so
     * true lets BitmapFactory scale to the screen density and false keeps the resource's pixel
     * size. Any exception is logged and null is returned.
     */
    private Bitmap decodeFruit(int id, boolean disablePreScale) {
        Bitmap bitmap = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            if (disablePreScale)
                options.inScaled = true;
            else
                options.inScaled = false;
            bitmap = BitmapFactory.decodeResource(getResources(), id, options);
        } catch (Exception e) {
            Log.v("ERROR", e.toString());
        }

        return bitmap;
    }

    /**
     * Reverses the mapping in renderResult: it scales bitmap coordinates by view pixels per bitmap
     * pixel and adds the image's on-screen offset. With a bitmap 2000 wide, bh 1000 and
     * imageRect.left 40, bgScaleX is 0.5 and a left of 400 maps to 240; the int casts truncate.
     */
    public Rect mapToBitmapRect(Point size, RectF faceRect) {
        Rect mappedRect = new Rect();
        Bitmap original = faceView.getBitmap();

        float displayW = size.x;
        float displayH = size.y;

        int bgH = original.getHeight();
        int bgW = original.getWidth();

        int bv = (int) (displayH - 2 * faceView.imageRect.top);
        int bh = (int) (displayW - 2 * faceView.imageRect.left);

        float bgScaleY = bv * 1.0f / bgH * 1.0f;
        float bgScaleX = bh * 1.0f / bgW * 1.0f;

        float lSide = faceRect.left;
        float rSide = faceRect.right;
        float tSide = faceRect.top;
        float bSide = faceRect.bottom;

        float lFinal = lSide * bgScaleX + faceView.imageRect.left;
        float rFinal = rSide * bgScaleX + faceView.imageRect.left;
        float tFinal = tSide * bgScaleY + faceView.imageRect.top;
        float bFinal = bSide * bgScaleY + faceView.imageRect.top;

        mappedRect.set((int) lFinal, (int) tFinal, (int) rFinal, (int) bFinal);
        return mappedRect;
    }


    @Override
    public void onTap(Object obj, TouchDispatcher.TouchState touchState) {
    }


    /**
     * Shows an ad when one is available, then runs the normal back handling, which finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {

        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd();
        }

        super.onBackPressed();
    }

    @Override
    public void onImageSaved(File imageFile) {
        // Start sharing Activity
        Intent intent = new Intent(AddFruitFaceScreen.this,
                SharingActivity.class);
        intent.putExtra("imageUrl", imageFile.getPath());
        startActivity(intent);
    }


}
