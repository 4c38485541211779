/*
 * Draws one month as a table: a header with previous and next arrows, the month name and year, a
 * row of three-letter weekday names, then up to six week rows padded with grey numbers from the
 * neighbouring months. init takes the reference day from the database's last measurement date or
 * the current time, truncated to midnight. Arrow taps move displayedMonth and rebuild with a
 * slide. A day tap stores the highlight, rebuilds, broadcasts the chosen day's time and dismisses
 * the dialog given to setDialog, which must be set first.
 */
package com.tellaro.Util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.tellaro.R;
import com.tellaro.datalayer.DatabaseManager;

import java.util.Calendar;
import java.util.Locale;

public class MonthView extends TableLayout {

    private Context context;

    /**
     * buildCalendar compares todayMonth as a 1-based month against MONTH + 1; selectedDay is the
     * last tapped day of month.
     */
    int selectedDay = 0;
    int todayMonth = 0;
    int todayYear = 0;

    public int firstDayOfWeek = Calendar.SUNDAY;
    private String[] dayLabels;
    /**
     * Indexed by day of month 1 to 31, with index 0 unused. Entries start null, and unboxing a
     * null entry throws; buildCalendar catches that and draws the plain background.
     */
    private Boolean[] markedDays = new Boolean[32];

    /**
     * The order matches the weekday columns of a Sunday-first grid; the next array gives the
     * Monday-first order.
     */
    private int[] sundayFirstDayNameIds = {R.string.sunday, R.string.monday,
            R.string.tuesday, R.string.wednesday, R.string.thursday,
            R.string.friday, R.string.saturday};

    private int[] mondayFirstDayNameIds = {R.string.monday, R.string.tuesday,
            R.string.wednesday, R.string.thursday, R.string.friday,
            R.string.saturday, R.string.sunday};

    private int[] monthNameIds = {R.string.january, R.string.february,
            R.string.march, R.string.april, R.string.may, R.string.june,
            R.string.july, R.string.august, R.string.september,
            R.string.october, R.string.november, R.string.december};

    private String[] monthNames = new String[12];

    /**
     * The in-month cell drawn as today or as highlighted in the last build; cellView is only
     * scratch for the cell being built.
     */
    private TextView selectedView;
    private TextView cellView;
    private DatabaseManager database;

    // Animation support
    private TranslateAnimation slideInAnimation;
    private TranslateAnimation slideOutAnimation;

    // Calendars for keeping track of month/year displayed
    Calendar today;
    /**
     * Starts as a clone of today and is moved both by navigation and by buildCalendar, which
     * leaves its date on the last day drawn.
     */
    Calendar displayedMonth;
    Calendar previousMonth;

    private TableRow currentRow;
    private AlertDialog dialog;

    public AlertDialog getDialog() {
        return dialog;
    }

    public void setDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Chooses the row animation: true after a next tap, false after a previous tap and at startup.
     */
    private boolean movingForward = false;

    public MonthView(Context context) {
        super(context);
        init(context);
    }

    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void prepare() {
    }

    private void init(Context context) {
        this.context = context;
        database = DatabaseManager.getInstance();
        // Only the exact locale string it_IT starts weeks on Monday; it_CH, for example, keeps
        // Sunday.
        if (Locale.getDefault().toString().equals("it_IT"))
            firstDayOfWeek = Calendar.MONDAY;

        Resources resources = getResources();

        for (int i = 0; i < 12; i++) {
            monthNames[i] = resources.getString(monthNameIds[i]);
        }

        dayLabels = new String[7];
        setStretchAllColumns(true);
        // A value of -1 is taken to mean no stored measurement date, and the current time is used
        // instead.
        if (database.getLastDateMeasure() != -1L) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(database.getLastDateMeasure());
            today = calendar;
        } else
            today = Calendar.getInstance();

        // Truncating to midnight lets displayedMonth.equals(today) match the today cell, since day
        // cells differ from today only in their date fields.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.clear(Calendar.MINUTE);
        today.clear(Calendar.SECOND);
        today.clear(Calendar.MILLISECOND);

        // Set before the clone below so displayedMonth shares it. Calendar.equals compares this
        // setting too, and it also shapes WEEK_OF_YEAR.
        if (firstDayOfWeek == Calendar.MONDAY)
            today.setFirstDayOfWeek(Calendar.MONDAY);

        displayedMonth = (Calendar) today.clone();

        buildCalendar(true);
    }

    /**
     * Rebuilds the header and the day grid of the displayed month.
     *
     * @param animate True to animate the rows sliding in. False otherwise.
     */
    @SuppressWarnings("deprecation")
    void buildCalendar(boolean animate) {
        prepare();
        if (animate) {
            // Offsets are absolute pixels taken from the current width, which is still 0 when init
            // runs from the constructor. slideIn moves rows right by one width; slideOut moves
            // them left.
            slideInAnimation = new TranslateAnimation(0, getWidth(), 1, 1);
            slideInAnimation.setDuration(300);
            slideOutAnimation = new TranslateAnimation(0, -getWidth(), 1, 1);
            slideOutAnimation.setDuration(300);
        }

        Resources resources = getResources();

        // Short day names in the configured week order
        for (int i = 0; i < 7; i++) {
            String dayName = "";
            if (firstDayOfWeek == Calendar.MONDAY)
                dayName = resources.getString(mondayFirstDayNameIds[i]);
            else
                dayName = resources.getString(sundayFirstDayNameIds[i]);
            // Keeps the first three characters; a day name shorter than three throws
            // StringIndexOutOfBoundsException.
            dayLabels[i] = dayName.substring(0, 3);
        }

        removeAllViews();

        // Moving to day 1 makes DAY_OF_WEEK below describe the first of the month.
        displayedMonth.set(Calendar.DATE, 1);

        // firstDay is the number of leading cells taken from the previous month. A month starting
        // on Wednesday (DAY_OF_WEEK 4) gets 3 in a Sunday-first grid.
        int firstDay = displayedMonth.get(Calendar.DAY_OF_WEEK) - 1; // Sunday = 0, Monday = 1

        // A Monday-first grid shifts everything by one and wraps Sunday from -1 to 6, so the
        // Wednesday example gives 2.
        if (firstDayOfWeek == Calendar.MONDAY) {
            firstDay--;
            if (firstDay == -1)
                firstDay = 6;
        }
        int rowIndex = displayedMonth.get(Calendar.WEEK_OF_YEAR) - 1;

        if (firstDay == 0 && displayedMonth.get(Calendar.MONTH) == Calendar.JANUARY)
            rowIndex = 1;
        if (rowIndex == 0)
            rowIndex = 1;

        previousMonth = (Calendar) (displayedMonth.clone());
        previousMonth.add(Calendar.MONTH, -1);
        int daysInPreviousMonth = previousMonth.getActualMaximum(Calendar.DATE);
        // This is the first leading number. After a 31-day month with firstDay 3 it is 29, so the
        // cells read 29, 30, 31.
        int dayOffset = daysInPreviousMonth - firstDay + 1;
        int outMonthDays = 1;

        RelativeLayout topLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.monthtop, null);

        ImageView previousMonthButton = (ImageView) topLayout.findViewById(R.id.imgLeft);
        // navListener tells the two arrows apart by these tags, and any tag other than "<" moves
        // forward.
        previousMonthButton.setTag("<");
        previousMonthButton.setOnClickListener(navListener);

        // MONTH YEAR defined at the top
        cellView = (TextView) topLayout.findViewById(R.id.txtDay);
        cellView.setText(monthNames[displayedMonth.get(Calendar.MONTH)]);
        ((TextView) topLayout.findViewById(R.id.txtYear)).setText(displayedMonth.get(Calendar.YEAR) + "");
        ImageView nextMonth = (ImageView) topLayout.findViewById(R.id.imgRight);
        nextMonth.setTag(">");
        nextMonth.setOnClickListener(navListener);

        this.addView(topLayout);

        // Days of the week headers
        currentRow = new TableRow(context);
        // Seven cells at weight 0.1 fill a weight sum of 0.7, so the columns share the width
        // equally.
        currentRow.setWeightSum(0.7f);

        TableRow.LayoutParams lpRow = new TableRow.LayoutParams();
        lpRow.weight = 0.1f;

        for (int i = 0; i < 7; i++) {
            cellView = new TextView(context);
            cellView.setBackgroundResource(R.drawable.calheader);
            cellView.setPadding(10, 3, 10, 3);
            cellView.setLayoutParams(lpRow);
            cellView.setTextColor(Color.parseColor("#9C9A9D"));
            cellView.setText(dayLabels[i]);
            cellView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            cellView.setGravity(Gravity.CENTER);
            currentRow.addView(cellView);
        }
        if (animate) {
            if (movingForward)
                currentRow.startAnimation(slideOutAnimation);
            else
                currentRow.startAnimation(slideInAnimation);
        }
        this.addView(currentRow);
        currentRow.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        int day = 1;

        lpRow = new TableRow.LayoutParams();
        lpRow.weight = 0.1f;

        // The check runs only at the start of a row, so a 28-day February starting in the first
        // column stops after four rows.
        for (int i = 0; i < 6; i++) { // At most 6 week rows
            if (day > displayedMonth.getActualMaximum(Calendar.DATE))
                break;
            currentRow = new TableRow(context);
            currentRow.setWeightSum(0.7f);
            for (int j = 0; j < 7; j++) {
                cellView = new TextView(context);
                cellView.setLayoutParams(lpRow);
                cellView.setBackgroundResource(R.drawable.rectgrad);
                cellView.setGravity(Gravity.CENTER);
                cellView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                cellView.setTextColor(Color.GRAY);
                if (j < firstDay && day == 1) {
                    String num = String.valueOf(dayOffset);
                    dayOffset++;
                    cellView.setText(Html.fromHtml("<b>" + num + "</b>"));
                } else if (day > displayedMonth.getActualMaximum(Calendar.DATE)) {
                    cellView.setText(Html.fromHtml("<b>" + String.valueOf(outMonthDays++) + "</b>"));
                } else {

                    try {
                        if (markedDays[day])
                            cellView.setBackgroundResource(R.drawable.dayinmonth);
                        else
                            cellView.setBackgroundResource(R.drawable.rectgrad);
                    } catch (Exception e) {
                        cellView.setBackgroundResource(R.drawable.rectgrad);
                    }
                    // Moving displayedMonth to each drawn day makes the equals test below compare
                    // full dates. It also leaves displayedMonth on the month's last day when the
                    // build ends.
                    displayedMonth.set(Calendar.DATE, day);
                    cellView.setTag(day);
                    cellView.setOnClickListener(dayClickListener);
                    // The today marker wins over the highlighted day when both fall on the same
                    // cell.
                    if (displayedMonth.equals(today)) {
                        selectedView = cellView;
                        cellView.setBackgroundResource(R.drawable.current_day);
                        cellView.setTextColor(Color.BLACK);
                    } else if (highlightedDay == day) {
                        selectedView = cellView;
                        cellView.setBackgroundResource(R.drawable.selectedgrad);
                        cellView.setTextColor(Color.LTGRAY);
                    } else {
                        cellView.setTextColor(Color.LTGRAY);
                    }
                    cellView.setText(Html.fromHtml("<b>" + String.valueOf(day) + "</b>"));
                    // #33b5e5 is the same colour as ColorUtils.holoBlue and marks the Sunday
                    // column: column 0 in a Sunday-first grid, column 6 in a Monday-first one.
                    if (firstDayOfWeek == Calendar.SUNDAY && j == 0)
                        cellView.setTextColor(Color.parseColor("#33b5e5"));
                    if (firstDayOfWeek == Calendar.MONDAY && j == 6)
                        cellView.setTextColor(Color.parseColor("#33b5e5"));
                    // day is incremented here for the next cell, so day == selectedDay + 1 matches
                    // this cell's own number. The month and year must also match todayMonth
                    // (1-based) and todayYear, and a match replaces the drawable with plain grey.
                    if (++day == selectedDay + 1 && todayMonth == (displayedMonth.get(Calendar.MONTH) + 1)
                            && todayYear == displayedMonth.get(Calendar.YEAR)) {
                        cellView.setBackgroundColor(Color.GRAY);
                    }
                }
                // Padding is set after the backgrounds because setting a drawable background
                // replaces the view's padding with the drawable's.
                cellView.setPadding(8, 8, 8, 8);
                currentRow.addView(cellView);
            }
            if (animate) {
                if (movingForward)
                    currentRow.startAnimation(slideOutAnimation);
                else
                    currentRow.startAnimation(slideInAnimation);
            }
            this.addView(currentRow);
        }
    }

    private OnClickListener navListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag().equals("<")) {
                displayedMonth.add(Calendar.MONTH, -1);
                movingForward = false;
            } else {
                displayedMonth.add(Calendar.MONTH, 1);
                movingForward = true;
            }
            // The highlight is cleared so a day number tapped in one month is not highlighted in
            // the next.
            highlightedDay = 0;
            buildCalendar(true);
        }
    };

    /**
     * The day of month drawn as selected in the displayed month; 0 means none, since days start at
     * 1.
     */
    int highlightedDay = 0;

    private OnClickListener dayClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectedView != null) {
                selectedView.setBackgroundResource(R.drawable.rectgrad);
                // Padding is restored because setBackgroundResource replaced it with the
                // drawable's.
                selectedView.setPadding(8, 8, 8, 8);
            }
            if (selectedView.getText().toString().trim().equals(String.valueOf(today.get(Calendar.DATE)))) {
                selectedView.setBackgroundResource(R.drawable.selectedgrad);
            }
            // Only in-month cells get this listener, and their tag is the Integer day set in
            // buildCalendar, so parsing its string works.
            selectedDay = Integer.parseInt(v.getTag().toString());
            highlightedDay = selectedDay;
            selectedView = (TextView) v;
            selectedView.setBackgroundResource(R.drawable.selectedgrad);
            // The rebuild redraws every cell and applies the highlight from highlightedDay. It
            // leaves displayedMonth on the month's last day, so the next line sets the tapped day
            // again.
            buildCalendar(false); // Create without animating
            displayedMonth.set(Calendar.DAY_OF_MONTH, selectedDay);
            Intent passedData = new Intent("com.tellaro.NOTIFICATION_RECEIVED");
            // The extra holds the tapped day in milliseconds, at the time of day carried over from
            // today, which is midnight.
            passedData.putExtra("CALENDAR_DAY_SELECTED", displayedMonth.getTimeInMillis());
            context.sendBroadcast(passedData);

            // dialog must have been set through setDialog before any tap, or this throws
            // NullPointerException.
            dialog.dismiss();
        }
    };
}
