package com.km.timepickerlib;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

/**
 * A dialog holding the platform's radial (clock) time picker with OK and Cancel. OK reports the
 * chosen time to the listener; Cancel closes the dialog and reports nothing.
 */
public class TimePickerDialog extends DialogFragment {

    public interface TimePickerListener {
        void onTimeSet(TimePickerDialog dialog, int hourOfDay, int minute);
    }

    private TimePickerListener timePickerListener;
    private boolean hasStartTime;
    private int startHour;
    private int startMinute;

    public TimePickerDialog setTimePickerListener(TimePickerListener listener) {
        this.timePickerListener = listener;
        return this;
    }

    public TimePickerDialog build() {
        return this;
    }

    /**
     * The time the picker opens at; without it the picker opens at the current time.
     */
    public void setStartTime(int hourOfDay, int minute) {
        hasStartTime = true;
        startHour = hourOfDay;
        startMinute = minute;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceIds.LayoutIds.radial_time_picker_dialog, container, false);
        final TimePicker timePicker = (TimePicker) view.findViewById(ResourceIds.ViewIds.time_picker);
        if (hasStartTime) {
            timePicker.setCurrentHour(startHour);
            timePicker.setCurrentMinute(startMinute);
        }
        view.findViewById(ResourceIds.ViewIds.done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timePickerListener != null) {
                    timePickerListener.onTimeSet(TimePickerDialog.this, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                }
                dismiss();
            }
        });
        view.findViewById(ResourceIds.ViewIds.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
