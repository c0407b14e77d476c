/*
 * Lets the user pick a date and time on five number wheels laid side by side in equal widths:
 * year, month, day, hour and minute. init fills each wheel from mDate, and the year wheel spans
 * ten years either side of the current one. Any wheel change runs onPickerChanged, which narrows
 * the day wheel to the length of the chosen month, copies all five values into mDate and passes
 * them to the listener.
 */
package com.fenvolio.wxapp.frame.view.time;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Date and time picker in one row of wheels: year, month, day, hour, minute. It starts at the
 * current time; every change updates its Calendar and is reported to the listener.
 */
public class TimePickerView extends LinearLayout {

    /**
     * Seconds and milliseconds keep their values from creation; only the five wheel fields are
     * ever overwritten.
     */
    private final Calendar mDate = Calendar.getInstance();
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private OnDateTimeChangedListener onDateTimeChangedListener;

    public TimePickerView(Context context) {
        super(context);
        init(context);
    }

    public TimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int year = mDate.get(Calendar.YEAR);
        yearPicker = addPicker(context, year - 10, year + 10, year);
        monthPicker = addPicker(context, 1, 12, mDate.get(Calendar.MONTH) + 1);
        // The initial day range fits the current month; onPickerChanged adjusts it later.
        dayPicker = addPicker(context, 1, mDate.getActualMaximum(Calendar.DAY_OF_MONTH), mDate.get(Calendar.DAY_OF_MONTH));
        hourPicker = addPicker(context, 0, 23, mDate.get(Calendar.HOUR_OF_DAY));
        minutePicker = addPicker(context, 0, 59, mDate.get(Calendar.MINUTE));
    }

    private NumberPicker addPicker(Context context, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Pads single digits with a zero, e.g. 5 shows as 05.
                return value < 10 ? "0" + value : String.valueOf(value);
            }
        });
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                onPickerChanged();
            }
        });
        // Zero width with weight 1 gives each wheel an equal share of the row.
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private void onPickerChanged() {
        // The day wheel is limited to the length of the chosen month, e.g. 29 for February 2024.
        Calendar month = Calendar.getInstance();
        month.clear();
        // Only year, month and day 1 are set, so the month's length comes from the chosen month
        // alone.
        month.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        int maxDay = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        // A day past the new month's end is moved to its last day; e.g. 31 becomes 30 when June is
        // picked.
        if (dayPicker.getValue() > maxDay) {
            dayPicker.setValue(maxDay);
        }
        dayPicker.setMaxValue(maxDay);

        mDate.set(Calendar.YEAR, yearPicker.getValue());
        // The month wheel runs from 1 to 12 while Calendar months start at 0, hence the minus one.
        mDate.set(Calendar.MONTH, monthPicker.getValue() - 1);
        mDate.set(Calendar.DAY_OF_MONTH, dayPicker.getValue());
        mDate.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
        mDate.set(Calendar.MINUTE, minutePicker.getValue());
        if (onDateTimeChangedListener != null) {
            // Values are read back from mDate, so the month passed on is 0-based.
            onDateTimeChangedListener.onDateTimeChanged(this, mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH),
                    mDate.get(Calendar.DAY_OF_MONTH), mDate.get(Calendar.HOUR_OF_DAY), mDate.get(Calendar.MINUTE));
        }
    }

    /**
     * The picker's own Calendar, kept up to date with the wheels.
     */
    public Calendar getmDate() {
        return mDate;
    }

    public void setOnDateTimeChangedListener(OnDateTimeChangedListener listener) {
        this.onDateTimeChangedListener = listener;
    }

    public interface OnDateTimeChangedListener {
        /**
         * month is 0-based, as in Calendar.
         */
        void onDateTimeChanged(TimePickerView view, int year, int month, int dayOfMonth, int hourOfDay, int minute);
    }
}
