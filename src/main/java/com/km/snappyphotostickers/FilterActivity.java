/*
 * Loads an image scaled to the screen, runs it through the AmniXSkinSmooth engine with a smoothing
 * pass and then a whiteness pass, and lets the user compare and save the result. Image loading,
 * default-level setup and each processing run are separate AsyncTasks that share originalBitmap,
 * processedBitmap and the two slider values through fields of the activity. While a slider is
 * dragged, only its value field changes; processing starts when the finger is lifted, and its
 * result is shown with the comparison switch set to processed. The engine instance is obtained
 * once and destroyed together with the activity.
 */
package com.km.snappyphotostickers;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dexati.adclient.AdManager;
import com.km.skinsmoothness.AmniXSkinSmooth;
import com.km.snappyphotostickers.util.BitmapLoader;
import com.km.snappyphotostickers.util.SaveImageTask2;

/**
 * The skin smoothness filtering functionality.
 */
public class FilterActivity extends AppCompatActivity {

    private static final String TAG = FilterActivity.class.getSimpleName();

    /**
     * One engine instance serves every processing run; each run loads a bitmap, initializes,
     * applies, reads the result and releases buffers on it in sequence, and onDestroy destroys it.
     */
    private final AmniXSkinSmooth skinSmoothEngine = AmniXSkinSmooth.getInstance();
    private ImageView imageView;
    private String imagePath;

    private Bitmap originalBitmap;
    /**
     * Result of the latest two-pass run, null until the first run finishes; it is what the switch
     * shows when on and what the save action writes.
     */
    private Bitmap processedBitmap;

    private Point screenSize;
    private SeekBar smoothnessSeekBar;
    private SeekBar whitenessSeekBar;
    /**
     * Current slider levels passed to the engine; the slider listeners and the defaults task write
     * them, and the background processing task reads them when its work begins.
     */
    private int smoothnessValue = 1;
    private int whitenessValue = 1;

    /**
     * Slider mapping: the seek bar runs 0..(max - min) / step and value = min + step * progress,
     * so smoothness covers 1..500 on a bar of 499 and whiteness 1..20 on a bar of 19.
     */
    private int smoothnessMax = 500;
    private int smoothnessMin = 1;
    private int smoothnessStep = 1;

    private int whitenessMax = 20;
    private int whitenessMin = 1;
    private int whitenessStep = 1;
    private SwitchCompat toggleButton;
    private LinearLayout skinLinear;
    private ImageView skinButton;

    /**
     * Whether the skin panel is open; slideUpDown flips it each time it starts an animation.
     */
    private boolean panelVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);

        setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.text_smooth_skin) + "</font>"));

        imageView = (ImageView) findViewById(R.id.imageView);
        skinLinear = (LinearLayout) findViewById(R.id.skinLinear);
        skinButton = (ImageView) findViewById(R.id.buttonSkim);

        // Loads the image off the UI thread behind a non-cancelable progress dialog; the path
        // comes from the "path" extra, and the screen size read in onPreExecute is passed as the
        // loading bounds.
        new AsyncTask<Void, Void, Void>() {

            private ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {

                progressDialog = ProgressDialog.show(FilterActivity.this, getString(R.string.text_please_wait), getString(R.string.loading_image), true, false);

                screenSize = getScreenSize();
                imagePath = getIntent().getStringExtra("path");

            }

            @Override
            protected Void doInBackground(Void... params) {
                return loadImage(params);
            }

            @Override
            protected void onPostExecute(Void o) {
                onLoaded(o);
            }

            protected Void loadImage(Void... params) {
                // With no path extra, originalBitmap stays null, so processing and the switch have
                // nothing to act on.
                if (imagePath != null) {
                    originalBitmap = BitmapLoader.loadScaled(FilterActivity.this, screenSize.x, screenSize.y, false, null, imagePath);
                }
                return null;
            }

            protected void onLoaded(Void result) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (originalBitmap != null && !originalBitmap.isRecycled()) {
                    imageView.setImageBitmap(originalBitmap);
                }

            }
        }.execute();

        toggleButton = (SwitchCompat) findViewById(R.id.toggleButton);
        // Set before the listener is attached, so this does not run the listener.
        toggleButton.setChecked(true);

        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                // The switch may stay on only when a live processed result exists; otherwise it is
                // forced off, which calls this listener again with false and lands in the same
                // else branch, where setting false again changes nothing.
                if (originalBitmap != null && !originalBitmap.isRecycled()) {
                    if (processedBitmap != null && !processedBitmap.isRecycled()) {
                        if (isChecked) {
                            ((TextView) findViewById(R.id.tv_status)).setText(getString(R.string.processed));
                            imageView.setImageBitmap(processedBitmap);
                        } else {
                            ((TextView) findViewById(R.id.tv_status)).setText(getString(R.string.original));
                            imageView.setImageBitmap(originalBitmap);
                        }
                    } else {
                        toggleButton.setChecked(false);
                    }
                } else {
                    toggleButton.setChecked(false);
                }
            }
        });


        smoothnessSeekBar = (SeekBar) findViewById(R.id.seekbar_adjust_smoothness);
        // (500 - 1) / 1 = 499 steps for smoothness.
        smoothnessSeekBar.setMax((smoothnessMax - smoothnessMin) / smoothnessStep);
        smoothnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 299 gives 1 + 1 * 299 = 300. Only the value is stored here;
                // processing waits for onStopTrackingTouch so dragging does not start a run per
                // step.
                smoothnessValue = smoothnessMin + (smoothnessStep * progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Runs both passes with the current smoothness and whiteness values, not only the
                // smoothness one.
                applySmoothing();
            }
        });

        whitenessSeekBar = (SeekBar) findViewById(R.id.seekbar_adjust_whiteness);
        whitenessSeekBar.setMax((whitenessMax - whitenessMin) / whitenessStep);
        whitenessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                whitenessValue = whitenessMin + (whitenessStep * progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Lifting the whiteness slider also reruns smoothing first, since every run starts
                // again from originalBitmap.
                applySmoothing();
            }
        });

        // Moves both sliders to their default levels and triggers the first processing runs.
        new DefaultLevelsTask().execute();

        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }

    }

    @Override
    public void onBackPressed() {

        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save) {
            // Save is handled only when a processed result exists; the switch and image are put
            // back to the processed state so the saved picture matches the screen. Otherwise the
            // item falls through to the superclass.
            if (processedBitmap != null && !processedBitmap.isRecycled()) {

                toggleButton.setChecked(true);
                imageView.setImageBitmap(processedBitmap);

                new SaveImageTask2(FilterActivity.this, processedBitmap).execute();
                return true;
            }
        } else if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {

        // Three cases on resume: a processed result is shown again; a missing or recycled original
        // is reloaded; otherwise the original is shown and both sliders return to progress 0.
        if (processedBitmap != null && !processedBitmap.isRecycled()) {

            imageView.setImageBitmap(processedBitmap);
            toggleButton.setChecked(true);
        } else if (originalBitmap == null || originalBitmap.isRecycled()) {

            new AsyncTask<Void, Void, Void>() {
                private ProgressDialog progressDialog;

                @Override
                protected void onPreExecute() {
                    progressDialog = ProgressDialog.show(FilterActivity.this, getString(R.string.text_please_wait), getString(R.string.loading_image), true, false);
                }

                @Override
                protected Void doInBackground(Void... params) {
                    return loadImage(params);
                }

                @Override
                protected void onPostExecute(Void result) {
                    onLoaded(result);
                }

                protected Void loadImage(Void... params) {
                    if (imagePath != null) {
                        // Uses screenSize read by the load task started in onCreate.
                        originalBitmap = BitmapLoader.loadScaled(FilterActivity.this, screenSize.x, screenSize.y, false, null, imagePath);
                    }
                    return null;
                }

                protected void onLoaded(Void result) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    if (originalBitmap != null && !originalBitmap.isRecycled()) {
                        imageView.setImageBitmap(originalBitmap);
                    }

                }
            }.execute();
        } else if (processedBitmap == null || processedBitmap.isRecycled()) {
            // Reached only when processedBitmap is null or recycled, since the first branch took
            // the other case. setProgress(0) sets both values back to their minimum of 1 through
            // the listeners when progress changes, but starts no processing, which only
            // onStopTrackingTouch and the defaults task do.
            imageView.setImageBitmap(originalBitmap);
            toggleButton.setChecked(false);
            smoothnessSeekBar.setProgress(0);
            whitenessSeekBar.setProgress(0);

        }
        Log.e(TAG, "onResume: ");
        super.onResume();
    }

    /**
     * Full display size in pixels, used as the scaling bounds when loading the image.
     */
    private Point getScreenSize() {
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }


    @Override
    protected void onDestroy() {

        Log.e(TAG, "onDestroy: ");
        super.onDestroy();

        // Releases the engine after the superclass teardown, once a run still on it has ended.
        synchronized (skinSmoothEngine) {
            skinSmoothEngine.destroy();
        }

    }

    /**
     * Computes default slider levels in the background and applies them on the UI thread;
     * computeDefaults returns null and publishes no progress, so handleResult and handleProgress
     * receive nothing.
     */
    class DefaultLevelsTask extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            return computeDefaults(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            handleProgress(values);
        }

        protected String computeDefaults(Void... voids) {
            // Default at 60 percent of the range plus min: (499 * 60) / 100 = 299 by integer
            // division, plus 1 gives 300. smoothnessValue then becomes 1 + 1 * 300 = 301, the same
            // as onProgressChanged computes when the bar moves to 300.
            int smoothnessDefault = ((smoothnessMax - smoothnessMin) * 60) / 100 + smoothnessMin;
            smoothnessValue = smoothnessMin + (smoothnessStep * smoothnessDefault);


            // Seek bars are changed on the UI thread; setProgress fires onProgressChanged when the
            // progress changes, and applySmoothing starts a processing run.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    smoothnessSeekBar.setProgress(smoothnessDefault);
                    applySmoothing();
                }
            });

            // (19 * 30) / 100 = 5, plus 1 gives 6; whitenessValue becomes 1 + 6 = 7, the same as
            // the listener gives for progress 6.
            int whitenessDefault = ((whitenessMax - whitenessMin) * 30) / 100 + whitenessMin;
            whitenessValue = whitenessMin + (whitenessStep * whitenessDefault);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    whitenessSeekBar.setProgress(whitenessDefault);
                    // This second call starts another full run, now with both defaults set.
                    applySmoothing();
                }
            });

            return null;
        }


        protected void handleResult(String result) {
        }

        protected void handleProgress(Integer[] progress) {
        }
    }


    /**
     * Starts one background run on originalBitmap and does nothing if no original is loaded. Every
     * call creates a new task and dialog, and each run uses the level values current when its
     * background work begins.
     */
    private void applySmoothing() {

        if (originalBitmap != null) {
            new AsyncTask<Void, Void, Void>() {
                private ProgressDialog progressDialog;

                @Override
                protected void onPreExecute() {

                    progressDialog = ProgressDialog.show(FilterActivity.this, getString(R.string.text_please_wait), getString(R.string.processing), true, false);
                    super.onPreExecute();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    return runSmoothing(params);
                }

                @Override
                protected void onPostExecute(Void result) {
                    onSmoothed(result);
                }

                protected Void runSmoothing(Void... args) {
                    // Holds the engine for the whole run, so onDestroy waits for it, and a run
                    // that starts after the engine was destroyed does nothing.
                    synchronized (skinSmoothEngine) {
                        if (isDestroyed()) {
                            return null;
                        }
                        // Smoothness and buffing
                        skinSmoothEngine.loadBitmap(originalBitmap, false);
                        skinSmoothEngine.initialize();
                        skinSmoothEngine.applySmoothness(smoothnessValue);
                        processedBitmap = skinSmoothEngine.getResultBitmap();
                        skinSmoothEngine.releaseBuffers();

                        // Whiteness
                        skinSmoothEngine.loadBitmap(processedBitmap, false);
                        skinSmoothEngine.initialize();
                        skinSmoothEngine.applyWhiteness(whitenessValue);
                        processedBitmap = skinSmoothEngine.getResultBitmap();
                        skinSmoothEngine.releaseBuffers();
                    }

                    return null;
                }

                protected void onSmoothed(Void result) {
                    // Dismisses the dialog if it is still shown, then displays the result and
                    // turns the switch on; the listener sees a live result and sets the status
                    // text to processed.
                    super.onPostExecute(result);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    if (processedBitmap != null) {
                        imageView.setImageBitmap(processedBitmap);
                        toggleButton.setChecked(true);
                    }
                }
            }.execute();

        }
    }


    /**
     * Shows or hides the skin panel by animating skinButton for 300 ms, then setting the button's
     * bottom margin and selected state when the animation ends.
     */
    public void slideUpDown(final View view) {

        if (!panelVisible) {

            int curYLinear;
            final int slideYLinear;

            int curMarginBottom;
            final int slideMarginBottom;

            RelativeLayout.LayoutParams btnParams = (RelativeLayout.LayoutParams) skinButton.getLayoutParams();

            skinLinear.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) skinLinear.getLayoutParams();

            int curXLinear = linearParams.width / 2;
            // Target height: the button height plus 10 px above the panel's top margin. Example:
            // panel topMargin 600 and button height 80 give 510.
            slideYLinear = linearParams.topMargin - btnParams.height - 10;
            curYLinear = btnParams.topMargin;

            curMarginBottom = btnParams.bottomMargin;
            // The bottom margin grows by the distance moved up: with button topMargin 900 and
            // bottomMargin 5, 5 + (900 - 510) = 395.
            slideMarginBottom = curMarginBottom + (curYLinear - slideYLinear);

            Log.e("animation", "start y" + slideYLinear);

            Animation anim = new TranslateAnimation(btnParams.leftMargin, curYLinear, curXLinear, slideYLinear);
            anim.setDuration(300);

            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // The animation is cleared before the new margin is applied, so the view is
                    // drawn from its layout position and not from the animated offset.
                    skinButton.clearAnimation();

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) skinLinear.getLayoutParams();

                    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) skinButton.getLayoutParams();

                    param.bottomMargin = slideMarginBottom;

                    Log.e("margine", "left: " + param.leftMargin + " top: " + param.topMargin + " bottom: " + param.bottomMargin);

                    skinButton.setLayoutParams(param);
                    skinButton.setSelected(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            skinButton.startAnimation(anim);
            // Flipped as soon as the animation starts, so a second tap during the 300 ms animation
            // takes the other branch.
            panelVisible = true;
        } else {
            RelativeLayout.LayoutParams imagParams = (RelativeLayout.LayoutParams) skinButton.getLayoutParams();
            int curYBtn = imagParams.topMargin;
            int curXBtn = imagParams.leftMargin;
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) skinLinear.getLayoutParams();
            // This reduces to the button's bottom margin: height - (height - bottomMargin).
            int slideYBtn = linearParams.height - (linearParams.height - imagParams.bottomMargin);
            int endYBtn = curYBtn + slideYBtn - imagParams.height;

            int margin = linearParams.height - imagParams.bottomMargin;

            // The panel is hidden at once; only the button animates.
            skinLinear.setVisibility(View.GONE);

            Animation anim = new TranslateAnimation(curXBtn, curYBtn, curXBtn, slideYBtn);
            anim.setDuration(300);

            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    skinButton.clearAnimation();

                    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) skinButton.getLayoutParams();

                    int defaultBottom = 5;
                    // Restores the closed-state bottom margin of 5.
                    param.bottomMargin = defaultBottom;

                    skinButton.setLayoutParams(param);
                    skinButton.setSelected(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            skinButton.startAnimation(anim);
            panelVisible = false;
        }
    }
}
