/*
 * Checks the time-stamp frame editor, the picker library's sample screen and the hour and AM/PM
 * text formatting. The frame test compares the view's private hourText and amPmText fields with
 * AdManager's formatters before and after the picker is used. It opens the picker by tapping the
 * view's centre and first cancels a changed time, then confirms a time. Last, it saves and checks
 * that the saved image is as large as the view's image rectangle.
 */
package com.km.snappyphotostickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.km.snappyphotostickers.util.AdManager;
import com.km.timepickerlib.ResourceIds;
import com.km.timepickerlib.SampleRadialTimeBasicUsage;
import com.km.timepickerlib.TimePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TimeTest {

    private static TimePickerDialog shownPicker(android.support.v4.app.FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets the fragment transaction that shows the dialog commit; the method
        // returns null if no fragment with that tag was added.
        return (TimePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("timePickerDialogFragment");
    }

    @Test
    public void timeFrameDrawsTheTimeAndTakesAPickedOne() throws Exception {
        File photo = TestSupport.writePhoto("time.jpg", 400, 300);
        TimeFrameActivity activity = TestSupport.start(TimeFrameActivity.class, "imguri", photo);
        TimeFrameView view = (TimeFrameView) activity.findViewById(R.id.timeFrameView);
        Calendar now = Calendar.getInstance();
        // On start the view must show the current time in the 12-hour, zero-padded form that
        // formatHourText produces with arguments false and true.
        assertEquals(AdManager.formatHourText(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false, true),
                ReflectionHelpers.getField(view, "hourText"));
        TestSupport.screenshot(activity, "time_frame");
        view.getFinalBitmapForSave();

        TestSupport.tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
        TimePickerDialog picker = shownPicker(activity);
        TimePicker timePicker = (TimePicker) picker.getDialog().findViewById(ResourceIds.ViewIds.time_picker);
        assertEquals(now.get(Calendar.HOUR_OF_DAY), (int) timePicker.getCurrentHour());
        timePicker.setCurrentHour(22);
        timePicker.setCurrentMinute(45);
        // Cancel must discard the 22:45 set on the picker, so hourText keeps the starting time.
        picker.getDialog().findViewById(ResourceIds.ViewIds.cancel_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AdManager.formatHourText(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false, true),
                ReflectionHelpers.getField(view, "hourText"));

        TestSupport.tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
        picker = shownPicker(activity);
        timePicker = (TimePicker) picker.getDialog().findViewById(ResourceIds.ViewIds.time_picker);
        timePicker.setCurrentHour(22);
        timePicker.setCurrentMinute(45);
        picker.getDialog().findViewById(ResourceIds.ViewIds.done_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Done applies 22:45, which in 12-hour form becomes 22 − 12 = 10, giving 10:45 and PM.
        assertEquals("10:45", ReflectionHelpers.getField(view, "hourText"));
        assertEquals("PM", ReflectionHelpers.getField(view, "amPmText"));
        TestSupport.screenshot(activity, "time_frame_picked");

        File saved = EditorsTest.assertSavedAndShared(activity);
        RectF imageRect = ReflectionHelpers.getField(view, "imageRect");
        // The saved image's width and height must equal the image rectangle's size, truncated to
        // whole pixels.
        assertEquals((int) imageRect.width(), BitmapFactory.decodeFile(saved.getPath()).getWidth());
        assertEquals((int) imageRect.height(), BitmapFactory.decodeFile(saved.getPath()).getHeight());
    }

    @Test
    public void sampleShowsThePickedTime() throws Exception {
        SampleRadialTimeBasicUsage activity = Robolectric.buildActivity(SampleRadialTimeBasicUsage.class).setup().get();
        TextView result = (TextView) activity.findViewById(ResourceIds.ViewIds.text);
        assertEquals("No time picked yet", result.getText().toString());
        Button button = (Button) activity.findViewById(ResourceIds.ViewIds.button);
        assertEquals("Pick a time", button.getText().toString());
        button.performClick();
        TimePickerDialog picker = shownPicker(activity);
        TimePicker timePicker = (TimePicker) picker.getDialog().findViewById(ResourceIds.ViewIds.time_picker);
        timePicker.setCurrentHour(7);
        timePicker.setCurrentMinute(5);
        TestSupport.screenshot(picker.getDialog().getWindow().getDecorView(), "time_picker");
        picker.getDialog().findViewById(ResourceIds.ViewIds.done_button).performClick();
        // The text changes without an idle after the click, so the done button must update it
        // synchronously. The minute is zero-padded and the hour is not.
        assertEquals("Picked 7:05", result.getText().toString());
    }

    /**
     * As the assertions show, hour 0 reads as 12 AM and hour 12 as 12 PM. The third argument of
     * formatHourText switches to 24-hour time and the fourth pads the hour to two digits, so 15:45
     * gives 03:45, 3:45 or 15:45. The last argument of formatAmPmText chooses upper case.
     */
    @Test
    public void clockTextAtMidnightNoonAndAfternoon() {
        assertEquals("12:00", AdManager.formatHourText(0, 0, false, true));
        assertEquals("AM", AdManager.formatAmPmText(0, 0, true));
        assertEquals("12:30", AdManager.formatHourText(12, 30, false, true));
        assertEquals("PM", AdManager.formatAmPmText(12, 30, true));
        assertEquals("03:45", AdManager.formatHourText(15, 45, false, true));
        assertEquals("3:45", AdManager.formatHourText(15, 45, false, false));
        assertEquals("15:45", AdManager.formatHourText(15, 45, true, true));
        assertEquals("pm", AdManager.formatAmPmText(15, 45, false));
    }
}
