/*
 * Combines an Android DatePicker and a TimePicker that includes seconds into one Joda DateTime; it
 * starts from the current instant, so the zone and milliseconds come from now.
 */
package com.tellaro.Util;

import android.widget.DatePicker;

import com.brasavia.timepickerwithseconds.view.TimePicker;

import org.joda.time.DateTime;

public class DateTimePickers {
    public static DateTime toDateTime(DatePicker datePicker, TimePicker timePicker) {
        int day = datePicker.getDayOfMonth();
        // DatePicker months run 0–11, so the month is shifted by one below; for example, 0 becomes
        // January (1).
        int month = datePicker.getMonth();
        int year = datePicker.getYear();
        int hour = timePicker.getCurrentHour();
        int min = timePicker.getCurrentMinute();
        int sec = timePicker.getCurrentSeconds();
        DateTime dt = new DateTime();
        return dt.withYear(year)
                .withMonthOfYear(month + 1)
                .withDayOfMonth(day)
                .withHourOfDay(hour)
                .withMinuteOfHour(min)
                .withSecondOfMinute(sec);
    }
}
