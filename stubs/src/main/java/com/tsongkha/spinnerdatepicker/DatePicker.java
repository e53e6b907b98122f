// Stand-in for the unserved com.tsongkha.spinnerdatepicker library: only the members this app calls.
package com.tsongkha.spinnerdatepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Three spinners (day, month, year). The month is zero-based, as in Calendar; the day range
 * follows the chosen month and year.
 */
public class DatePicker extends LinearLayout {
    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2100;

    private final NumberPicker dayPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker yearPicker;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        dayPicker = new NumberPicker(context);
        monthPicker = new NumberPicker(context);
        yearPicker = new NumberPicker(context);

        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        // getShortMonths() may hold a 13th empty entry; NumberPicker needs exactly 12.
        String[] months = new String[12];
        System.arraycopy(new DateFormatSymbols().getShortMonths(), 0, months, 0, 12);
        monthPicker.setDisplayedValues(months);
        yearPicker.setMinValue(MIN_YEAR);
        yearPicker.setMaxValue(MAX_YEAR);
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(31);

        NumberPicker.OnValueChangeListener fixDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        monthPicker.setOnValueChangedListener(fixDays);
        yearPicker.setOnValueChangedListener(fixDays);

        LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        // The spinners always run day, month, year here, whereas the library's DatePicker orders
        // them by the locale's date format.
        addView(dayPicker, lp);
        addView(monthPicker, new LayoutParams(lp));
        addView(yearPicker, new LayoutParams(lp));

        Calendar today = Calendar.getInstance();
        updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH));
    }

    /** Sets the shown date; monthOfYear is zero-based. Values out of range are clamped. */
    public void updateDate(int year, int monthOfYear, int dayOfMonth) {
        yearPicker.setValue(clamp(year, MIN_YEAR, MAX_YEAR));
        monthPicker.setValue(clamp(monthOfYear, 0, 11));
        updateDayRange();
        dayPicker.setValue(clamp(dayOfMonth, 1, dayPicker.getMaxValue()));
    }

    public int getYear() {
        return yearPicker.getValue();
    }

    /** Zero-based month. */
    public int getMonth() {
        return monthPicker.getValue();
    }

    public int getDayOfMonth() {
        return dayPicker.getValue();
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private void updateDayRange() {
        int maxDay = new GregorianCalendar(getYear(), getMonth(), 1)
                .getActualMaximum(Calendar.DAY_OF_MONTH);
        dayPicker.setMaxValue(maxDay);
    }
}
