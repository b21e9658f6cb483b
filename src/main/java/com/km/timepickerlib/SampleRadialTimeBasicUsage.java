/*
 * Shows a label and a button; each press opens a new TimePickerDialog as a fragment under a fixed
 * tag, and the chosen hour and minute come back through onTimeSet, which writes them into the
 * label. onResume finds the dialog again by that tag and re-attaches this activity as its
 * listener, so a dialog the fragment manager restored after the activity was recreated still
 * reports to the current instance.
 */
package com.km.timepickerlib;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class SampleRadialTimeBasicUsage extends FragmentActivity implements TimePickerDialog.TimePickerListener {
    private TextView resultText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutIds.text_and_button_colored);
        resultText = (TextView) findViewById(ResourceIds.ViewIds.text);
        final Button button = (Button) findViewById(ResourceIds.ViewIds.button);
        resultText.setText(ResourceIds.StringIds.no_value);
        button.setText(ResourceIds.StringIds.radial_time_picker);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This tag must match the one onResume searches for, or a restored dialog keeps no
                // listener.
                new TimePickerDialog().setTimePickerListener(SampleRadialTimeBasicUsage.this)
                        .show(getSupportFragmentManager(), "timePickerDialogFragment");
            }
        });

    }

    @Override
    public void onTimeSet(TimePickerDialog dialog, int hour, int minute) {
        resultText.setText(getString(ResourceIds.StringIds.radial_time_picker_result_value, hour, minute));
    }

    @Override
    public void onResume() {
        super.onResume();
        TimePickerDialog tpd = (TimePickerDialog)
                getSupportFragmentManager().findFragmentByTag("timePickerDialogFragment");
        // Null on first launch or whenever no dialog is showing.
        if(tpd != null){
            tpd.setTimePickerListener(this);
        }
    }
}
