/*
 * Shows the loaded image in a GeoFilterView with a single sticker overlaid near the bottom of the
 * area the image fills, lets the user swap the sticker from an icon strip, and saves the combined
 * picture before opening the sharing screen. Loading waits for the view's first layout so the
 * image can be scaled to the view's size. updateFilterImage then computes filterRect, which
 * onItemSelected reuses for every later sticker. Both bitmaps are recycled when the activity is
 * destroyed.
 */
package com.km.snappyphotostickers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.km.snappyphotostickers.callback.ItemCallback;
import com.km.snappyphotostickers.callback.ActivityResultCallback;
import com.km.snappyphotostickers.sticker.FilterItem;
import com.km.snappyphotostickers.util.BitmapLoader;
import com.km.snappyphotostickers.util.FilterPanelBuilder;
import com.km.snappyphotostickers.util.GeoFilterIcons;
import com.km.snappyphotostickers.util.SaveImageTask;

import java.io.File;

/**
 * Lets the user place a geo filter over the image.
 */
public class GeoFilterActivity extends AppCompatActivity implements ActivityResultCallback, ItemCallback {

    private HorizontalScrollView filtersScroll;
    private Toolbar toolbar;

    private Bitmap stickerBitmap;
    private Bitmap originalBitmap;
    /**
     * The area inside the view that the image fills after fitting its aspect ratio;
     * updateFilterImage sets it and onItemSelected relies on it.
     */
    private RectF filterRect;

    private GeoFilterView filterView;
    private String imageUri;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geo_filter);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.geo_filters) + "</font>"));

        intent = getIntent();
        setupViews();
    }

    private void setupViews() {
        filtersScroll = (HorizontalScrollView) findViewById(R.id.horizontal_scrl_for_filters);
        filterView = (GeoFilterView) findViewById(R.id.geoFilterView);

        // Runs after layout, when the view has a real width and height to scale to; the listener
        // removes itself so loading happens only once.
        filterView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        filterView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        if (intent != null) {
                            imageUri = intent.getStringExtra("imguri");

                            try {
                                originalBitmap = BitmapLoader.loadScaled(GeoFilterActivity.this, filterView.getWidth(), filterView.getHeight(), true, null, imageUri);

                                // The first icon is the initial sticker.
                                stickerBitmap = BitmapFactory.decodeResource(getResources(), GeoFilterIcons.ICONS[0]);

                                if (originalBitmap != null && stickerBitmap != null) {
                                    updateFilterImage();
                                }
                            } catch (OutOfMemoryError e) {
                                if (originalBitmap != null) {
                                    originalBitmap.recycle();
                                    originalBitmap = null;
                                    System.gc();
                                }
                                Toast.makeText(GeoFilterActivity.this, getString(R.string.loading_fail_message), Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                });

        setupFilterPanel();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
// Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_dress_change_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save) {
            Bitmap mainBitmap = filterView.getFinalBitmapForSave();
            new SaveImageTask(GeoFilterActivity.this, mainBitmap, this).execute();
        } else if (id == android.R.id.home) {
            finish();
        }
        return false;
    }

    final private void setupFilterPanel() {
        filtersScroll.setVisibility(View.VISIBLE);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout_filters);
        // Passes this activity as the ItemCallback, so icon selections arrive in onItemSelected.
        FilterPanelBuilder.populate(this, linearLayout, GeoFilterIcons.ICONS, this);
    }

    @Override
    public void onItemSelected(int drawableId) {
        // Reads filterRect set by updateFilterImage, so nothing happens until the image has loaded.
        // The new sticker replaces the current one through setSingleItem and is sized and placed
        // like the initial one.
        stickerBitmap = BitmapFactory.decodeResource(getResources(), drawableId);
        if (stickerBitmap != null && filterRect != null) {
            int w = (int) filterRect.width();
            int h = stickerBitmap.getHeight();
            stickerBitmap = Bitmap.createScaledBitmap(stickerBitmap, (int) (w * 0.8f), h, true);
            FilterItem item = new FilterItem(stickerBitmap, getResources());
            filterView.setSingleItem(item);
            int[] position = new int[]{(filterView.getWidth() - stickerBitmap.getWidth()) / 2, (int) (filterRect.bottom - stickerBitmap.getHeight()) - 30};
            filterView.applyFilter(GeoFilterActivity.this, true, position);
            filterView.invalidate();
        }
    }

    public void updateFilterImage() {
        if (originalBitmap != null) {
            // Fits the image into the view: fittedHeight starts as the height the image would have
            // at full view width. Example: a 1000x500 image (ratio 2) in a 1080x1600 view gives
            // fittedHeight 540, fittedWidth 1080 and top (1600 - 540) / 2 = 530, so filterRect is
            // (0, 530, 1080, 1070).
            float insideRatio = (float) originalBitmap.getWidth() / originalBitmap.getHeight();
            float fittedHeight = filterView.getWidth() / insideRatio;
            float fittedWidth = filterView.getWidth();

            RectF imgRect = new RectF();
            imgRect.top = (filterView.getHeight() - fittedHeight) / 2;
            imgRect.bottom = (filterView.getHeight() - fittedHeight) / 2;

            // Too tall at full width, so the image is fitted to the view height and centered
            // across. A 500x1000 image (ratio 0.5) in the same view gives 2160 > 1600, so
            // fittedHeight 1600, fittedWidth 800, left 140, and filterRect (140, 0, 940, 1600).
            if (fittedHeight > filterView.getHeight() * 1f) {
                fittedHeight = filterView.getHeight();
                fittedWidth = insideRatio * filterView.getHeight();
                imgRect.left = (filterView.getWidth() - fittedWidth) / 2;
                imgRect.right = (filterView.getWidth() - fittedWidth) / 2;
                imgRect.top = 0;
                imgRect.bottom = 0;
            }
            // Only left and top of imgRect are used; the right and bottom edges come from adding
            // the fitted sizes.
            filterRect = new RectF((int) imgRect.left, (int) imgRect.top, (int) (fittedWidth + imgRect.left), (int) (fittedHeight + imgRect.top));

            int w = (int) filterRect.width();
            int h = stickerBitmap.getHeight();
            // The sticker is stretched to 80 percent of the image width but keeps its own height;
            // for a 1080-wide rect that is 864 px.
            stickerBitmap = Bitmap.createScaledBitmap(stickerBitmap, (int) (w * 0.8f), h, true);
            FilterItem item = new FilterItem(stickerBitmap, getResources());
            filterView.setSingleItem(item);
            // The sticker is centered horizontally in the view and lifted 30 px above the image's
            // bottom edge; an 864-wide sticker in a 1080 view starts at x = 108.
            int[] position = new int[]{(filterView.getWidth() - stickerBitmap.getWidth()) / 2, (int) (filterRect.bottom - stickerBitmap.getHeight()) - 30};
            filterView.applyFilter(GeoFilterActivity.this, true, position);

            filterView.setBitmap(originalBitmap);
            filterView.invalidate();
        }
    }

    @Override
    public void onImageSaved(File imageFile) {

        // Opens the sharing screen with the saved file's path under the "imageUrl" extra.
        Intent intent = new Intent(GeoFilterActivity.this, SharingActivity.class);
        intent.putExtra("imageUrl", imageFile.getPath());
        startActivity(intent);


    }

    @Override
    protected void onDestroy() {

        // Recycles and nulls both bitmaps before the superclass teardown.
        if (stickerBitmap != null) {
            stickerBitmap.recycle();
            stickerBitmap = null;
        }
        if (originalBitmap != null) {
            originalBitmap.recycle();
            originalBitmap = null;
        }

        super.onDestroy();
    }

}
