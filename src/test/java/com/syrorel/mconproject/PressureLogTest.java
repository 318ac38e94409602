/*
 * Checks the pressure log opened from the unit page's pressure tile. The last hour's readings,
 * limits and min, max and average series go into an HTML chart page loaded into one WebView.
 * Picking a date on the day tab loads that day's chart into a second WebView, or shows a no-data
 * label instead. Two tests select the day tab before the activity resumes, so replies that arrive
 * late must still land in the right view. The helpers open the log, open the day tab and pull one
 * field's values out of a loaded page.
 */
package com.syrorel.mconproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.AppHost;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class PressureLogTest {

    private MainPage main;

    @Before
    public void setUp() {
        AppHost.prepare();
        main = Steps.openUnit("9876543210", "North Farm");
    }

    @Test
    public void pressuresOfTheLastHourAndAPickedDayGoIntoTheChartPage() {
        pressureLog log = openPressureLog();

        // The labels show the live packet's two pressures, with pressure 1 first.
        assertEquals("Pressure 1  : 3.4 bar ", ((TextView) log.findViewById(R.id.inputpressure)).getText().toString());
        assertEquals("Pressure 2  : 1.2 bar", ((TextView) log.findViewById(R.id.outputpressure)).getText().toString());
        // Reads the HTML last handed to the last-hour WebView, so its embedded rows can be
        // checked.
        String hour = shadowOf((WebView) log.findViewById(R.id.myWebView)).getLastLoadDataWithBaseURL().data;
        assertEquals("[3.1, 3.6, 3.4]", values(hour, "high_value"));
        assertEquals("[1.3, 1.1, 1.2]", values(hour, "low_value"));
        // the unit's limits (first packet fields 36, 37) and the page's min, max and average
        assertEquals("[4.5, 4.5, 4.5]", values(hour, "high_limit"));
        assertEquals("[1.0, 1.0, 1.0]", values(hour, "low_limit"));
        assertTrue(hour.contains("'Pressure 1.Min'") && hour.contains("'Pressure 1.Max'") && hour.contains("'Pressure 2.Avg'"));

        // The day tab first loads today's log; only after that wait is a different day picked.
        WebView day = openDayTab(log);
        Steps.pickDate(log.findViewById(R.id.selectDateTVID), LocalDate.now().minusDays(2));
        // Waits until the page holds the day's two readings, because the picked day's reply
        // arrives after the picker closes.
        assertTrue(AppHost.idleUntil(() -> values(LconlogTest.page(day), "high_value").equals("[4.7, 3.9]"), 10000));
        assertEquals("[0.9, 1.4]", values(LconlogTest.page(day), "low_value"));
    }

    @Test
    public void lastHourRepliedAfterTheDayTabOpensStaysInTheLastHourView() {
        main.findViewById(R.id.presfield).performClick();
        // Builds the log from the intent the tile started, but only creates and starts it, so a
        // tab can be selected before resume.
        ActivityController<pressureLog> opening = Robolectric.buildActivity(pressureLog.class,
                shadowOf(main).getNextStartedActivity()).create().start();
        // the day tab is tapped before the last hour's reply is in
        ((TabLayout) opening.get().findViewById(R.id.tablayout)).getTabAt(1).select();
        // Resuming after the day tab is already selected makes the last hour's reply come back
        // while the day tab is in front.
        pressureLog log = opening.resume().visible().get();
        openDayTab(log);

        // The late reply must still fill the last-hour WebView, not the day's.
        String hour = LconlogTest.page(log.findViewById(R.id.myWebView));
        assertEquals("[3.1, 3.6, 3.4]", values(hour, "high_value"));
    }

    @Test
    public void anEmptyLastHourRepliedAfterTheDayTabOpensLeavesTheDaysChartShown() {
        main.findViewById(R.id.presfield).performClick();
        // the unit last reported two hours ago, so its last hour holds no readings
        JavaBean.setUnitDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 7200000)));
        ActivityController<pressureLog> opening = Robolectric.buildActivity(pressureLog.class,
                shadowOf(main).getNextStartedActivity()).create().start();
        ((TabLayout) opening.get().findViewById(R.id.tablayout)).getTabAt(1).select();
        pressureLog log = opening.resume().visible().get();

        // Waits for the page the day tab loads into its own WebView.
        LconlogTest.page(log.findViewById(R.id.customwebView));
        // Waits until the log marks the empty last hour, then checks that this mark has not hidden
        // the day's chart behind the no-data label.
        assertTrue(AppHost.idleUntil(() -> log.dailynodata.equals("1"), 10000));
        assertEquals(View.GONE, log.findViewById(R.id.noDataTVID).getVisibility());
    }

    @Test
    public void dayWithoutReadingsSaysNoData() {
        pressureLog log = openPressureLog();
        openDayTab(log);

        // The day three days back has no readings in the data the unit serves.
        Steps.pickDate(log.findViewById(R.id.selectDateTVID), LocalDate.now().minusDays(3));

        assertTrue(AppHost.idleUntil(() -> log.findViewById(R.id.noDataTVID).getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, log.findViewById(R.id.customwebView).getVisibility());
    }

    @Test
    public void secondLabelShowsPressure2WhenItIsTheHigher() {
        // the unit reports pressure 1 below pressure 2 (live packet field 31)
        String[] live = StandIns.packets("MC1001").get("live").split(",");
        // Field 31 of the live packet carries pressure 1 and pressure 2 joined by a dash; here
        // pressure 2 is the higher.
        live[31] = "1.5-2.8";
        main.packetResponse(String.join(",", live));

        pressureLog log = openPressureLog();

        // The labels keep pressure 1 first and pressure 2 second, whichever is higher.
        assertEquals("Pressure 1  : 1.5 bar ", ((TextView) log.findViewById(R.id.inputpressure)).getText().toString());
        assertEquals("Pressure 2  : 2.8 bar", ((TextView) log.findViewById(R.id.outputpressure)).getText().toString());
    }

    /** Taps the pressure tile, which packet 1 enables; returns the log it opens, once the last hour is in. */
    private pressureLog openPressureLog() {
        main.findViewById(R.id.presfield).performClick();
        pressureLog log = (pressureLog) AppHost.next(main, 5000);
        LconlogTest.page(log.findViewById(R.id.myWebView));
        return log;
    }

    /** Opens the day tab and waits for today's log it loads first (no data just after midnight). */
    private static WebView openDayTab(pressureLog log) {
        ((TabLayout) log.findViewById(R.id.tablayout)).getTabAt(1).select();
        WebView day = log.findViewById(R.id.customwebView);
        // Either outcome ends the wait: a page loaded, or the no-data label shown when today has
        // no readings yet.
        assertTrue(AppHost.idleUntil(() -> shadowOf(day).getLastLoadDataWithBaseURL() != null
                || log.findViewById(R.id.noDataTVID).getVisibility() == View.VISIBLE, 10000));
        return day;
    }

    /** A field's values in the rows of a chart page, in order (the app writes them as floats). */
    private static String values(String page, String field) {
        // The pattern matches a backslash-escaped quote around the field name, because the rows
        // sit in a quoted string inside the page. Each number goes through Float, so 3 becomes 3.0
        // and 4.50 becomes 4.5.
        List<String> values = new ArrayList<>();
        for (Matcher m = Pattern.compile("\\\\\"" + field + "\\\\\":([0-9.]+)").matcher(page); m.find(); ) values.add(Float.valueOf(m.group(1)).toString());
        return values.toString();
    }
}
