/*
 * Shows a two-tab alert dialog for choosing a reminder moment, with a date picker on one tab and a
 * time picker with seconds on the other. setDateTime seeds both pickers and the dateTime field and
 * registers the dialog as their change listener. After that, each picker change updates the field
 * and rewrites the title as a date line over a time line. Horizontal drags on the dialog switch
 * tabs through slideTab, which also starts slide animations on both tab layouts.
 */
package com.tellaro.Util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.brasavia.timepickerwithseconds.view.TimePicker;
import com.brasavia.timepickerwithseconds.view.TimePicker.OnTimeChangedListener;
import com.tellaro.R;

import org.joda.time.DateTime;

public class DateTimeReminderDialog extends AlertDialog implements DatePicker.OnDateChangedListener, OnTimeChangedListener {
    /**
     * Holds the values shown in the title; setDateTime replaces it and the change callbacks adjust
     * it.
     */
    private DateTime dateTime;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private LinearLayout dateLayout;
    private LinearLayout timeLayout;
    /**
     * X position recorded on ACTION_DOWN and compared with the ACTION_UP position in onTouchEvent.
     */
    private float touchStartX;
    private boolean animationEnabled = true;
    private long animationDuration = 500;

    TabHost tabHost;

    public DateTimeReminderDialog(Context context) {
        super(context);

        LayoutInflater inflater = getLayoutInflater();
        View pickerView = inflater.inflate(R.layout.reminder_picker, null);

        // setup() is required before addTab when the TabHost comes from an inflated layout rather
        // than from a TabActivity.
        tabHost = (TabHost) pickerView.findViewById(R.id.tabhost);
        tabHost.setup();

        TabHost.TabSpec dateSpec = tabHost.newTabSpec("tag1");
        dateSpec.setContent(R.id.datepicker);
        dateSpec.setIndicator("Date");
        tabHost.addTab(dateSpec);

        TabHost.TabSpec timeSpec = tabHost.newTabSpec("tag2");
        timeSpec.setContent(R.id.timepicker);
        timeSpec.setIndicator("Time");
        tabHost.addTab(timeSpec);

        setView(pickerView);

        datePicker = (DatePicker) pickerView.findViewById(R.id.dpReminder);
        timePicker = (TimePicker) pickerView.findViewById(R.id.tpReminder);
        dateLayout = (LinearLayout) pickerView.findViewById(R.id.datepicker);
        timeLayout = (LinearLayout) pickerView.findViewById(R.id.timepicker);

        // No picker listener is attached until setDateTime runs, so until then this value changes
        // only through that method.
        dateTime = DateTime.now();
        setTitle("Set Reminder");
    }

    public DateTime getDateTime() {
        //drop the milliseconds left over from the current time
        return DateTimePickers.toDateTime(datePicker, timePicker).secondOfDay().roundFloorCopy();
    }

    @Override
    public void onTimeChanged(TimePicker picker, int hour, int minute, int second) {
        // Milliseconds are cleared so the field holds whole seconds.
        dateTime = dateTime.withTime(hour, minute, second, 0);
        setTitle(dateTime.toString(getContext().getString(R.string.EEE_dd_MMM_yyyy)) + "\n" +
                dateTime.toString(getContext().getString(R.string.HH_mm)));
    }

    public void setDateTime(DateTime dateTime) {
        this.dateTime = dateTime;

        // Joda months are 1–12 and DatePicker months are 0–11, hence the minus one; passing this
        // makes the dialog the date listener.
        datePicker.init(
                this.dateTime.getYear(),
                this.dateTime.getMonthOfYear() - 1,
                this.dateTime.getDayOfMonth(),
                this);

        // The listener is detached while the three setters run, so any change callbacks they raise
        // do not reach onTimeChanged; it is reattached once all fields are set.
        timePicker.setOnTimeChangedListener(null);
        timePicker.setCurrentHour(this.dateTime.getHourOfDay());
        timePicker.setCurrentMinute(this.dateTime.getMinuteOfHour());
        timePicker.setCurrentSecond(this.dateTime.getSecondOfMinute());
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener(this);

        setTitle(this.dateTime.toString(getContext().getString(R.string.EEE_dd_MMM_yyyy)) + "\n" +
                this.dateTime.toString(getContext().getString(R.string.HH_mm)));
    }

    /**
     * Moves one tab left or right and stops at either end; with the two tabs here, moving right
     * from tab 1 or left from tab 0 changes nothing and starts no animation.
     */
    public void slideTab(boolean right) {
        if (!right) {
            if (tabHost.getCurrentTab() != 0) {
                tabHost.setCurrentTab(tabHost.getCurrentTab() - 1);

                // Going left reveals the date tab (tab 0), so it slides in from the left while the
                // time tab leaves to the right; the right branch mirrors this.
                dateLayout.setAnimation(createSlideInFromLeft());
                timeLayout.setAnimation(createSlideOutToRight());
            }
        } else {
            if (tabHost.getCurrentTab() != tabHost.getTabWidget().getTabCount() - 1) {
                tabHost.setCurrentTab(tabHost.getCurrentTab() + 1);

                dateLayout.setAnimation(createSlideOutToLeft());
                timeLayout.setAnimation(createSlideInFromRight());
            }
        }
    }

    public Animation createSlideInFromRight() {
        // X moves from one parent width to the right back to zero while Y stays fixed; the other
        // three builders differ only in their start and end X.
        Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);

        inFromRight.setDuration(animationDuration);
        inFromRight.setInterpolator(new AccelerateInterpolator());

        return inFromRight;
    }

    public Animation createSlideInFromLeft() {
        Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);

        inFromLeft.setDuration(animationDuration);
        inFromLeft.setInterpolator(new AccelerateInterpolator());

        return inFromLeft;
    }

    public Animation createSlideOutToRight() {
        Animation outToRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);

        outToRight.setDuration(animationDuration);
        outToRight.setInterpolator(new AccelerateInterpolator());

        return outToRight;
    }

    public Animation createSlideOutToLeft() {
        Animation outToLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);

        outToLeft.setDuration(animationDuration);
        outToLeft.setInterpolator(new AccelerateInterpolator());

        return outToLeft;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        // The picker's 0-based month is shifted to Joda's 1-based month; the time of day is kept
        // from the field.
        dateTime = dateTime.withYear(year).withMonthOfYear(month + 1).withDayOfMonth(day);
        setTitle(dateTime.toString(getContext().getString(R.string.EEE_dd_MMM_yyyy)) + "\n" +
                dateTime.toString(getContext().getString(R.string.HH_mm)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any nonzero horizontal difference between press and release switches tabs, with no
        // minimum distance; an equal X leaves the tab unchanged.
        switch(event.getAction()) {
            //when user first touches the screen we get the x coordinate
            case MotionEvent.ACTION_DOWN: {
                touchStartX = event.getX();
                break;
            }
            case MotionEvent.ACTION_UP: {
                float currentX = event.getX();

                //if left to right sweep event on screen
                if (touchStartX < currentX) {
                    slideTab(false);
                }

                //if right to left sweep event on screen
                if (touchStartX > currentX) {
                    slideTab(true);
                }
                break;
            }
        }

        return super.onTouchEvent(event);
    }
}
