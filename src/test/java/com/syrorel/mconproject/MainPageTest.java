/*
 * Opens units through the shared steps and checks how the unit page turns the unit's packets into
 * its views. It covers motor state, voltages and currents, energy, pressure and temperature, daily
 * run times and the arc gauge, and tank levels and signal. It also checks live packets pushed over
 * MQTT or fed to packetResponse, pull to refresh, smart view and the menu's screens, the SIM pack
 * reminder, and the route a unit with no SIM number takes into its settings. Packet contents come
 * from recorded test data, so expected strings are compared whole.
 */
package com.syrorel.mconproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.syrorel.mconproject.Steps.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syrorel.mconproject.logReport.FlowLog;
import com.syrorel.mconproject.logReport.MotorLog;
import com.syrorel.mconproject.logReport.PowerFactorAndTempLog;
import com.syrorel.mconproject.logReport.VoltageAmpsLog;
import com.syrorel.mconproject.settings.MainSetting;
import com.syrorel.mconproject.settings.OtherSetting;
import com.syrorel.mconproject.viewStatus.ViewStatus;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import devlight.io.library.ArcProgressStackView;
import standin.AppHost;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class MainPageTest {

    @Before
    public void setUp() {
        AppHost.prepare();
    }


    @Test
    public void pageShowsWhatTheUnitsPacketsCarry() {
        // North Farm's packets set every expected value below, including the motor being off.
        MainPage page = Steps.openUnit("9876543210", "North Farm");

        assertEquals("North Farm", page.getTitle().toString());
        assertEquals("OFF", text(page, R.id.lastStatusID));
        assertEquals(R.drawable.motor_off, Steps.imageOf(page.findViewById(R.id.motorImgMPID)));
        assertEquals("Ravi", text(page, R.id.lastControlID));
        assertEquals("Last Motor Run Time : 00:55", text(page, R.id.lastMotorRunTimeID));
        assertTrue(text(page, R.id.powerBackID).startsWith("Electricity resume @ "));
        assertEquals(View.VISIBLE, page.findViewById(R.id.bulbOnImgID).getVisibility());
        assertEquals("232V 230V 231V", text(page, R.id.redVolID) + " " + text(page, R.id.yellowVolID) + " " + text(page, R.id.blueVolID));
        assertEquals("5.1A 5.0A 5.2A", text(page, R.id.redAmpsId) + " " + text(page, R.id.yellowAmpsID) + " " + text(page, R.id.blueAmpsID));
        assertEquals("1250.4", text(page, R.id.kWhTvID));
        assertEquals("Pressure 3.4-1.2", text(page, R.id.pfTvID) + " " + text(page, R.id.powerFactorTvID));
        assertEquals("Temperature(\u00B0c) 31.5", text(page, R.id.tempTextID) + " " + text(page, R.id.temperatureTvID));
        assertEquals("Electricity: \n06:15", text(page, R.id.electricityTvMLID));
        assertEquals("Motor ON: \n02:40", text(page, R.id.motorTvMLID));
        assertEquals("07:00 02:50", text(page, R.id.powerAvailableTv) + " " + text(page, R.id.motorRunTimeTvID));
        ArcProgressStackView arc = page.findViewById(R.id.motorLogARCID);
        assertEquals(2, arc.getModels().size());
        // Each model's progress is the time as hours times 100 plus minutes scaled to hundredths,
        // then 24 added and the sum divided by 24. Electricity's 06:15 gives (600 + 25 + 24) / 24,
        // about 27.04, and the motor's 02:40 gives (200 + 66.67 + 24) / 24, about 12.11.
        assertEquals((600 + 15 * 100 / 60f + 24) / 24f, arc.getModels().get(0).getProgress(), 0.01);
        assertEquals((200 + 40 * 100 / 60f + 24) / 24f, arc.getModels().get(1).getProgress(), 0.01);
        assertEquals("65 % 40 %", text(page, R.id.wliLevelTVID1) + " " + text(page, R.id.wliLevelTVID2));
        assertEquals("85 80", text(page, R.id.ohtrfrangevalue) + " " + text(page, R.id.sumprfrangevalue));
        assertEquals(R.drawable.comok, Steps.imageOf(page.findViewById(R.id.ohtcomsignal)));

        // Tapping the voltage block asks whether to show phase to phase values. Once it is
        // confirmed and the main looper idles briefly, all three readings change from the
        // per-phase figures to the line figures.
        page.findViewById(R.id.voltageLayoutID).performClick();
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Enable Phase to Phase?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleFor(100);

        assertEquals("402V 399V 401V", text(page, R.id.redVolID) + " " + text(page, R.id.yellowVolID) + " " + text(page, R.id.blueVolID));
    }

    @Test
    public void packetTheUnitPublishesUpdatesThePage() throws Exception {
        MainPage page = Steps.openUnit("9876543210", "North Farm");
        Steps.awaitMqtt(page);

        // Meena (admin 2 of the unit) switches the motor ON from her own phone.
        MqttClient phone = new MqttClient("tcp://127.0.0.1:1883", "MC1001@7@other", new MemoryPersistence());
        // A second client with its own client ID publishes a motor-on command, at QoS 0 and not
        // retained, to the unit's command topic on the broker the app uses. The page must then
        // pick the change up as a live update.
        phone.connect();
        phone.publish("MCON/MC1001/CMD", "DATA=24680-ad$ON@A2$A2!MC1001!$9845012345".getBytes(StandardCharsets.UTF_8), 0, false);
        phone.disconnect();
        phone.close();

        assertTrue(AppHost.idleUntil(() -> text(page, R.id.lastStatusID).equals("ON"), 10000));
        assertEquals("Meena", text(page, R.id.lastControlID));
        assertEquals(R.drawable.motor_on, Steps.imageOf(page.findViewById(R.id.motorImgMPID)));
        // While the motor is on, the last run time line is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.lastMotorRunTimeID).getVisibility());
    }

    @Test
    public void ampsShowAgainOnceAFailedPhaseIsBack() {
        MainPage page = Steps.openUnit("9876543210", "North Farm");
        String live = StandIns.packets("MC1001").get("live");

        // Swapping that field group in the live packet marks the red phase as failed. Feeding the
        // unmodified packet afterwards must bring the amps reading back, so the failure state is
        // not left behind.
        page.packetResponse(live.replace(",1,0-0,0,", ",1,1-R,0,"));
        assertEquals("Phase Fail", text(page, R.id.redAmpsId));
        page.packetResponse(live);
        assertEquals("5.1A", text(page, R.id.redAmpsId));
    }

    @Test
    public void aFirstPacketOfFiftyFieldsHasNoFlowMode() {
        MainPage page = Steps.openUnit("9876543210", "North Farm");

        // Arrays.copyOf keeps the first 50 fields, or pads with nulls that String.join writes as
        // "null" if there are fewer. A first packet of that length has no flow mode, so the page
        // keeps its watts label and the motor dialog shows its on button.
        page.packetResponse(String.join(",", Arrays.copyOf(JavaBean.getFirstPackets().split(","), 50)));
        page.findViewById(R.id.motorLLID).performClick();

        assertEquals("Watts", text(page, R.id.wattsTextID));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.onImgID).isShown());
    }

    @Test
    public void pullToRefreshAsksTheUnitOnceInTenSeconds() {
        MainPage page = Steps.openUnit("9876543210", "North Farm");
        Steps.awaitMqtt(page);
        SwipeRefreshLayout refresh = page.findViewById(R.id.mainPageRefreshID);

        // Refreshing is set on by hand because the swipe helper may not set it. The first swipe
        // must send exactly one "?" and turn refreshing off again.
        refresh.setRefreshing(true);
        Steps.swipe(refresh);
        assertTrue(AppHost.idleUntil(() -> StandIns.commands("MC1001").contains("?") && !refresh.isRefreshing(), 10000));
        // A second swipe inside ten seconds must send nothing, so the command list still holds one
        // "?". The readings and motor state stay as the reply left them.
        Steps.swipe(refresh);
        AppHost.idleFor(1000);

        assertEquals(Collections.singletonList("?"), StandIns.commands("MC1001"));
        assertEquals("232V 5.1A", text(page, R.id.redVolID) + " " + text(page, R.id.redAmpsId));
        assertEquals("OFF", text(page, R.id.lastStatusID));
    }

    @Test
    public void smartViewTogglesAndTheMenuOpensTheUnitsScreens() {
        MainPage page = Steps.openUnit("9876543210", "South Well");
        Menu menu = Steps.menu(page);
        assertFalse(menu.findItem(R.id.powerFactorTempMenuID).isVisible());

        Steps.tapMenu(page, R.id.smartViewMenuID);
        assertTrue(menu.findItem(R.id.smartViewMenuID).isChecked());
        assertEquals(View.VISIBLE, page.findViewById(R.id.smartViewLLID).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.graphDateLLID).getVisibility());
        // The two arrays are paired by index, so an item and the screen it opens must be added
        // together and in the same place.
        int[] items = {R.id.TimerSettingMenuID, R.id.viewStatusMenuID, R.id.motorLogMenuID, R.id.voltageAmpsMenuID,
                R.id.powerFactorTempMenuID, R.id.flowLogMenuID, R.id.settingsMenuID};
        Class<?>[] screens = {TimerSetting.class, ViewStatus.class, MotorLog.class, VoltageAmpsLog.class,
                PowerFactorAndTempLog.class, FlowLog.class, MainSetting.class};
        for (int i = 0; i < items.length; i++) {
            Steps.tapMenu(page, items[i]);
            Activity screen = AppHost.next(page, 1000);
            assertEquals(screens[i], screen.getClass());
            // Each opened screen is finished so the next tap starts again from the unit page.
            screen.finish();
        }

        // Turning smart view off again hides the power factor item and swaps the smart layout back
        // for the graph date row.
        Steps.tapMenu(page, R.id.smartViewMenuID);
        assertFalse(menu.findItem(R.id.smartViewMenuID).isChecked());
        assertFalse(menu.findItem(R.id.powerFactorTempMenuID).isVisible());
        assertEquals(View.GONE, page.findViewById(R.id.smartViewLLID).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.graphDateLLID).getVisibility());
    }

    @Test
    public void reminderForASimPackExpiringWithinThreeDays() {
        Dashboard dashboard = Steps.logIn("9876543210");

        Steps.unitCell(dashboard, "North Farm").performClick();
        AppHost.next(dashboard, 10000);
        // North Farm's SIM pack is not near expiry, so no reminder is shown.
        assertEquals(Collections.emptyList(), reminders());

        Steps.unitCell(dashboard, "South Well").performClick();
        AppHost.next(dashboard, 10000);
        // South Well's pack expires two days from now, inside the three-day window. The date in
        // the message is LocalDate's ISO form.
        assertEquals(Collections.singletonList("GPRS pack will expire on " + LocalDate.now().plusDays(2) + "."), reminders());
    }

    private static List<String> reminders() {
        List<String> shown = new ArrayList<>();
        // Only framework AlertDialogs titled "Reminder..!!" are counted, so other dialogs such as
        // appcompat ones are left out. Messages come back in the order the dialogs were shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && "Reminder..!!".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle())))
                shown.add(shadowOf((AlertDialog) dialog).getMessage().toString());
        }
        return shown;
    }

    @Test
    public void unitWithoutSimNumberOpensOtherSettingsToEnterIt() {
        // A number with no account is sent to registration after the OTP. Submitting the form
        // leads to a dashboard whose grid fills in asynchronously, which is why the test waits for
        // a non-empty adapter.
        Activity registration = Steps.verify(AppHost.next(Steps.enterNumber("9812345678"), 10000), "9812345678");
        assertTrue(registration instanceof Registration);
        ((EditText) registration.findViewById(R.id.custNameEtId)).setText("Kumar");
        ((EditText) registration.findViewById(R.id.userNameEtId)).setText("kumar01");
        ((EditText) registration.findViewById(R.id.passwordEtId)).setText("secret1");
        ((EditText) registration.findViewById(R.id.confpassEtId)).setText("secret1");
        registration.findViewById(R.id.submitBtnId).performClick();
        Dashboard dashboard = (Dashboard) AppHost.next(registration, 10000);
        GridView grid = dashboard.findViewById(R.id.gridViewID);
        assertTrue(AppHost.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0, 10000));

        Steps.unitCell(dashboard, "New Site").performClick();
        Activity page = AppHost.next(dashboard, 10000);
        // Opening the unit page is not the last step: because the unit has no SIM number, the page
        // goes on to start the other settings screen and tells the user to enter the SIM details.
        Activity settings = AppHost.next(page, 1000);

        assertTrue(settings instanceof OtherSetting);
        assertEquals("Please enter device SIM details.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
