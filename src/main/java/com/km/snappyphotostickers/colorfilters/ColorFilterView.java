/*
 * Turns a photo into a 2x2 grid of grey-based tints, picked as the first four of six shuffled
 * effect numbers, and draws it centred and fitted inside the view. setBitmap and replaceBitmap
 * store the photo, clear status and start EffectTask, which swaps bitmap for the grid on a
 * background thread behind a progress dialog, then sets status to "ok" and redraws. onDraw records
 * the fitted rectangle in bounds, which getFinalBitmapForSave uses to crop a rendering of the
 * view.
 */
package com.km.snappyphotostickers.colorfilters;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.km.snappyphotostickers.colorfilters.tint.ColorTint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ColorFilterView extends View
{
    private RectF bounds; // Image rect
    private Bitmap bitmap;
    private Context context;
    /**
     * Shared with applyEffect: createEffectGrid sets it before each call to pick the tint.
     */
    private int effectIndex;
    /**
     * Empty while EffectTask builds the grid and "ok" afterwards; onDraw draws nothing until then.
     */
    private String status;
    int padding = 0, spacing = 0;
    int tileCount = 4, offset = 0;

    /**
     * Effect numbers 1 to 6; after shuffling, the first four pick the grid's tiles, so two effects
     * are left out each time.
     */
    private List<Integer> effectIds = new ArrayList<>();

    public ColorFilterView(final Context context)
    {
        super(context);
        this.context = context;
        init();
    }

    public ColorFilterView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ColorFilterView(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public void init()
    {
    }

    @Override
    protected void onDraw(final Canvas canvas)
    {
        super.onDraw(canvas);
        if (bitmap != null)
        {
            // Fit the bitmap into the view, keeping its aspect ratio
            final float ratio = bitmap.getWidth() * 1.0f / bitmap.getHeight() * 1.0f;
            // For a 900x1200 view and an 800x600 grid, ratio is 1.33, so the width-fitted height
            // is 675 and the image sits centred from y 262.5 to 937.5.
            float d_height = getWidth() * 1.0f / ratio;
            float d_width = getWidth();
            final RectF rct = new RectF();
            rct.top = (getHeight() - d_height) / 2.0f;
            rct.bottom = (getHeight() - d_height) / 2.0f;
            // When the width-fitted height is taller than the view, the image is fitted to the
            // height instead and centred horizontally; rct.right and rct.bottom are not used
            // later.
            if (d_height > getHeight() * 1.0f)
            {
                d_height = getHeight();
                d_width = getHeight() * 1.0f * ratio;
                rct.left = (getWidth() - d_width) / 2.0f;
                rct.right = (getWidth() - d_width) / 2.0f;
                rct.top = 0;
                rct.bottom = 0;
            }
            // bounds stays null until the first draw with a bitmap. getFinalBitmapForSave returns
            // null without one.
            bounds = new RectF((int) rct.left, (int) rct.top, (int) (d_width + rct.left), (int) (d_height + rct.top));
            // Only draw once the effect grid has been built
            if (status.endsWith("ok"))
            {
                canvas.drawBitmap(bitmap, null, bounds, null);
            }
        }
    }

    public void setBitmap(final Bitmap bitmap)
    {
        this.bitmap = bitmap;
        status = "";
        effectIds.add(1);
        effectIds.add(2);
        effectIds.add(3);
        effectIds.add(4);
        effectIds.add(5);
        effectIds.add(6);
        Collections.shuffle(effectIds);
        new EffectTask().execute();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
        // Consumes every touch without acting on it.
        return true;
    }

    // Draws four differently tinted copies of the bitmap in a 2x2 grid
    public Bitmap createEffectGrid(final Bitmap bitmap)
    {
        // The grid is twice the photo's width and height, with tiles at (0,0), (w,0), (0,h) and
        // (w,h); a 400x300 photo gives an 800x600 grid.
        final Bitmap bitmapEffect = Bitmap.createBitmap(bitmap.getWidth() * 2, bitmap.getHeight() * 2, Bitmap.Config.ARGB_8888);
        final Canvas canvasEffect = new Canvas(bitmapEffect);
        // Each tint reads this ARGB_4444 copy and returns a new bitmap of the same config, so the
        // bitmap passed in is left unchanged.
        final Bitmap bmpForEffects = bitmap.copy(Bitmap.Config.ARGB_4444, true);

        Log.e("Bitmap W & H", bitmap.getWidth() + "," + bitmap.getHeight());
        Log.e("View W & H", getWidth() + "," + getHeight());

        effectIndex = effectIds.get(0);
        Bitmap tmpBitmap = applyEffect(bmpForEffects);
        canvasEffect.drawBitmap(tmpBitmap, 0, 0, null);
        // Each tile is recycled right after drawing, since the canvas has already copied its
        // pixels.
        tmpBitmap.recycle();

        effectIndex = effectIds.get(1);
        tmpBitmap = applyEffect(bmpForEffects);
        canvasEffect.drawBitmap(tmpBitmap, tmpBitmap.getWidth(), 0, null);
        tmpBitmap.recycle();

        effectIndex = effectIds.get(2);
        tmpBitmap = applyEffect(bmpForEffects);
        canvasEffect.drawBitmap(tmpBitmap, 0, tmpBitmap.getHeight(), null);
        tmpBitmap.recycle();

        effectIndex = effectIds.get(3);
        tmpBitmap = applyEffect(bmpForEffects);
        canvasEffect.drawBitmap(tmpBitmap, tmpBitmap.getWidth(), tmpBitmap.getHeight(), null);
        tmpBitmap.recycle();

        return bitmapEffect;
    }

    public Bitmap getFinalBitmapForSave()
    {
        // Renders the whole view, letterbox included, then crops to bounds, so the result holds
        // only the image area at screen size.
        final Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas c = new Canvas(bitmap);
        draw(c);
        if (bounds == null)
        {
            return null;
        }
        final Bitmap finalBitmap = Bitmap.createBitmap(bitmap, (int) bounds.left, (int) bounds.top, (int) bounds.width(), (int) bounds.height());
        return finalBitmap;
    }

    public Bitmap applyEffect(final Bitmap bitmap)
    {
        // Maps effectIndex 1 to 6 to grey-based tints of depth 40; case 1 adds 60, 24 and 4.8 to
        // the grey level for red, green and blue. Any other index returns null.
        Bitmap bmResult = null;

        switch (effectIndex)
        {
            case 1:
                bmResult = ColorTint.tintBitmap(bitmap, 40, 1.5, 0.6, 0.12);
                break;
            case 2:
                bmResult = ColorTint.tintBitmap(bitmap, 40, 0.88, 2.45, 1.43);
                break;
            case 3:
                bmResult = ColorTint.tintBitmap(bitmap, 40, 1.2, 0.87, 2.1);
                break;
            case 4:
                bmResult = ColorTint.tintBitmap(bitmap, 40, 0.88, 1.85, 2.1);
                break;
            case 5:
                bmResult = ColorTint.tintBitmap(bitmap, 40, 1.5, 0.6, 2.1);
                break;
            case 6:
                bmResult = ColorTint.tintBitmap(bitmap, 40, 1.5, 1.85, 0.12);
                break;
            default:
                break;
        }

        return bmResult;
    }

    public void replaceBitmap(final Bitmap bitmap)
    {
        // Recycles the currently shown bitmap, so callers must not use it afterwards. Without a
        // loaded photo there is nothing to replace.
        if (this.bitmap == null)
        {
            return;
        }
        this.bitmap.recycle();
        status = "";
        this.bitmap = bitmap;
        Collections.shuffle(effectIds);
        new EffectTask().execute();
    }

    private class EffectTask extends AsyncTask<String, Void, String>
    {
        private ProgressDialog progressDialog;

        @Override
        protected String doInBackground(final String... params)
        {
            // Runs off the main thread; meanwhile status is still empty, so onDraw does not draw
            // the field being replaced. The photo passed in is not recycled here and stays owned
            // by the caller.
            bitmap = createEffectGrid(bitmap);
            return "ok";
        }

        @Override
        protected void onPostExecute(final String result)
        {
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
            // Setting "ok" is what lets onDraw show the grid; invalidate requests that draw.
            status = result;
            invalidate();
        }

        @Override
        protected void onPreExecute()
        {
            // The dialog is not cancelable, so the user must wait until onPostExecute dismisses
            // it.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(final Void... values)
        {
        }
    }

}
