/*
 * Checks the power factor and temperature log that opens from the unit page's menu once the smart
 * view is on. The day's readings go into two line charts, and each chart's value label shows a
 * reading with its time. The minus and plus buttons and the calendar change the day. The
 * temperature chart is hidden when the first packet reports temperature sensing off.
 */
package com.syrorel.mconproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.syrorel.mconproject.logReport.PowerFactorAndTempLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import standin.AppHost;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class PowerFactorAndTempLogTest {

    private MainPage main;

    @Before
    public void setUp() {
        AppHost.prepare();
        main = Steps.openUnit("9876543210", "North Farm");
        // the log is in the menu once the smart view is on
        Steps.tapMenu(main, R.id.smartViewMenuID);
    }

    @Test
    public void daysPowerFactorAndTemperatureAreChartedAndTheDayChanges() {
        LocalDate today = LocalDate.now();
        PowerFactorAndTempLog log = (PowerFactorAndTempLog) Steps.openFromMenu(main, R.id.powerFactorTempMenuID);
        LineChart pf = log.findViewById(R.id.pfChartID), temp = log.findViewById(R.id.tempChartID);
        TextView pfText = log.findViewById(R.id.powerFactorValueTvId), tempText = log.findViewById(R.id.tempValueTvID);
        TextView date = log.findViewById(R.id.datePFTLTVID);

        // Waits up to 10000 ms until the label ends with the latest reading's time, which shows
        // the day's log has been charted.
        assertTrue(AppHost.idleUntil(() -> pfText.getText().toString().endsWith("7:00 AM"), 10000));
        assertEquals("0.93 pf - 7:00 AM", pfText.getText().toString());
        assertEquals("32.5\u00B0C - 7:00 AM", tempText.getText().toString());
        assertEquals("Power Factor [0.91, 0.89, 0.93]", VoltageAmpsLogTest.series(pf));
        assertEquals("Temperature [30.5, 31.0, 32.5]", VoltageAmpsLogTest.series(temp));
        assertTrue(temp.isShown() && tempText.isShown());

        // Highlights x 1 of data set 0, which is the second point, so the label shows 0.89 taken
        // at 6:30 AM.
        pf.highlightValue(1, 0);
        assertEquals("0.89 pf - 6:30 AM", pfText.getText().toString());
        // A plain tap on the temperature chart is expected to show its first reading, 30.5 at 6:00
        // AM.
        temp.performClick();
        assertEquals("30.5\u00B0C -  6:00 AM", tempText.getText().toString());

        // Steps one day back; the wait ends once the label ends with 6:30 PM, the previous day's
        // latest reading.
        log.findViewById(R.id.minusPFTLIBtnID).performClick();
        assertTrue(AppHost.idleUntil(() -> pfText.getText().toString().endsWith("6:30 PM"), 10000));
        assertEquals(today.minusDays(1).format(DateTimeFormatter.ofPattern("dd MMM yy")), date.getText().toString());
        assertEquals("Temperature [29.0, 28.5]", VoltageAmpsLogTest.series(temp));
        // Steps forward to today again, and waits for today's 7:00 AM reading before the calendar
        // is used.
        log.findViewById(R.id.plusPFTLIBtnID).performClick();
        assertTrue(AppHost.idleUntil(() -> pfText.getText().toString().endsWith("7:00 AM"), 10000));

        // Picks a day in this month about two weeks from today, which the data holds no readings
        // for: after the 15th it is the 1st, otherwise the 28th, so on the 20th it is the 1st and
        // on the 10th it is the 28th.
        LocalDate empty = today.withDayOfMonth(today.getDayOfMonth() > 15 ? 1 : 28);
        Steps.tapDay(log.findViewById(R.id.powerTempLogCalenderView), empty);
        // With no readings both charts are left without data and both value labels are hidden.
        assertTrue(AppHost.idleUntil(() -> pf.getData() == null && temp.getData() == null, 10000));
        assertEquals(View.GONE, pfText.getVisibility());
        assertEquals(View.GONE, tempText.getVisibility());
    }

    @Test
    public void temperatureChartIsLeftOutWhenTheUnitSensesNoTemperature() {
        // the unit reports temperature sensing off: first packet field 34 mode 0
        String[] first = StandIns.packets("MC1001").get("1").split(",");
        // Field 34 of the first packet is rewritten before the log opens, so the page reads the
        // changed setting.
        first[34] = "0-450-380";
        // Hands the edited packet to the unit page as the unit's reply.
        main.packetResponse(String.join(",", first));

        PowerFactorAndTempLog log = (PowerFactorAndTempLog) Steps.openFromMenu(main, R.id.powerFactorTempMenuID);
        TextView pfText = log.findViewById(R.id.powerFactorValueTvId);

        assertTrue(AppHost.idleUntil(() -> pfText.getText().toString().endsWith("7:00 AM"), 10000));
        assertEquals("Power Factor [0.91, 0.89, 0.93]", VoltageAmpsLogTest.series(log.findViewById(R.id.pfChartID)));
        assertEquals(View.GONE, log.findViewById(R.id.TemperatureLogID).getVisibility());
        assertEquals(View.GONE, log.findViewById(R.id.tempChartID).getVisibility());
        assertEquals(View.GONE, log.findViewById(R.id.tempValueTvID).getVisibility());
    }
}
