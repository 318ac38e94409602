/*
 * Robolectric tests of the WLI, LCON and Other settings screens reached from MainSetting, and of
 * how a unit without a SIM is set up. Most tests open North Farm's settings through hub(), fill
 * fields by typing or with Steps.pick, and answer each confirmation by its button label.
 * Steps.assertSent then checks the unit's commands in order. Field values changed but never sent
 * are then overwritten by a swipe refresh, which shows that the form reloads from the unit's
 * replies and not from local edits. One test checks that refused input sets an error or shows a
 * toast and sends nothing.
 */
package com.syrorel.mconproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.syrorel.mconproject.Steps.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.syrorel.mconproject.settings.MainSetting;
import com.syrorel.mconproject.settings.OtherSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import standin.AppHost;
import standin.StandIns;

/** WLI, LCON and Other settings. */
@RunWith(RobolectricTestRunner.class)
public class UnitSettingsTest {

    @Before
    public void setUp() {
        // Runs before each test so every test sees the same prepared units and server data.
        AppHost.prepare();
    }

    /**
     * Each call opens North Farm again and returns a new settings hub. A test that needs two
     * screens calls it once and reuses the result.
     */
    private static MainSetting hub() {
        return Steps.openSettings(Steps.openUnit("9876543210", "North Farm"));
    }


    /**
     * Sets the text directly. It is used for fields the tests type into, such as capacities, LCON
     * levels, location and SIM details.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static boolean checked(Activity screen, int id) {
        return ((Switch) screen.findViewById(id)).isChecked();
    }

    /**
     * The button label differs between screens: WLI and Other use OK or Cancel, while LCON uses
     * Yes or No.
     */
    private static void tapAndAnswer(View view, String answer) {
        view.performClick();
        Steps.answer(answer);
    }

    /** The Send button laid out with this field (LCON's buttons have no id of their own). */
    private static Button sendButtonOf(Activity screen, int fieldId) {
        // Climbs from the field through its ancestors until the parent's last child is a Button,
        // then returns that Button. If the field's own parent already ends with the Send button,
        // no climb happens. The loop only stops when it finds such a Button.
        View view = screen.findViewById(fieldId);
        while (!(((ViewGroup) view.getParent()).getChildAt(((ViewGroup) view.getParent()).getChildCount() - 1) instanceof Button)) {
            view = (View) view.getParent();
        }
        ViewGroup group = (ViewGroup) view.getParent();
        return (Button) group.getChildAt(group.getChildCount() - 1);
    }

    @Test
    public void wliSendsItsModesLevelsHeightsCapacitiesAndBuzzer() {
        Activity wli = Steps.open(hub(), R.id.wliLL);
        Spinner tankMode = wli.findViewById(R.id.tankControlModeSpinnerID);
        // packet 1 [13] mode 3; packet 2: OHT levels 1/95, sump 80/20, buzzer 1-30, heights 100-80, capacities 5000-3000
        assertEquals("Automatic", tankMode.getSelectedItem());
        assertEquals("95", text(wli, R.id.ohtMotorOffLevelETID));
        assertEquals("80", text(wli, R.id.sumpMotorOnLevelETID));
        assertEquals("10.0", text(wli, R.id.ohtHeightETID));
        assertEquals("8.0", text(wli, R.id.sumpHeightETID));
        assertEquals("3000", text(wli, R.id.ohtCapacityETID));
        assertTrue(checked(wli, R.id.buzzerSWID));
        assertEquals("30", text(wli, R.id.buzzerETID));
        assertFalse(checked(wli, R.id.wliModeSWID));

        // Cancel leaves WLI mode off. OK then sends "EWLI", and the sump switch sends "ESUMP".
        tapAndAnswer(wli.findViewById(R.id.wliModeSWID), "Cancel");
        assertFalse(checked(wli, R.id.wliModeSWID));
        tapAndAnswer(wli.findViewById(R.id.wliModeSWID), "OK");
        tapAndAnswer(wli.findViewById(R.id.sumpModeSWID), "OK");
        // Spinner position 1 is sent as "WCM 2". Later LCON's "WLIM" and "WDISP" and Other's
        // language and coil spinners are also sent as codes and not as raw positions.
        tankMode.setSelection(1);
        AppHost.idleFor(100);
        tapAndAnswer(wli.findViewById(R.id.tankControlModeSendBtn), "OK");
        // Levels are sent as three digits with ON first: 20 and 90 become "WNFL 020 090".
        Steps.pick(wli.findViewById(R.id.ohtMotorOnLevelETID), 20, 0);
        Steps.pick(wli.findViewById(R.id.ohtMotorOffLevelETID), 90, 0);
        tapAndAnswer(wli.findViewById(R.id.ohtMotorSendBtnID), "OK");
        Steps.pick(wli.findViewById(R.id.sumpMotorOnLevelETID), 70, 0);
        Steps.pick(wli.findViewById(R.id.sumpMotorOffLevelETID), 30, 0);
        tapAndAnswer(wli.findViewById(R.id.sumpMotorSendBtnID), "OK");
        // Steps.pick gets two numbers here. Sump 0,5 becomes 0.5, sent as "005", and OHT 12,5
        // becomes 12.5, sent as "125". OHT comes first in "WHT 125 005" and in "WCT 002500
        // 006000", and capacities are padded to six digits.
        Steps.pick(wli.findViewById(R.id.sumpHeightETID), 0, 5);
        Steps.pick(wli.findViewById(R.id.ohtHeightETID), 12, 5);
        tapAndAnswer(wli.findViewById(R.id.sumpOhtHeightSendBtnID), "OK");
        type(wli, R.id.sumpCapacityETID, "6000");
        type(wli, R.id.ohtCapacityETID, "2500");
        tapAndAnswer(wli.findViewById(R.id.sumpOhtCapacitySendBtnID), "OK");
        // The buzzer was on, so this toggle sends "DSN". Its time of 45 is sent as "SND 045".
        tapAndAnswer(wli.findViewById(R.id.buzzerSWID), "OK");
        Steps.pick(wli.findViewById(R.id.buzzerETID), 45, 0);
        tapAndAnswer(wli.findViewById(R.id.buzzerSendBtnID), "OK");

        Steps.assertSent("MC1001", "EWLI", "ESUMP", "WCM 2", "WNFL 020 090", "SNFL 070 030", "WHT 125 005",
                "WCT 002500 006000", "DSN", "SND 045");
        // This change of 50 is never sent, so after the refresh the field shows the unit's 20
        // again. The last assertion checks that the refresh indicator has stopped.
        Steps.pick(wli.findViewById(R.id.ohtMotorOnLevelETID), 50, 0);
        Steps.swipe(wli.findViewById(R.id.wliPageRefreshID));
        assertEquals("Semi-Automatic", tankMode.getSelectedItem());
        assertEquals("20", text(wli, R.id.ohtMotorOnLevelETID));
        assertEquals("30", text(wli, R.id.sumpMotorOffLevelETID));
        assertEquals("12.5", text(wli, R.id.ohtHeightETID));
        assertEquals("0.5", text(wli, R.id.sumpHeightETID));
        assertEquals("6000", text(wli, R.id.sumpCapacityETID));
        assertFalse(checked(wli, R.id.buzzerSWID));
        assertEquals("45", text(wli, R.id.buzzerETID));
        assertFalse(((SwipeRefreshLayout) wli.findViewById(R.id.wliPageRefreshID)).isRefreshing());
    }

    @Test
    public void lconSendsItsTanksLevelsModeAndDisplay() {
        Activity lcon = Steps.open(hub(), R.id.lconsetting);
        Spinner mode = lcon.findViewById(R.id.tankModespinner), display = lcon.findViewById(R.id.tanklevelindicator);
        // packet 2: OHT 1, height 10, 30-95; sump 1, height 8, off-on 20-80; mode 1; display 1
        assertTrue(checked(lcon, R.id.tankSWID));
        assertTrue(checked(lcon, R.id.sumpSWID));
        assertEquals("10", text(lcon, R.id.ohttankheight));
        assertEquals("30", text(lcon, R.id.ohtonlevel));
        assertEquals("80", text(lcon, R.id.sumponlevel));
        assertEquals("Manual", mode.getSelectedItem());
        assertEquals("Percentage", display.getSelectedItem());

        // No keeps the tank switch on and sends nothing. Yes turns the sump off and sends
        // "DWSUMP".
        tapAndAnswer(lcon.findViewById(R.id.tankSWID), "No");
        assertTrue(checked(lcon, R.id.tankSWID));
        tapAndAnswer(lcon.findViewById(R.id.sumpSWID), "Yes");
        // Heights are sent in tenths. "12.5" becomes "OHTTH 125" and "12." is read as 12.0, so it
        // becomes "OHTTH 120". Sump height "7" is padded to "SUMPTH 070".
        type(lcon, R.id.ohttankheight, "12.5");
        tapAndAnswer(sendButtonOf(lcon, R.id.ohttankheight), "Yes");
        type(lcon, R.id.ohttankheight, "12.");
        tapAndAnswer(sendButtonOf(lcon, R.id.ohttankheight), "Yes");
        // OHT levels are sent ON first as "OHTLH 40 90". Sump levels are sent OFF first with two
        // digits, so ON 85 and OFF 5 become "SUMPLH 05 85".
        type(lcon, R.id.ohtonlevel, "40");
        type(lcon, R.id.ohtofflevel, "90");
        tapAndAnswer(sendButtonOf(lcon, R.id.ohtofflevel), "Yes");
        type(lcon, R.id.sumpheight, "7");
        tapAndAnswer(sendButtonOf(lcon, R.id.sumpheight), "Yes");
        type(lcon, R.id.sumpheight, "12.");
        tapAndAnswer(sendButtonOf(lcon, R.id.sumpheight), "Yes");
        type(lcon, R.id.sumponlevel, "85");
        type(lcon, R.id.sumpofflevel, "5");
        tapAndAnswer(sendButtonOf(lcon, R.id.sumpofflevel), "Yes");
        // Mode position 2 is sent as "WLIM 3" and display position 1 as "WDISP 2". After the
        // refresh these read back as Automatic and Meter.
        mode.setSelection(2);
        tapAndAnswer(sendButtonOf(lcon, R.id.tankModespinner), "Yes");
        display.setSelection(1);
        tapAndAnswer(sendButtonOf(lcon, R.id.tanklevelindicator), "Yes");

        Steps.assertSent("MC1001", "DWSUMP", "OHTTH 125", "OHTTH 120", "OHTLH 40 90", "SUMPTH 070", "SUMPTH 120", "SUMPLH 05 85", "WLIM 3", "WDISP 2");
        // The typed 50 is never sent, so the refresh brings back the unit's 40. Both heights read
        // back as "12.0", from the last height sent for each tank.
        type(lcon, R.id.ohtonlevel, "50");
        Steps.swipe(lcon.findViewById(R.id.refreshlayoutlcon));
        assertFalse(checked(lcon, R.id.sumpSWID));
        assertEquals("12.0", text(lcon, R.id.ohttankheight));
        assertEquals("40", text(lcon, R.id.ohtonlevel));
        assertEquals("12.0", text(lcon, R.id.sumpheight));
        assertEquals("5", text(lcon, R.id.sumpofflevel));
        assertEquals("Automatic", mode.getSelectedItem());
        assertEquals("Meter", display.getSelectedItem());
    }

    @Test
    public void otherSettingsSendLocationIvrsLightCtCoilAndDelays() {
        Activity other = Steps.open(hub(), R.id.othersettingLlId);
        Spinner language = other.findViewById(R.id.languageSpinnerId), ctCoil = other.findViewById(R.id.ctCoilOSETID);
        // packet 1: IVRS 1-1, light 1-18:30-06:00, CT code 1, power-on delay 0:30, motor-on delay 0:15; live: North Farm
        assertTrue(checked(other, R.id.ivrsSWID));
        assertEquals("Tamil", language.getSelectedItem());
        assertTrue(checked(other, R.id.lightControlOSSWID));
        assertEquals("18:30", text(other, R.id.lightOnTimeOSETID));
        assertEquals("100 Amps CT", ctCoil.getSelectedItem());
        assertEquals("00:30", text(other, R.id.powerOnDelayOSETID));
        assertEquals("00:15", text(other, R.id.motorOnDelayOSETID));
        assertEquals("North Farm", ((EditText) other.findViewById(R.id.deviceLocationOSETID)).getHint().toString());

        // The location is sent as "LOC" plus the text and a closing "#".
        type(other, R.id.deviceLocationOSETID, "East Field");
        tapAndAnswer(other.findViewById(R.id.sendDeviceLocationOSBtnID), "OK");
        tapAndAnswer(other.findViewById(R.id.ivrsSWID), "Cancel");
        assertTrue(checked(other, R.id.ivrsSWID));
        // OK sends "DIVRS", and language position 2 sends "LANHI", shown as Hindi after the
        // refresh.
        tapAndAnswer(other.findViewById(R.id.ivrsSWID), "OK");
        language.setSelection(2);
        AppHost.idleFor(100);
        tapAndAnswer(other.findViewById(R.id.ivrssendBtnID), "OK");
        // The light switch was on, so OK sends "DL". The times are still sent as "EL 19 00 05 30",
        // and the switch reads on again after the refresh.
        tapAndAnswer(other.findViewById(R.id.lightControlOSSWID), "OK");
        setTime(other.findViewById(R.id.lightOnTimeOSETID), 19, 0);
        setTime(other.findViewById(R.id.lightOffTimeOSETID), 5, 30);
        tapAndAnswer(other.findViewById(R.id.sendLightOnOffTimeBtnID), "OK");
        // Coil position 4 is sent as "CT150", which reads back as "150 Amps CT".
        ctCoil.setSelection(4);
        AppHost.idleFor(100);
        tapAndAnswer(other.findViewById(R.id.sendCtCoilOSBtnID), "OK");
        // Delays are sent as "POD" and "MOD" with hours and minutes in two digits each.
        Steps.pick(other.findViewById(R.id.powerOnDelayOSETID), 1, 30);
        tapAndAnswer(other.findViewById(R.id.powerOnDelayOSBtnID), "OK");
        Steps.pick(other.findViewById(R.id.motorOnDelayOSETID), 0, 45);
        tapAndAnswer(other.findViewById(R.id.motorOnDelayOSBtnID), "OK");

        Steps.assertSent("MC1001", "LOC East Field#", "DIVRS", "LANHI", "DL", "EL 19 00 05 30", "CT150", "POD 01 30", "MOD 00 45");
        // This 09:09 is never sent, so the refresh brings back the 01:30 that was sent.
        Steps.pick(other.findViewById(R.id.powerOnDelayOSETID), 9, 9);
        Steps.swipe(other.findViewById(R.id.otherSettingRefreshID));
        assertFalse(checked(other, R.id.ivrsSWID));
        assertEquals("Hindi", language.getSelectedItem());
        assertTrue(checked(other, R.id.lightControlOSSWID));
        assertEquals("19:00", text(other, R.id.lightOnTimeOSETID));
        assertEquals("05:30", text(other, R.id.lightOffTimeOSETID));
        assertEquals("150 Amps CT", ctCoil.getSelectedItem());
        assertEquals("01:30", text(other, R.id.powerOnDelayOSETID));
        assertEquals("00:45", text(other, R.id.motorOnDelayOSETID));
        assertEquals("East Field", ((EditText) other.findViewById(R.id.deviceLocationOSETID)).getHint().toString());
    }

    @Test
    public void refusedLevelsAndCoilSayWhyAndSendNothing() {
        MainSetting hub = hub();
        Activity lcon = Steps.open(hub, R.id.lconsetting);
        EditText ohtOn = lcon.findViewById(R.id.ohtonlevel), sumpOff = lcon.findViewById(R.id.sumpofflevel);
        type(lcon, R.id.ohtonlevel, "60");
        type(lcon, R.id.ohtofflevel, "60");
        sendButtonOf(lcon, R.id.ohtofflevel).performClick();
        assertEquals("Value cant be Same", ohtOn.getError().toString());
        type(lcon, R.id.ohtonlevel, "70");
        sendButtonOf(lcon, R.id.ohtofflevel).performClick();
        assertEquals("Value should be Lower than OFF value", ohtOn.getError().toString());
        type(lcon, R.id.sumponlevel, "10");
        type(lcon, R.id.sumpofflevel, "20");
        sendButtonOf(lcon, R.id.sumpofflevel).performClick();
        assertEquals("Value should be Lower than ON value", sumpOff.getError().toString());

        Activity other = Steps.open(hub, R.id.othersettingLlId);
        ((Spinner) other.findViewById(R.id.ctCoilOSETID)).setSelection(0);
        AppHost.idleFor(100);
        other.findViewById(R.id.sendCtCoilOSBtnID).performClick();
        assertEquals("Select Coil Type", ShadowToast.getTextOfLatestToast());

        // After a 500 ms idle no command from any of the four refused sends has reached MC1001.
        AppHost.idleFor(500);
        assertTrue(StandIns.commands("MC1001").isEmpty());
    }

    /** Taps a time field and sets the time on the clock dialog it opens. */
    private static void setTime(EditText field, int hour, int minute) {
        field.performClick();
        TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
        clock.updateTime(hour, minute);
        clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleFor(100);
    }

    @Test
    public void unitWithoutSimAsksForItAndTheServerKeepsSimAndRechargeDates() {
        Dashboard dashboard = Steps.logIn("9800011111");
        Steps.unitCell(dashboard, "New Site").performClick();
        Activity mainPage = AppHost.next(dashboard, 10000);
        Activity other = AppHost.next(mainPage, 5000);
        assertTrue(other instanceof OtherSetting);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please enter device SIM details.", shadowOf(ask).getMessage().toString());
        assertTrue(((ExpandableRelativeLayout) other.findViewById(R.id.deviceSimNumExpandRLID)).isExpanded());
        Steps.answer("OK");

        type(other, R.id.networkOSETID, "Jio");
        type(other, R.id.deviceNumberOSETID, "9123400004");
        tapAndAnswer(other.findViewById(R.id.sendDeviceNumberOSBtnID), "OK");
        // idleUntil waits for the "Sent!" toast. Each reset clears the last toast, so the next
        // wait cannot pass on the previous send's toast.
        assertTrue(AppHost.idleUntil(() -> "Sent!".equals(ShadowToast.getTextOfLatestToast()), 5000));
        ShadowToast.reset();
        type(other, R.id.rechargeValidityOSETID, "30");
        tapAndAnswer(other.findViewById(R.id.sendRechargeRemainderBtnID), "OK");
        assertTrue(AppHost.idleUntil(() -> "Sent!".equals(ShadowToast.getTextOfLatestToast()), 5000));
        ShadowToast.reset();
        // Tapping othersID switches the recharge field to the second pack. The expiry dates show
        // the 30 days entered before this tap as GPRS and the 60 entered after it as SMS.
        other.findViewById(R.id.othersID).performClick();
        type(other, R.id.rechargeValidityOSETID, "60");
        tapAndAnswer(other.findViewById(R.id.sendRechargeRemainderBtnID), "OK");
        assertTrue(AppHost.idleUntil(() -> "Sent!".equals(ShadowToast.getTextOfLatestToast()), 5000));

        // back on the refreshed dashboard, the unit opens with what the server keeps
        SwipeRefreshLayout refresh = dashboard.findViewById(R.id.dashRefreshID);
        // The dashboard is refreshed first so the unit reopens with what the server now holds.
        Steps.swipe(refresh);
        assertTrue(AppHost.idleUntil(() -> !refresh.isRefreshing(), 10000));
        Steps.unitCell(dashboard, "New Site").performClick();
        MainPage again = (MainPage) AppHost.next(dashboard, 10000);
        // No activity starts from the reopened page within 500 ms. With the SIM saved, the
        // settings screen no longer opens by itself.
        assertNull(AppHost.next(again, 500));
        Activity shown = Steps.open(Steps.openSettings(again), R.id.othersettingLlId);
        assertEquals("Jio", text(shown, R.id.networkOSETID));
        assertEquals("9123400004", text(shown, R.id.deviceNumberOSETID));
        assertEquals("Expired on " + daysFromToday(30), ((EditText) shown.findViewById(R.id.expireDateOSETID)).getHint().toString());
        shown.findViewById(R.id.othersID).performClick();
        assertEquals("Expired on " + daysFromToday(60), ((EditText) shown.findViewById(R.id.expireDateOSETID)).getHint().toString());
        // View Status' General tab shows both pack expiry dates
        Steps.tapMenu(again, R.id.viewStatusMenuID);
        Activity status = AppHost.next(again, 1000);
        AppHost.idleFor(100);
        assertEquals("GPRS " + daysFromToday(30) + "\nSMS " + daysFromToday(60), text(status, R.id.expiryDateTVID));
        // the unit opened next shows its own dates there
        Steps.unitCell(dashboard, "South Well").performClick();
        MainPage south = (MainPage) AppHost.next(dashboard, 10000);
        Steps.tapMenu(south, R.id.viewStatusMenuID);
        Activity southStatus = AppHost.next(south, 1000);
        AppHost.idleFor(100);
        assertEquals("GPRS " + daysFromToday(2) + "\nSMS " + daysFromToday(200), text(southStatus, R.id.expiryDateTVID));
    }

    private static String daysFromToday(int days) {
        // Builds the date the app is expected to show: today in the default time zone, moved by
        // the given number of days and written as yyyy-MM-dd. Calendar.add carries over month and
        // year ends.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }
}
