package com.brasavia.timepickerwithseconds.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.tellaro.R;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Alert dialog wrapping a TimePicker with a seconds field. The title tracks the picked time, and
 * Set reports hour, minute and seconds.
 */
public class TimePickerDialog extends AlertDialog implements
        DialogInterface.OnClickListener, TimePicker.OnTimeChangedListener {


    private static final String HOUR = "hour";
    private static final String MINUTE = "minute";
    private static final String SECONDS = "seconds";
    private static final String IS_24_HOUR = "is24hour";

    private final TimePicker timePicker;
    private final OnTimeSetListener callback;

    private final Calendar calendar;
    private final DateFormat timeFormat;

    int hour;
    int minute;
    int second;
    boolean is24Hour;

    /**
     * The callback interface used to indicate the user is done filling in
     * the time (pressed the Set button).
     */
    public interface OnTimeSetListener {

        /**
         * @param view The view associated with this listener.
         * @param hourOfDay The hour that was set.
         * @param minute The minute that was set.
         * @param seconds The seconds that were set.
         */
        void onTimeSet(TimePicker view, int hourOfDay, int minute, int seconds);

    }

    /**
     * @param context Parent.
     * @param callBack How parent is notified.
     * @param hourOfDay The initial hour.
     * @param minute The initial minute.
     * @param second The initial seconds.
     * @param is24HourView Whether this is a 24 hour view, or AM/PM.
     */
    public TimePickerDialog(Context context, OnTimeSetListener callBack,
            int hourOfDay, int minute, int second, boolean is24HourView) {
        // Theme 0 uses the default alert dialog theme.
        this(context, 0, callBack, hourOfDay, minute, second, is24HourView);
    }

    /**
     * @param context Parent.
     * @param theme the theme to apply to this dialog
     * @param callBack How parent is notified.
     * @param hourOfDay The initial hour.
     * @param minute The initial minute.
     * @param second The initial seconds.
     * @param is24HourView Whether this is a 24 hour view, or AM/PM.
     */
    public TimePickerDialog(Context context, int theme, OnTimeSetListener callBack,
            int hourOfDay, int minute, int second, boolean is24HourView) {
        super(context, theme);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        callback = callBack;
        hour = hourOfDay;
        this.minute = minute;
        this.second = second;
        this.is24Hour = is24HourView;
        timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        calendar = java.util.Calendar.getInstance();
        // This runs before the picker is inflated. It depends only on calendar and timeFormat, so
        // those two must be assigned before this call.
        updateTitle(hour, this.minute, this.second);

        setButton(context.getText(R.string.time_set), this);
        // A null listener means Cancel only dismisses the dialog; the callback is never invoked.
        setButton2(context.getText(R.string.cancel), (DialogInterface.OnClickListener) null);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.time_picker_dialog, null);
        setView(view);
        timePicker = (TimePicker) view.findViewById(
                R.id.timePicker);

        // initialize state
        timePicker.setCurrentHour(hourOfDay);
        timePicker.setCurrentMinute(this.minute);
        timePicker.setCurrentSecond(this.second);
        timePicker.setIs24HourView(this.is24Hour);
        // The listener is attached after the initial values are set, so setting them cannot call
        // back into it.
        timePicker.setOnTimeChangedListener(this);
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute, int second) {
        updateTitle(hourOfDay, minute, second);
    }

    private void updateTitle(int hour, int minute, int second) {
        calendar.set(java.util.Calendar.HOUR_OF_DAY, hour);
        calendar.set(java.util.Calendar.MINUTE, minute);
        calendar.set(java.util.Calendar.SECOND, second);
        // Seconds are appended after the whole locale-formatted string. With hour 9, minute 5,
        // second 7 and a "HH:mm" format this gives "09:05" + ":" + "07". If the format ends in an
        // AM/PM marker, the seconds come after the marker.
        setTitle(timeFormat.format(calendar.getTime())+ ":" +String.format("%02d", second));
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      if (callback != null) {
          // Focus is cleared before the values are read, so a field that is still focused is left
          // first.
          timePicker.clearFocus();
          callback.onTimeSet(timePicker, timePicker.getCurrentHour(),
                  timePicker.getCurrentMinute(), timePicker.getCurrentSeconds());
      }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A missing key reads back as 0 or false, so without saved state this would show 00:00:00.
        int hour = savedInstanceState.getInt(HOUR);
        int minute = savedInstanceState.getInt(MINUTE);
        int seconds = savedInstanceState.getInt(SECONDS);

        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        timePicker.setCurrentSecond(seconds);
        timePicker.setIs24HourView(savedInstanceState.getBoolean(IS_24_HOUR));
        // Re-attaches this dialog so edits after a restore still refresh the title.
        timePicker.setOnTimeChangedListener(this);
        updateTitle(hour, minute, seconds);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        // Values are read from the picker rather than the hour/minute/second fields, which keep
        // only the constructor's initial values.
        state.putInt(HOUR, timePicker.getCurrentHour());
        state.putInt(MINUTE, timePicker.getCurrentMinute());
        state.putInt(SECONDS, timePicker.getCurrentSeconds());
        state.putBoolean(IS_24_HOUR, timePicker.is24HourView());
        return state;
    }

}
