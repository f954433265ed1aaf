// Stand-in for Android-PickerView 4.x (not served): year/month/day/hour/minute/second NumberPickers
// in a dialog (fields shown as setType says), kept inside setRangDate; submit reports the date.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int DEFAULT_START_YEAR = 1900;
    private static final int DEFAULT_END_YEAR = 2100;

    private final NumberPicker[] mPickers = new NumberPicker[FIELDS.length];
    private final Calendar mCalendar = Calendar.getInstance();

    public TimePickerView(PickerOptions pickerOptions) {
        super(pickerOptions);
        if (pickerOptions.date != null) {
            mCalendar.setTimeInMillis(pickerOptions.date.getTimeInMillis());
        }
        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                readPickers();
                refresh();
            }
        };
        for (int i = 0; i < FIELDS.length; i++) {
            NumberPicker picker = new NumberPicker(context);
            picker.setWrapSelectorWheel(false);
            picker.setOnValueChangedListener(listener);
            boolean shown = pickerOptions.type == null || (i < pickerOptions.type.length && pickerOptions.type[i]);
            picker.setVisibility(shown ? View.VISIBLE : View.GONE);
            mPickers[i] = picker;
            mWheelsLayout.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        refresh();
    }

    @Override
    protected void onSubmit(View v) {
        if (mPickerOptions.timeSelectListener != null) {
            mPickerOptions.timeSelectListener.onTimeSelect(mCalendar.getTime(), v);
        }
    }

    // Month pickers show 1..12 while Calendar counts months from 0.
    private static int offset(int index) {
        return FIELDS[index] == Calendar.MONTH ? 1 : 0;
    }

    private void readPickers() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Calendar.YEAR, mPickers[0].getValue());
        c.set(Calendar.MONTH, mPickers[1].getValue() - 1);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.DAY_OF_MONTH, Math.min(mPickers[2].getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        c.set(Calendar.HOUR_OF_DAY, mPickers[3].getValue());
        c.set(Calendar.MINUTE, mPickers[4].getValue());
        c.set(Calendar.SECOND, mPickers[5].getValue());
        mCalendar.setTimeInMillis(c.getTimeInMillis());
    }

    // Clamps the date into the range and sets each picker's bounds: a field is limited by the
    // range only while all larger fields sit on the range's first or last value.
    private void refresh() {
        Calendar start = mPickerOptions.startDate;
        Calendar end = mPickerOptions.endDate;
        if (start != null && mCalendar.before(start)) {
            mCalendar.setTimeInMillis(start.getTimeInMillis());
        }
        if (end != null && mCalendar.after(end)) {
            mCalendar.setTimeInMillis(end.getTimeInMillis());
        }
        boolean atStart = start != null;
        boolean atEnd = end != null;
        for (int i = 0; i < FIELDS.length; i++) {
            int field = FIELDS[i];
            int min;
            int max;
            if (field == Calendar.YEAR) {
                min = start != null ? start.get(field) : DEFAULT_START_YEAR;
                max = end != null ? end.get(field) : DEFAULT_END_YEAR;
            } else {
                min = atStart ? start.get(field) : mCalendar.getActualMinimum(field);
                max = atEnd ? end.get(field) : mCalendar.getActualMaximum(field);
            }
            int value = mCalendar.get(field);
            NumberPicker picker = mPickers[i];
            int off = offset(i);
            picker.setMinValue(min + off);
            picker.setMaxValue(max + off);
            picker.setValue(value + off);
            atStart = atStart && value == start.get(field);
            atEnd = atEnd && value == end.get(field);
        }
    }
}
