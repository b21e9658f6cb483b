/*
 * Shows a photo with a tappable clock overlay and saves the result. onCreate sets up the toolbar
 * and then calls setupTimeView, which waits for the view's first layout before loading the photo
 * named by the "imguri" extra at the view's size. Tapping the time in TimeFrameView calls
 * onTimeClicked, which opens the time picker; the picker reports back through onTimeSet, which
 * formats the chosen time and pushes it into the view. Saving hands the view's rendered bitmap to
 * SaveImageTask, and onImageSaved opens SharingActivity with the saved file's path.
 */
package com.km.snappyphotostickers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.km.snappyphotostickers.callback.ActivityResultCallback;
import com.km.snappyphotostickers.listener.TimeSetListener;
import com.km.snappyphotostickers.util.AdManager;
import com.km.snappyphotostickers.util.BitmapLoader;
import com.km.snappyphotostickers.util.SaveImageTask;
import com.km.timepickerlib.TimePickerDialog;

import java.io.File;
import java.util.Calendar;

public class TimeFrameActivity extends AppCompatActivity implements ActivityResultCallback, TimePickerDialog.TimePickerListener, TimeSetListener {

    /**
     * Fragment tag under which the picker dialog is shown.
     */
    private final String timePickerTag = "timePickerDialogFragment";
    private TimeFrameView timeFrameView;
    private Calendar calendar;
    private long timeMillis;

    private Intent intent;
    private int hour, minute;
    private String imageUri;
    private Toolbar toolbar;
    private Bitmap photoBitmap;
    private TimePickerDialog timePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_frame);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);

        // The title is wrapped in a font tag so that Html.fromHtml renders it in white.
        setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.title_time_frames) + "</font>"));

        // Kept so the layout callback can read the image extra once the view has a size.
        intent = getIntent();
        setCurrentTime();
        setupTimeView();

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
            // getFinalBitmapForSave crops to the image rect, which the view sets only after it has
            // drawn a bitmap; before that it gives null, and SaveImageTask reports the failure.
            Bitmap bmp = timeFrameView.getFinalBitmapForSave();
            SaveImageTask saveImageTask = new SaveImageTask(this, bmp, this);
            saveImageTask.execute();
        } else if (id == android.R.id.home) {
            // The home (up) arrow closes this screen.
            finish();
        }

        return false;
    }


    private void setCurrentTime() {
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        timeMillis = calendar.getTimeInMillis();
    }


    private void setupTimeView() {

        // The picker is created once and reused for every tap, so the start time set on it carries
        // over from one opening to the next.
        timePicker = new TimePickerDialog().setTimePickerListener(this).build();
        timePicker.setTimePickerListener(this);


        timeFrameView = (TimeFrameView) findViewById(R.id.timeFrameView);
        timeFrameView.setOnTimeSetListener(this);
        // The view's width and height are zero until layout, and the loader is given them as its
        // size, so loading waits for the first layout pass.
        timeFrameView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first because layout passes recur, and this way the
                // photo loads only once.
                timeFrameView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                if (intent != null) {
                    imageUri = intent.getStringExtra("imguri");
                    try {
                        photoBitmap = BitmapLoader.loadScaled(TimeFrameActivity.this, timeFrameView.getWidth(), timeFrameView.getHeight(), true, null, imageUri);
                        if (photoBitmap != null) {
                            timeFrameView.setBitmap(photoBitmap);
                            timeFrameView.invalidate();
                        }
                    } catch (OutOfMemoryError e) {
                        // If decoding runs out of memory, the view is left without a bitmap, so it
                        // draws nothing and saving yields null; a short failure message is shown
                        // instead.
                        if (photoBitmap != null) {
                            photoBitmap.recycle();
                            photoBitmap = null;
                            System.gc();
                        }
                        Toast.makeText(TimeFrameActivity.this, getString(R.string.loading_fail_message), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Stores the chosen time and formats it as separate hour and AM/PM strings, so the view can
     * draw them in two sizes. It then sets that time as the picker's next start time and hands
     * everything to the view, which redraws.
     */
    @Override
    public void onTimeSet(TimePickerDialog picker, int hourOfDay, int minuteOfHour) {
        this.hour = hourOfDay;
        this.minute = minuteOfHour;

        String hrString = AdManager.formatHourText(hourOfDay, minuteOfHour, false, true);
        String amPmString = AdManager.formatAmPmText(hour, minute, true);

        timePicker.setStartTime(hour, minute);
        timeFrameView.setTime(hrString, amPmString, hour, minute);
    }

    @Override
    public void onTimeClicked(int hourOfDay, int minuteOfHour) {
        // isAdded is true while the dialog fragment is attached, so a second tap while the picker
        // is open does not show it again.
        if (!timePicker.isAdded()) {
            timePicker.setStartTime(hourOfDay, minuteOfHour);
            timePicker.show(getSupportFragmentManager(), timePickerTag);
        }
    }

    @Override
    public void onImageSaved(File imageFile) {
        // SharingActivity receives the saved file's path under the "imageUrl" extra.
        Intent intent = new Intent(TimeFrameActivity.this, SharingActivity.class);
        intent.putExtra("imageUrl", imageFile.getPath());
        startActivity(intent);
    }
}
