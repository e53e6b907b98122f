// Stand-in for the unserved com.ikovac.timepickerwithseconds library: only the members this app calls.
package com.ikovac.timepickerwithseconds;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Locale;

/** Three spinners: hours 0-23, minutes 0-59, seconds 0-59. */
public class TimePicker extends LinearLayout {
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private final NumberPicker secondPicker;
    private boolean is24HourView = true;

    public TimePicker(Context context) {
        this(context, null);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.US, "%02d", value);
            }
        };
        hourPicker = makePicker(context, 23, twoDigits);
        minutePicker = makePicker(context, 59, twoDigits);
        secondPicker = makePicker(context, 59, twoDigits);
    }

    private NumberPicker makePicker(Context context, int max, NumberPicker.Formatter formatter) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setFormatter(formatter);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    private static int clamp(Integer value, int max) {
        return value == null ? 0 : Math.max(0, Math.min(max, value));
    }

    public Integer getCurrentHour() {
        return hourPicker.getValue();
    }

    public void setCurrentHour(Integer hour) {
        hourPicker.setValue(clamp(hour, 23));
    }

    public Integer getCurrentMinute() {
        return minutePicker.getValue();
    }

    public void setCurrentMinute(Integer minute) {
        minutePicker.setValue(clamp(minute, 59));
    }

    public Integer getCurrentSeconds() {
        return secondPicker.getValue();
    }

    public void setCurrentSeconds(Integer seconds) {
        secondPicker.setValue(clamp(seconds, 59));
    }

    /** Kept for the caller's flag only: hours always run 0-23. */
    public void setIs24HourView(Boolean is24HourView) {
        // In the library's picker a false flag gives a 12-hour spinner with an AM/PM control,
        // whereas here it changes nothing shown.
        this.is24HourView = is24HourView == null || is24HourView;
    }

    public boolean is24HourView() {
        return is24HourView;
    }
}
