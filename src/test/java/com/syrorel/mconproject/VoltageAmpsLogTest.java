/*
 * A Robolectric test of VoltageAmpsLog opened from a unit's menu. Today's voltage and amps
 * readings appear as Red, Yellow and Blue line series, with the latest reading in text. A
 * highlight or a chart tap shows that point's values instead. The minus and plus buttons step one
 * day back and forth. A calendar day with no readings clears both charts and hides their text.
 * series flattens a chart's data sets into one string so that a whole chart can be compared at
 * once.
 */
package com.syrorel.mconproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.syrorel.mconproject.logReport.VoltageAmpsLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import standin.AppHost;

@RunWith(RobolectricTestRunner.class)
public class VoltageAmpsLogTest {

    @Before
    public void setUp() {
        AppHost.prepare();
    }

    @Test
    public void daysVoltageAndAmpsAreChartedAndTheDayChanges() {
        // Today is read once, so every date checked below is worked out from the same day.
        LocalDate today = LocalDate.now();
        MainPage main = Steps.openUnit("9876543210", "North Farm");
        VoltageAmpsLog log = (VoltageAmpsLog) Steps.openFromMenu(main, R.id.voltageAmpsMenuID);
        LineChart volts = log.findViewById(R.id.voltageChartID), amps = log.findViewById(R.id.ampsChartID);
        TextView voltsText = log.findViewById(R.id.voltageLogTvID), ampsText = log.findViewById(R.id.ampsLogTvID);
        TextView date = log.findViewById(R.id.dateVALTVID);

        // today's readings, the last one shown
        assertTrue(AppHost.idleUntil(() -> voltsText.getText().toString().endsWith("7:00 AM"), 10000));
        // The text shows the last of the three readings, at 7:00 AM, with voltages rounded to
        // whole volts.
        assertEquals("R- 398V  Y- 396V  B- 399V  - 7:00 AM", voltsText.getText().toString());
        assertEquals("R- 5.0A  Y- 4.9A  B- 5.1A  - 7:00 AM", ampsText.getText().toString());
        assertEquals("Red [411.0, 405.0, 398.0] Yellow [409.0, 402.0, 396.0] Blue [410.0, 404.0, 399.0]", series(volts));
        assertEquals("Red [5.1, 5.3, 5.0] Yellow [5.0, 5.2, 4.9] Blue [5.2, 5.4, 5.1]", series(amps));

        // a tapped point shows its values
        volts.highlightValue(1, 0);
        // highlightValue(1, 0) picks the Red set's entry at x = 1, the second reading, so the text
        // shows 405/402/404 at 6:30 AM.
        assertEquals("R- 405V  Y- 402V  B- 404V  - 6:30 AM", voltsText.getText().toString());
        // A click selects the next value of the first data set, starting at index 0 after setData.
        // This first click on amps therefore shows the first reading, 6:00 AM; a second click
        // would show 6:30 AM.
        amps.performClick();
        assertEquals("R- 5.1A  Y- 5.0A  B- 5.2A  - 6:00 AM", ampsText.getText().toString());

        // - goes to the day before, + back
        log.findViewById(R.id.minusVALIBtnID).performClick();
        // The day before has two readings, and the last one is at 6:30 PM.
        assertTrue(AppHost.idleUntil(() -> voltsText.getText().toString().endsWith("6:30 PM"), 10000));
        // The date label uses the pattern "dd MMM yy" in the default locale.
        assertEquals(today.minusDays(1).format(DateTimeFormatter.ofPattern("dd MMM yy")), date.getText().toString());
        assertEquals("Red [415.0, 412.0] Yellow [414.0, 410.0] Blue [416.0, 411.0]", series(volts));
        log.findViewById(R.id.plusVALIBtnID).performClick();
        assertTrue(AppHost.idleUntil(() -> voltsText.getText().toString().endsWith("7:00 AM"), 10000));

        // a day picked in the calendar that has no readings clears the charts
        LocalDate empty = today.withDayOfMonth(today.getDayOfMonth() > 15 ? 1 : 28);
        // The picked day is the 1st when today is after the 15th, otherwise the 28th, so it is
        // never today. For example, on the 20th it is the 1st, and on the 10th it is the 28th.
        Steps.tapDay(log.findViewById(R.id.voltageAmpsLogCalenderView), empty);
        // Chart.clear sets the data to null, so null here means both charts were cleared.
        assertTrue(AppHost.idleUntil(() -> volts.getData() == null && amps.getData() == null, 10000));
        assertEquals(empty.format(DateTimeFormatter.ofPattern("dd MMM yy")), date.getText().toString());
        assertEquals(View.GONE, voltsText.getVisibility());
        assertEquals(View.GONE, ampsText.getVisibility());
    }

    /** Each data set of a chart with its values, e.g. "Red [411.0, 405.0]". */
    static String series(LineChart chart) {
        // This needs a chart that has data: after clear, getData is null and the loop throws. The
        // values print through List.toString, as "[411.0, 405.0, 398.0]", and a single space
        // separates the sets.
        StringBuilder sb = new StringBuilder();
        for (ILineDataSet set : chart.getData().getDataSets()) {
            List<Float> values = new ArrayList<>();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                values.add(e.getY());
            }
            sb.append(sb.length() == 0 ? "" : " ").append(set.getLabel()).append(' ').append(values);
        }
        return sb.toString();
    }
}
