/*
 * Draws a photo scaled to fit inside the view and centred, then a clock readout rendered into
 * bitmaps and centred on top. The time starts as the device time read by the constructors and can
 * be replaced through setTime. onDraw records where the photo and the text landed, in imageRect
 * and textRect. onTouchEvent uses textRect to report taps on the time to the TimeSetListener, and
 * getFinalBitmapForSave uses imageRect to crop a re-rendered copy of the view down to the photo.
 */
package com.km.snappyphotostickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.km.snappyphotostickers.listener.TimeSetListener;
import com.km.snappyphotostickers.util.AdManager;
import com.km.snappyphotostickers.util.FontLoader;

import java.util.Calendar;

public class TimeFrameView extends View {

    private Bitmap bitmap;
    private Context context;
    private String timeText, hourText, amPmText;
    private int textSize;
    /**
     * Hit area of the clock text, set in onDraw; it is null until then, so taps before the first
     * draw are ignored.
     */
    private Rect textRect;
    private int hour, minute;
    private Calendar calendar;
    private TimeSetListener timeSetListener;
    /**
     * The photo's drawn area in view pixels; it is null until onDraw has drawn a bitmap.
     */
    private RectF imageRect;

    public TimeFrameView(Context context) {
        super(context);
        this.context = context;
        updateTime();
    }

    public TimeFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        updateTime();
    }

    public TimeFrameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        updateTime();
    }

    /**
     * Reads the device clock on a 24-hour scale (HOUR_OF_DAY, 0 to 23) and builds the hour and
     * AM/PM strings that onDraw renders.
     */
    public void updateTime() {

        calendar = Calendar.getInstance();
        int minute = calendar.get(Calendar.MINUTE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        this.hour = hour;
        this.minute = minute;

        hourText = AdManager.formatHourText(hour, minute, false, true);
        amPmText = AdManager.formatAmPmText(hour, minute, true);

        timeText = hourText + amPmText;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing, not even the time, is drawn until setBitmap has supplied a photo.
        if (bitmap != null) {

            float bitmapAspectRatio = (1.0f * bitmap.getWidth()) / (1.0f * bitmap.getHeight());
            float outputWidth = 1.0f * getWidth();
            // The first attempt fills the view's width, derives the height from the aspect ratio
            // and centres vertically. For example, a 2000 by 1000 photo in a 1080 by 1920 view
            // becomes 1080 by 540 with top (1920 - 540) / 2 = 690; left stays 0 from the new
            // RectF.
            float outputHeight = 1.0f * getWidth() / bitmapAspectRatio;

            RectF rectF = new RectF();
            rectF.top = (getHeight() * 1.0f - outputHeight) / 2;
            rectF.bottom = (getHeight() * 1.0f - outputHeight) / 2;

            // When the width-based fit is too tall, the photo fills the height instead and is
            // centred horizontally. For example, a 1000 by 3000 photo in the same view would need
            // height 3240, so it becomes 640 by 1920 with left (1080 - 640) / 2 = 220 and top 0.
            if (outputHeight > 1.0f * getHeight()) {
                outputHeight = (1.0f * getHeight());
                outputWidth = (1.0f * getHeight()) * bitmapAspectRatio;

                rectF.left = (getWidth() * 1.0f - outputWidth) / 2;
                rectF.right = (getWidth() * 1.0f - outputWidth) / 2;

                rectF.top = 0;
                rectF.bottom = 0;
            }

            // Coordinates are truncated to whole pixels, so the crop in getFinalBitmapForSave
            // falls on pixel edges.
            imageRect = new RectF((int) rectF.left, (int) rectF.top, (int) (outputWidth + rectF.left), (int) (outputHeight + rectF.top));
            canvas.drawBitmap(bitmap, null, imageRect, null);

            // createTextBitmap reads the textSize field, so it must be set before each call: large
            // for the hour part, small for the AM/PM part.
            textSize = (int) context.getResources().getDimension(R.dimen.wallpaper_text_size);
            Bitmap hourBitmap = createTextBitmap(hourText);

            textSize = (int) context.getResources().getDimension(R.dimen.text_size_small);
            Bitmap amPmBitmap = createTextBitmap(amPmText);

            Bitmap combinedBitmap = combineBitmaps(hourBitmap, amPmBitmap);


            float leftMargin = (canvas.getWidth() - combinedBitmap.getWidth()) / 2;

            // The hit box covers the combined text bitmap centred on the canvas. Its height is
            // hourBitmap's, which equals the combined bitmap's because combineBitmaps takes
            // bitmap1's height.
            textRect = new Rect((canvas.getWidth() - combinedBitmap.getWidth()) / 2,
                    (canvas.getHeight() - combinedBitmap.getHeight()) / 2,
                    (canvas.getWidth() - combinedBitmap.getWidth()) / 2 + combinedBitmap.getWidth(),
                    (canvas.getHeight() - combinedBitmap.getHeight()) / 2 + hourBitmap.getHeight());

            Log.e("Draw Height", "" + (canvas.getHeight() - hourBitmap.getHeight()) / 2);

            canvas.drawBitmap(combinedBitmap, (int) leftMargin, (canvas.getHeight() - combinedBitmap.getHeight()) / 2, null);

        }
    }

    /**
     * Places bitmap2 to the right of bitmap1, pulled 20 px left so the two overlap, with its
     * bottom edge on bitmap1's bottom edge. The result is as wide as both together and as tall as
     * bitmap1. For example, a 300 by 120 hour bitmap and an 80 by 40 AM/PM bitmap give a 380 by
     * 120 result, with the second drawn at (280, 80). If bitmap2 is taller than bitmap1, its y is
     * negative and its top is cut off.
     */
    public Bitmap combineBitmaps(Bitmap bitmap1, Bitmap bitmap2) {

        float overlap = 20;

        Bitmap combined = null;
        int height = bitmap1.getHeight();
        int width = bitmap1.getWidth() + bitmap2.getWidth();
        combined = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas comboCanvas = new Canvas(combined);

        comboCanvas.drawBitmap(bitmap1, 0f, 0f, null);
        comboCanvas.drawBitmap(bitmap2, bitmap1.getWidth() - overlap, (bitmap1.getHeight() - bitmap2.getHeight()), null);
        return combined;
    }


    /**
     * Renders text in white, in the font loaded from fonts/digital.ttf, at the current textSize.
     * The bitmap is as wide as the measured text (rounded) and as tall as the text bounds. The
     * text must be non-empty: an empty string measures zero, and Bitmap.createBitmap rejects a
     * zero size.
     */
    public Bitmap createTextBitmap(String text) {

        float scale = context.getResources().getDisplayMetrics().density;
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(textSize);

        mPaint.setShadowLayer(1, 0, 1, Color.WHITE);
        mPaint.setTypeface(FontLoader.getTypeface(context, "fonts/" + "digital" + ".ttf"));

        // The text height is used both as bitmap height and as baseline.
        float yPos = measureTextHeight(text, mPaint);

        Bitmap bmpImage = Bitmap.createBitmap((int) (mPaint.measureText(text) + 0.5f), (int) yPos, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(bmpImage);

        mCanvas.drawText(text, 0, yPos, mPaint);

        return bmpImage;
    }

    private float measureTextHeight(String text, Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }


    public void setBitmap(Bitmap result) {
        this.bitmap = result;
    }


    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {

        // Returning true for every event, including ACTION_DOWN, keeps this view receiving the
        // gesture, so the ACTION_UP that checks the hit box arrives.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                if (textRect != null) {
                    if (textRect.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                        // Reports the time currently shown, so the picker opens at it.
                        // setOnTimeSetListener must have been called before the text can be
                        // tapped.
                        timeSetListener.onTimeClicked(hour, minute);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
        }

        return true;
    }

    public void setOnTimeSetListener(TimeSetListener listener) {
        timeSetListener = listener;
    }

    /**
     * Replaces the displayed time and redraws; hour and minute are kept for the next tap on the
     * text.
     */
    public void setTime(String hr, String amPm, int hour, int minute) {
        this.hourText = hr;
        this.amPmText = amPm;
        this.hour = hour;
        this.minute = minute;

        this.timeText = hourText + amPmText;
        invalidate();
    }

    /**
     * Renders the whole view, then keeps only the photo area, so text outside the photo is
     * dropped. Returns null when no bitmap was drawn, since imageRect is set only then.
     */
    public Bitmap getFinalBitmapForSave() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas);
        // The null check comes after draw because drawing is what sets imageRect.
        if (imageRect == null) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, (int) imageRect.left, (int) imageRect.top, (int) imageRect.width(), (int) imageRect.height());
    }
}
