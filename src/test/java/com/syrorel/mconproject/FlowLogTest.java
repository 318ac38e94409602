/*
 * Checks the flow log screen of a unit's menu end to end: the bar chart's bars, its total line and
 * the date heading for the default week, and again after a range is picked on the calendar view.
 * All expected labels and headings are built from one captured date with the helpers below, so
 * they match what the screen computes from the device clock. The bars helper turns the chart into
 * one comparable string, so each assertion covers every bar at once.
 */
package com.syrorel.mconproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.archit.calendardaterangepicker.customviews.DateRangeCalendarView;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.BarDataSet;
import com.syrorel.mconproject.logReport.FlowLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.GregorianCalendar;

import standin.AppHost;

@RunWith(RobolectricTestRunner.class)
public class FlowLogTest {

    /**
     * Captured once per class so every label and heading in a test is derived from the same day,
     * even if the run crosses midnight.
     */
    private static final LocalDate TODAY = LocalDate.now();

    @Before
    public void setUp() {
        AppHost.prepare();
    }

    @Test
    public void flowPerDayOfTheLastWeekOrAPickedRangeWithTheTotal() {
        MainPage main = Steps.openUnit("9876543210", "South Well");
        FlowLog log = (FlowLog) Steps.openFromMenu(main, R.id.flowLogMenuID);
        BarChart chart = log.findViewById(R.id.flowReportChartID);

        // The chart fills in after the screen's data arrives, so nothing is read until it has
        // data. The default heading runs from six days back to today, with a double dash between
        // the two dates.
        assertTrue(AppHost.idleUntil(() -> chart.getData() != null, 10000));
        assertEquals(day(6) + "  --  " + TODAY.format(DateTimeFormatter.ofPattern("dd/MM/yy")),
                ((TextView) log.findViewById(R.id.dateFlowLTVID)).getText().toString());
        assertEquals(label(6) + "=1250 " + label(4) + "=1530 " + label(1) + "=1120 " + label(0) + "=850", bars(chart));
        assertEquals("Total Flow : 14950 litres", chart.getDescription().getText());

        DateRangeCalendarView range = log.findViewById(R.id.calendarDateRangeID);
        // Two picks make a range from 30 days back to 5 days back. The readings 4, 1 and 0 days
        // back fall after its end, so only the bars for 30 and 6 days back are left.
        range.pickDate(calendar(30));
        range.pickDate(calendar(5));

        // The chart already has data from the first range, so a non-null check alone would pass at
        // once. Waiting for the first bar to carry the new range's start label shows the redraw
        // has happened.
        assertTrue(AppHost.idleUntil(() -> chart.getData() != null && bars(chart).startsWith(label(30)), 10000));
        assertEquals(label(30) + "=1200 " + label(6) + "=1250", bars(chart));
        assertEquals("Total Flow : 11450 litres", chart.getDescription().getText());
        assertEquals(day(30) + "  --  " + day(5), ((TextView) log.findViewById(R.id.dateFlowLTVID)).getText().toString());
    }

    /** The chart's bars as "<x label>=<flow>". */
    private static String bars(BarChart chart) {
        // Walks every data set in order and writes each entry as its x value passed through the
        // axis's own formatter, then an equals sign and the flow cast to int, which drops any
        // fraction. Entries are separated by single spaces.
        StringBuilder sb = new StringBuilder();
        for (BarDataSet set : chart.getData().getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                sb.append(sb.length() == 0 ? "" : " ")
                        .append(chart.getXAxis().getValueFormatter().getFormattedValue(e.getX(), chart.getXAxis()))
                        .append('=').append((int) e.getY());
            }
        }
        return sb.toString();
    }

    private static String label(int daysBack) {
        return TODAY.minusDays(daysBack).format(DateTimeFormatter.ofPattern("dd/MM"));
    }

    private static String day(int daysBack) {
        return TODAY.minusDays(daysBack).format(DateTimeFormatter.ofPattern("dd/MM/yy"));
    }

    private static Calendar calendar(int daysBack) {
        return GregorianCalendar.from(TODAY.minusDays(daysBack).atStartOfDay(ZoneId.systemDefault()));
    }
}
