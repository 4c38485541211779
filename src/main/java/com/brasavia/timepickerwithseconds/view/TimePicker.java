/*
 * Keeps a time of day as hour (0..23), minute and second, and shows it in horizontal NumberPicker
 * fields for hour, minute, second and AM/PM. Each field's change listener writes the matching
 * field of the stored time and then reports the whole time to the optional listener. The public
 * setters write the stored value, move the matching picker and then notify. updateHourControl is
 * the single place that maps the stored 0..23 hour onto the hour field and AM/PM field for the
 * current view, so it must run after each change of hour or view.
 */
package com.brasavia.timepickerwithseconds.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * A time picker with hour, minute and second fields, each a NumberPicker. The hour is kept as
 * 0..23; in the 12-hour view the hour field shows 1..12 beside an AM/PM field.
 */
public class TimePicker extends LinearLayout {

    /**
     * The callback interface used to indicate the time has been adjusted.
     */
    public interface OnTimeChangedListener {

        /**
         * @param view The view associated with this listener.
         * @param hourOfDay The current hour, 0..23.
         * @param minute The current minute.
         * @param seconds The current seconds.
         */
        void onTimeChanged(TimePicker view, int hourOfDay, int minute, int seconds);
    }

    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private final NumberPicker secondPicker;
    private final NumberPicker amPmPicker;

    private int currentHour;
    private int currentMinute;
    private int currentSecond;
    private boolean is24HourView = true;

    private OnTimeChangedListener onTimeChangedListener;

    /**
     * One formatter, shared by all instances, pads values below ten with a zero, e.g. 7 is shown
     * as "07".
     */
    private static final NumberPicker.Formatter TWO_DIGITS = new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            return String.format("%02d", value);
        }
    };

    public TimePicker(Context context) {
        this(context, null);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        hourPicker = new NumberPicker(context);
        hourPicker.setFormatter(TWO_DIGITS);
        hourPicker.setWrapSelectorWheel(true);
        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // In the 24-hour view the picker value is the hour itself.
                if (is24HourView) {
                    currentHour = newVal;
                } else {
                    // The 12-hour value plus the AM/PM field gives 0..23: 12 with AM gives 0 + 0 =
                    // 0, 12 with PM gives 0 + 12 = 12, and 3 with PM gives 15.
                    currentHour = (newVal % 12) + (amPmPicker.getValue() == 1 ? 12 : 0);
                }
                onTimeChanged();
            }
        });

        minutePicker = new NumberPicker(context);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setFormatter(TWO_DIGITS);
        minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                currentMinute = newVal;
                onTimeChanged();
            }
        });

        secondPicker = new NumberPicker(context);
        secondPicker.setMinValue(0);
        secondPicker.setMaxValue(59);
        secondPicker.setFormatter(TWO_DIGITS);
        secondPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                currentSecond = newVal;
                onTimeChanged();
            }
        });

        amPmPicker = new NumberPicker(context);
        amPmPicker.setMinValue(0);
        amPmPicker.setMaxValue(1);
        // Value 0 shows the first of the default locale's AM/PM strings and value 1 shows the
        // second, which is why 1 is read as PM throughout.
        amPmPicker.setDisplayedValues(new DateFormatSymbols().getAmPmStrings());
        amPmPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Only the half of the day changes: 3 becomes 15 on PM, and 15 becomes 3 on AM.
                currentHour = (currentHour % 12) + (newVal == 1 ? 12 : 0);
                onTimeChanged();
            }
        });

        addView(hourPicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(minutePicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(secondPicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(amPmPicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Starts on the current time, in the 24-hour view.
        Calendar now = Calendar.getInstance();
        currentHour = now.get(Calendar.HOUR_OF_DAY);
        currentMinute = now.get(Calendar.MINUTE);
        currentSecond = now.get(Calendar.SECOND);
        minutePicker.setValue(currentMinute);
        secondPicker.setValue(currentSecond);
        // The hour field gets no range until this call, which sets it and hides the AM/PM field
        // because the view starts as 24-hour.
        updateHourControl();
    }

    public void setOnTimeChangedListener(OnTimeChangedListener onTimeChangedListener) {
        this.onTimeChangedListener = onTimeChangedListener;
    }

    /**
     * @return The current hour, 0..23.
     */
    public Integer getCurrentHour() {
        return currentHour;
    }

    /**
     * Sets the hour (0..23).
     */
    public void setCurrentHour(Integer hour) {
        // Null and an unchanged hour are ignored, so the listener is not called for them.
        // Otherwise the listener gets the new hour.
        if (hour == null || hour == currentHour) {
            return;
        }
        currentHour = hour;
        // The controls are redrawn from the stored hour, so in the 12-hour view the AM/PM field
        // follows it too.
        updateHourControl();
        onTimeChanged();
    }

    public Integer getCurrentMinute() {
        return currentMinute;
    }

    public void setCurrentMinute(Integer minute) {
        // Same rule as the hour: null or an unchanged minute does nothing and notifies no one.
        if (minute == null || minute == currentMinute) {
            return;
        }
        currentMinute = minute;
        minutePicker.setValue(minute);
        onTimeChanged();
    }

    public Integer getCurrentSeconds() {
        return currentSecond;
    }

    public void setCurrentSecond(Integer second) {
        if (second == null || second == currentSecond) {
            return;
        }
        currentSecond = second;
        secondPicker.setValue(second);
        onTimeChanged();
    }

    public boolean is24HourView() {
        return is24HourView;
    }

    /**
     * Switches between the 24-hour view and the 12-hour view with AM/PM. The hour is kept.
     */
    public void setIs24HourView(Boolean is24HourView) {
        // The Boolean is unboxed for the comparison, so null is checked first. Switching the view
        // does not call the listener, because the time stays the same.
        if (is24HourView == null || this.is24HourView == is24HourView) {
            return;
        }
        this.is24HourView = is24HourView;
        updateHourControl();
    }

    private void updateHourControl() {
        if (is24HourView) {
            // The range is set before setValue so the stored hour falls within it.
            hourPicker.setMinValue(0);
            hourPicker.setMaxValue(23);
            hourPicker.setValue(currentHour);
            amPmPicker.setVisibility(GONE);
        } else {
            hourPicker.setMinValue(1);
            hourPicker.setMaxValue(12);
            // The hour maps to 1..12, e.g. 0 is shown as 12 AM, 12 as 12 PM and 13 as 1 PM.
            int hour12 = currentHour % 12;
            hourPicker.setValue(hour12 == 0 ? 12 : hour12);
            amPmPicker.setValue(currentHour < 12 ? 0 : 1);
            amPmPicker.setVisibility(VISIBLE);
        }
    }

    private void onTimeChanged() {
        // With no listener set, a change is only stored.
        if (onTimeChangedListener != null) {
            onTimeChangedListener.onTimeChanged(this, currentHour, currentMinute, currentSecond);
        }
    }
}
