/*
 * Shows a photo, whose file path arrives in the "imguri" extra, in a ColorFilterView as a grid of
 * tinted copies, loading it only after the view has been laid out so its size is known. The save
 * item renders the view's image and hands it to SaveImageTask, whose callback onImageSaved opens
 * SharingActivity with the written file's path. The effect item rebuilds the grid from
 * sourceBitmap, the untinted photo this activity keeps until onDestroy recycles it.
 */
package com.km.snappyphotostickers.colorfilters;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.km.snappyphotostickers.R;
import com.km.snappyphotostickers.SharingActivity;
import com.km.snappyphotostickers.callback.ActivityResultCallback;
import com.km.snappyphotostickers.util.BitmapLoader;
import com.km.snappyphotostickers.util.SaveImageTask;

import java.io.File;

public class ColorFilterActivity extends AppCompatActivity implements ActivityResultCallback
{
    /**
     * The untinted photo as loaded; the view swaps its own reference for a grid, so this one stays
     * the source for later effect changes.
     */
    private Bitmap sourceBitmap; // Photo image
    private ColorFilterView colorFilterView;
    private String imageUri;
    private Intent intent;
    private Toolbar toolbar;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_filter);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        // The font tag, rendered by Html.fromHtml, draws the title in white.
        setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.title_color_filters) + "</font>"));
        intent = getIntent();
        setupView();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_color_filter, menu);
        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (sourceBitmap != null)
        {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        final int id = item.getItemId();
        if (id == R.id.action_save)
        {
            // Null when the view has not yet drawn a bitmap, since it crops to bounds set in
            // onDraw.
            final Bitmap mBitmap = colorFilterView.getFinalBitmapForSave();
            // The activity is passed as the callback, so onImageSaved runs once the file is
            // written.
            final SaveImageTask task = new SaveImageTask(this, mBitmap, this);
            task.execute();
        }
        else if (id == android.R.id.home)
        {
            finish();
        }
        else if (id == R.id.action_effect)
        {
            // The view recycles the grid it currently shows and builds a new one from the untinted
            // photo with a fresh random choice of effects.
            colorFilterView.replaceBitmap(sourceBitmap);
        }
        return false;
    }

    private void setupView()
    {
        colorFilterView = (ColorFilterView) findViewById(R.id.colorFilterView);
        colorFilterView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Removed first so the photo is loaded once; each later layout pass would
                // otherwise load and tint it again.
                colorFilterView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (intent != null)
                {
                    imageUri = intent.getStringExtra("imguri");
                    try
                    {
                        // Because a file path is given, loadScaled skips the Uri lookup, so the
                        // extra must hold a plain file path; the sampling target is a third of the
                        // view's size.
                        sourceBitmap = BitmapLoader.loadScaled(ColorFilterActivity.this, colorFilterView.getWidth() / 3, colorFilterView.getHeight() / 3, true, null, imageUri);
                        if (sourceBitmap != null)
                        {
                            colorFilterView.setBitmap(sourceBitmap);
                            colorFilterView.invalidate();
                        }
                    }
                    catch (OutOfMemoryError e)
                    {
                        // Frees any bitmap already assigned before telling the user the load
                        // failed.
                        if (sourceBitmap != null)
                        {
                            sourceBitmap.recycle();
                            sourceBitmap = null;
                            System.gc();
                        }
                        Toast.makeText(ColorFilterActivity.this, getString(R.string.loading_fail_message), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    public void changeEffects(View view)
    {
    }

    @Override
    public void onImageSaved(File file)
    {
        // The saved path goes out under "imageUrl", a different key from the "imguri" this
        // activity reads.
        final Intent i = new Intent(this, SharingActivity.class);
        i.putExtra("imageUrl", file.getPath());
        startActivity(i);
    }
}
