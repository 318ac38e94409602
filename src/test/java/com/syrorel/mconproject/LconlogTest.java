/*
 * Drives the tank level screen, which is opened by tapping a level display on the unit page. It
 * checks the charts the screen writes as HTML into its last hour, today and custom range web
 * views, and the no-data label. It also covers replies that arrive out of order with tab changes
 * or after a failed load. The page helper waits for a web view to receive HTML and returns the
 * latest page, and the levels helper pulls the series values out of that HTML in order. Most
 * assertions compare those value lists as strings.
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

@RunWith(RobolectricTestRunner.class)
public class LconlogTest {

    /**
     * As a regex this is a backslash, a quote, value, a backslash, a quote and a colon, then
     * digits and dots. The series sits in the page as a quoted string with escaped quotes, and
     * group 1 takes each number exactly as written, so a whole number such as 4 keeps no decimal
     * point.
     */
    private static final Pattern LEVEL = Pattern.compile("\\\\\"value\\\\\":([0-9.]+)");

    @Before
    public void setUp() {
        AppHost.prepare();
    }

    @Test
    public void tankLevelsOfTheLastHourTodayAndARangeGoIntoTheChartPage() {
        MainPage main = Steps.openUnit("9876543210", "North Farm");
        main.findViewById(R.id.wliDisplayLLID1).performClick();
        // The first level display opens the overhead tank's screen and the second opens the
        // sump's. The screen is the activity the unit page starts next.
        Lconlog log = (Lconlog) AppHost.next(main, 5000);

        assertEquals("OHT Level", ((TextView) log.findViewById(R.id.waterlvl)).getText().toString());
        String hour = page(log.findViewById(R.id.myWebView));
        // These four values are the unit's readings in the last hour, oldest first.
        assertEquals("[5.8, 6.1, 6.4, 6.5]", levels(hour));
        // the tank height from MainPage (100 in percent mode) is the chart's top
        assertTrue(hour, hour.contains("valueAxis.max = 100;") && hour.contains("valueAxis.title.text = '(%)';"));
        // in 24-hour time, as the clock switch's default
        String lastSync = ((TextView) log.findViewById(R.id.lastsync)).getText().toString();
        assertTrue(lastSync, lastSync.matches("Last sync @ \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));

        TabLayout tabs = log.findViewById(R.id.tablayout);
        // today's readings end with the unit's latest
        tabs.getTabAt(1).select();
        // Selecting the Today tab fills its own web view. The test only checks that its series
        // ends with the unit's latest reading.
        String daily = levels(page(log.findViewById(R.id.DailyLogWebView)));
        assertTrue(daily, daily.endsWith("6.5]"));

        // the custom range is the last 7 days until another is picked
        tabs.getTabAt(2).select();
        WebView custom = log.findViewById(R.id.customWebView);
        // With no range picked, the custom tab shows seven readings. Picking 3 days back to 2 days
        // back and pressing send keeps only the first three, so the assertion waits for that exact
        // list to replace the week.
        assertEquals("[4.4, 3.2, 7.9, 5.8, 6.1, 6.4, 6.5]", levels(page(custom)));
        Steps.pickDate(log.findViewById(R.id.flowLogFromDateTVID), LocalDate.now().minusDays(3));
        Steps.pickDate(log.findViewById(R.id.flowLogToDateTVID), LocalDate.now().minusDays(2));
        log.findViewById(R.id.flowLogSendBtnID).performClick();
        assertTrue(AppHost.idleUntil(() -> levels(page(custom)).equals("[4.4, 3.2, 7.9]"), 10000));
    }

    @Test
    public void sumpRangeWithoutReadingsSaysNoData() {
        MainPage main = Steps.openUnit("9876543210", "North Farm");
        main.findViewById(R.id.wliDisplayLLID2).performClick();
        Lconlog log = (Lconlog) AppHost.next(main, 5000);
        assertEquals("Sump Level", ((TextView) log.findViewById(R.id.waterlvl)).getText().toString());
        assertEquals("[4.4, 4.2, 4.1, 4]", levels(page(log.findViewById(R.id.myWebView))));
        ((TabLayout) log.findViewById(R.id.tablayout)).getTabAt(2).select();
        // Waits for the custom tab's first chart to load before dates are picked, so a later
        // change in the no-data label comes from the new range.
        page(log.findViewById(R.id.customWebView));

        Steps.pickDate(log.findViewById(R.id.flowLogFromDateTVID), LocalDate.now().minusDays(6));
        Steps.pickDate(log.findViewById(R.id.flowLogToDateTVID), LocalDate.now().minusDays(4));
        log.findViewById(R.id.flowLogSendBtnID).performClick();

        View noData = log.findViewById(R.id.dailyNoDataTVID);
        // The sump has no readings from 6 to 4 days back, so the no-data label is shown and the
        // custom web view is hidden.
        assertTrue(AppHost.idleUntil(() -> noData.getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, log.findViewById(R.id.customWebView).getVisibility());
    }

    @Test
    public void lastHourRepliedAfterTheTodayTabOpensStaysInTheLastHourView() {
        MainPage main = Steps.openUnit("9876543210", "North Farm");
        main.findViewById(R.id.wliDisplayLLID1).performClick();
        // The activity is built by hand and stopped at start. This lets the Today tab be selected
        // before resume, when the last hour's reply has not yet come in.
        ActivityController<Lconlog> opening = Robolectric.buildActivity(Lconlog.class,
                shadowOf(main).getNextStartedActivity()).create().start();
        // the Today tab is tapped before the last hour's reply is in
        ((TabLayout) opening.get().findViewById(R.id.tablayout)).getTabAt(1).select();
        Lconlog log = opening.resume().visible().get();

        // The late reply still lands in the last hour view, not in the Today tab that was open
        // when it arrived.
        assertEquals("[5.8, 6.1, 6.4, 6.5]", levels(page(log.findViewById(R.id.myWebView))));
    }

    @Test
    public void anEmptyLastHourRepliedAfterTheTodayTabOpensLeavesTodaysChartShown() {
        MainPage main = Steps.openUnit("9876543210", "North Farm");
        main.findViewById(R.id.wliDisplayLLID1).performClick();
        // the unit last reported two hours ago, so its last hour holds no readings
        JavaBean.setUnitDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 7200000)));
        // The unit time is set two hours back (7200000 ms) before the screen is created, so the
        // screen's last hour window holds no readings when it asks for them.
        ActivityController<Lconlog> opening = Robolectric.buildActivity(Lconlog.class,
                shadowOf(main).getNextStartedActivity()).create().start();
        ((TabLayout) opening.get().findViewById(R.id.tablayout)).getTabAt(1).select();
        Lconlog log = opening.resume().visible().get();

        page(log.findViewById(R.id.DailyLogWebView));
        // The flag field reads "1" once the empty reply has been handled. Today's no-data label
        // must stay hidden and its web view visible, because the empty reply concerns only the
        // last hour.
        assertTrue(AppHost.idleUntil(() -> log.Nodatavisible.equals("1"), 10000));
        assertEquals(View.GONE, log.findViewById(R.id.dailyNoDataTVID).getVisibility());
        assertEquals(View.VISIBLE, log.findViewById(R.id.DailyLogWebView).getVisibility());
    }

    @Test
    public void lastHourWithReadingsAfterAFailedLoadIsShownAgain() {
        MainPage main = Steps.openUnit("9876543210", "North Farm");
        main.findViewById(R.id.wliDisplayLLID1).performClick();
        // With the network off, setup runs the whole lifecycle and the load fails, which shows the
        // no-data label.
        AppHost.network(false);
        ActivityController<Lconlog> screen = Robolectric.buildActivity(Lconlog.class,
                shadowOf(main).getNextStartedActivity()).setup();
        View noData = screen.get().findViewById(R.id.dailyNoDataTVID);
        WebView hour = screen.get().findViewById(R.id.myWebView);
        assertTrue(AppHost.idleUntil(() -> noData.getVisibility() == View.VISIBLE, 10000));

        // the network is back when the user returns to the screen
        AppHost.network(true);
        // The page-load callbacks are fired on the last hour view, then the activity goes through
        // a full stop and restart so the screen loads again on its return.
        shadowOf(hour).performSuccessfulPageLoadClientCallbacks();
        screen.pause().stop().restart().start().resume();

        // The readings come back, the web view is shown again and the no-data label is hidden, so
        // the earlier failure does not stick.
        assertEquals("[5.8, 6.1, 6.4, 6.5]", levels(page(hour)));
        assertTrue(AppHost.idleUntil(() -> hour.getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, noData.getVisibility());
    }

    /** The chart page the app put into a web view, once it has. */
    static String page(WebView view) {
        // Waits until the web view has received HTML through loadDataWithBaseURL, then returns the
        // most recent such page, so a later load replaces an earlier one.
        assertTrue(AppHost.idleUntil(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null, 10000));
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    /** The levels of the series in a chart page, in order. */
    private static String levels(String page) {
        List<String> levels = new ArrayList<>();
        // Collects every match in page order. List.toString gives the bracketed, comma-separated
        // form the tests compare against.
        for (Matcher m = LEVEL.matcher(page); m.find(); ) levels.add(m.group(1));
        return levels.toString();
    }
}
