/*
 * Robolectric tests of the ViewStatus screen opened from a unit's MainPage menu. Its three tabs
 * show values taken from the unit's packets, and an edited packet keeps the water level card
 * hidden. The timer tab picks up a changed packet after a pause and resume. Repeated swipes send
 * the unit's status commands only once. The helpers open the screen, switch tabs and rewrite one
 * comma-separated packet field, and AppHost's idle helpers run queued UI work before each
 * assertion.
 */
package com.syrorel.mconproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.syrorel.mconproject.Steps.text;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.tabs.TabLayout;
import com.syrorel.mconproject.viewStatus.ViewStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import standin.AppHost;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class ViewStatusTest {

    @Before
    public void setUp() {
        AppHost.prepare();
    }

    private static Activity openViewStatus() {
        // The steps run in this order: open the unit, wait with Steps.awaitMqtt, then tap the menu
        // item. The instanceof check fails early if the menu opened another activity, and the
        // short idle lets the screen's first work run.
        MainPage page = Steps.openUnit("9876543210", "North Farm");
        Steps.awaitMqtt(page);
        Steps.tapMenu(page, R.id.viewStatusMenuID);
        Activity status = AppHost.next(page, 1000);
        assertTrue(status instanceof ViewStatus);
        AppHost.idleFor(100);
        return status;
    }

    @Test
    public void solarModeKeepsTheWaterLevelCardHidden() {
        MainPage page = Steps.openUnit("9876543210", "South Well");
        // Two fields of MC1002's stored packets are rewritten and fed to the page before the menu
        // opens, so ViewStatus starts from the edited values.
        page.packetResponse(field(StandIns.packets("MC1002").get("1"), 51, "1"));
        page.packetResponse(field(StandIns.packets("MC1002").get("live"), 22, "1-0"));
        Steps.tapMenu(page, R.id.viewStatusMenuID);
        Activity status = AppHost.next(page, 1000);

        // Tab 1 (the second tab, counting from 0) holds the card. GONE, not INVISIBLE, is
        // required, so the card takes no space.
        showTab(status, 1);
        assertEquals(View.GONE, status.findViewById(R.id.wliCardViewID).getVisibility());
    }

    @Test
    public void timerTabRefreshesAfterAPauseWithoutStop() {
        Activity status = openViewStatus();
        showTab(status, 2);
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        // Only onPause and onResume run, with no onStop, so the tab's refresh has to keep going
        // across that pair alone.
        android.callActivityOnPause(status);
        android.callActivityOnResume(status);

        // Field 14 of the third packet changes in JavaBean and the screen is not told, so the
        // label turns "Enabled" only if the screen reads JavaBean again by itself within the wait.
        JavaBean.setThirdPacket(field(JavaBean.getThirdPacket(), 14, "1-1"));
        assertTrue(AppHost.idleUntil(() -> text(status, R.id.autoMode2TSTVID).equals("Enabled"), 15000));
    }

    private static String field(String packet, int index, String value) {
        // A limit of -1 keeps trailing empty fields, so the join gives back the same number of
        // commas. For example, field("a,b,,", 1, "x") gives "a,x,,", while a plain split would
        // drop the empty tail and give "a,x". An index past the last field throws
        // ArrayIndexOutOfBoundsException.
        String[] fields = packet.split(",", -1);
        fields[index] = value;
        return String.join(",", fields);
    }

    private static void showTab(Activity status, int position) {
        ((TabLayout) status.findViewById(R.id.viewStatusTabLayoutID)).getTabAt(position).select();
        AppHost.idleFor(100);
    }


    @Test
    public void tabsShowTheUnitsPackets() {
        Activity status = openViewStatus();

        // Several views are joined with single spaces so that one assertion checks a whole row of
        // values.
        assertEquals("MC1001 Airtel-9123400001 V4.2", text(status, R.id.unitIdGSID) + " "
                + text(status, R.id.deviceDetailGSID) + " " + text(status, R.id.softwareVersionGSID));
        assertEquals("Enabled 18:30 06:00", text(status, R.id.lightGSTVID) + " " + text(status, R.id.onTimeLightGSTVID)
                + " " + text(status, R.id.offTimeLightGSID));
        assertEquals("Enable-TAMIL", text(status, R.id.ivrsModeGSID));
        assertEquals("24 100A", text(status, R.id.networkRageGSID) + " " + text(status, R.id.ctCoilGSID));
        assertEquals("50.0 98 % (Voltage)", text(status, R.id.frequencyGSID) + " " + text(status, R.id.batteryPercentageGSID));

        showTab(status, 1);
        assertEquals("Enabled 90 secs", text(status, R.id.dryRunSensingGSTVID) + " " + text(status, R.id.sensingDelayGSTVID));
        assertEquals("2.5 A 25.0 A", text(status, R.id.threePhDryRunGSTVID) + " " + text(status, R.id.threePhOverloadGSTVID));
        assertEquals("Enabled Phase to Phase", text(status, R.id.phaseSensingGSTVID) + " " + text(status, R.id.voltageIndicationTSTVID));
        assertEquals("12 sms Sent", text(status, R.id.smsCountGSID) + " " + text(status, R.id.smsStatusGSID));

        showTab(status, 2);
        assertEquals("Enabled Disabled Enabled", text(status, R.id.autoModeTSTVID) + " " + text(status, R.id.autoMode2TSTVID)
                + " " + text(status, R.id.scheduleTimerTSTVID));
        assertEquals("Disabled 05:30 01:00", text(status, R.id.ortTSTVID) + " " + text(status, R.id.ortOnTimeTSTVID)
                + " " + text(status, R.id.ortOffTimeTSTVID));
        assertEquals("Disabled 00:10 00:20", text(status, R.id.cyclicTimerTSTVID) + " " + text(status, R.id.cyclicOnTimeTSTVID)
                + " " + text(status, R.id.cyclicOffTimeTSTVID));
        assertEquals("Disabled 00:30 Disabled 01:00", text(status, R.id.ontTSTVID) + " " + text(status, R.id.ontRunTimeTSTVID)
                + " " + text(status, R.id.motorRunTimerTSTVID) + " " + text(status, R.id.mrtRunTimeTSTVID));
    }

    @Test
    public void swipeAsksTheUnitForItsStatusAtMostOnceAMinute() {
        Activity status = openViewStatus();
        // These are the commands, in this order, that one refresh must send to the unit.
        List<String> asked = Arrays.asList("STA", "ST?", "VER", "STAW");

        // The unit's version changes before the swipe, so its answer carries V4.3 and shows that
        // the answer was read back.
        StandIns.updateUnitSoftware("MC1001", "V4.3");
        Steps.swipe(status.findViewById(R.id.generalVSRefreshID));
        assertTrue(AppHost.idleUntil(() -> StandIns.commands("MC1001").equals(asked), 10000));
        // the unit's answers show on the next pull
        assertTrue(AppHost.idleUntil(() -> JavaBean.getFifthPacket().contains("V4.3"), 10000));
        // This second swipe on the general tab shows the new version without adding to the command
        // list checked at the end.
        Steps.swipe(status.findViewById(R.id.generalVSRefreshID));
        assertEquals("V4.3", text(status, R.id.softwareVersionGSID));
        showTab(status, 2);
        // Swipes on the timer and parameter tabs follow soon after, and each of them is asked to
        // refresh too.
        Steps.swipe(status.findViewById(R.id.timerVSRefreshID));
        showTab(status, 1);
        Steps.swipe(status.findViewById(R.id.parameterVSRefreshID));
        AppHost.idleFor(1000);

        // After the wait the list is still the same four commands, so none of the later swipes
        // sent them again.
        assertEquals(asked, StandIns.commands("MC1001"));
    }
}
