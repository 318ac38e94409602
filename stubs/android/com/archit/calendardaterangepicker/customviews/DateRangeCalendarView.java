// Stand-in for calendardaterangepicker's DateRangeCalendarView (library not served here): shows the
// selected range as text above a plain android.widget.CalendarView limited to the visible months; no
// range calendar is drawn. A day tapped in the calendar goes to pickDate: the first tap starts a
// range (onFirstDateSelected), the next tap on the same or a later day ends it (onDateRangeSelected);
// a tap on an earlier day starts a new range. setSelectedDateRange only shows a range and calls nothing.
package com.archit.calendardaterangepicker.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CalendarView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateRangeCalendarView extends LinearLayout {

    public interface CalendarListener {

        void onFirstDateSelected(Calendar startDate);

        void onDateRangeSelected(Calendar startDate, Calendar endDate);
    }

    private final TextView rangeText;
    private final CalendarView calendarView;
    private CalendarListener listener;
    private Calendar startDate, endDate;

    public DateRangeCalendarView(Context context) {
        this(context, null);
    }

    public DateRangeCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        rangeText = new TextView(context);
        calendarView = new CalendarView(context);
        addView(rangeText);
        addView(calendarView);
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                Calendar day = Calendar.getInstance();
                day.set(year, month, dayOfMonth);
                pickDate(day);
            }
        });
    }

    public void setCalendarListener(CalendarListener calendarListener) {
        listener = calendarListener;
    }

    /** Limits the calendar to the months from minMonth to maxMonth. */
    public void setVisibleMonthRange(Calendar minMonth, Calendar maxMonth) {
        Calendar first = (Calendar) minMonth.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        Calendar last = (Calendar) maxMonth.clone();
        last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
        calendarView.setMinDate(first.getTimeInMillis());
        calendarView.setMaxDate(last.getTimeInMillis());
    }

    public void setCurrentMonth(Calendar calendar) {
        calendarView.setDate(calendar.getTimeInMillis());
    }

    public void setSelectedDateRange(Calendar startDate, Calendar endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        showRange();
    }

    public Calendar getStartDate() {
        return startDate;
    }

    public Calendar getEndDate() {
        return endDate;
    }

    /** What a tap on a day does. */
    public void pickDate(Calendar day) {
        if (startDate == null || endDate != null || day.before(startDate)) {
            startDate = day;
            endDate = null;
            showRange();
            if (listener != null) {
                listener.onFirstDateSelected(startDate);
            }
        } else {
            endDate = day;
            showRange();
            if (listener != null) {
                listener.onDateRangeSelected(startDate, endDate);
            }
        }
    }

    private void showRange() {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String text = startDate == null ? "" : format.format(startDate.getTime()) + "  --  ";
        rangeText.setText(endDate == null ? text : text + format.format(endDate.getTime()));
    }
}
