/*
 * Robolectric tests of the timer screen and the timer list it opens, driven through the app's own
 * widgets. Each test opens a unit through Steps, waits for its MQTT link and opens the timer
 * screen from the unit's menu. It then flips switches, picks times and answers the confirmation
 * dialogs. It checks the form's contents and the commands StandIns recorded for that unit's id, in
 * order. The helpers share the page field, which only openTimerSetting sets, so reopen works only
 * after a test has opened a unit.
 */
package com.syrorel.mconproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.syrorel.mconproject.Steps.text;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import standin.AppHost;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class TimerSettingTest {

    /**
     * Main page of the unit under test. It stays null until openTimerSetting runs, and reopen and
     * the refresh in the ONT test read it.
     */
    private MainPage page;

    @Before
    public void setUp() {
        // Runs before every test, so each one starts from the prepared state before any screen is
        // opened.
        AppHost.prepare();
    }

    /**
     * The timer screen is opened only after Steps.awaitMqtt returns, so the form is read after the
     * unit's link is set up.
     */
    private Activity openTimerSetting(String unitName) {
        page = Steps.openUnit("9876543210", unitName);
        Steps.awaitMqtt(page);
        return reopen();
    }

    private Activity reopen() {
        Steps.tapMenu(page, R.id.TimerSettingMenuID);
        // AppHost.next waits up to 1000 ms for the activity started from page, and the assertion
        // fails the test if that activity is not a TimerSetting.
        Activity timers = AppHost.next(page, 1000);
        assertTrue(timers instanceof TimerSetting);
        // the sections of the modes that are on open 800 ms after the screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return timers;
    }

    /**
     * After setSelection the test idles 100 ms so the spinner's selection handling runs before the
     * test reads the schedule fields for the new slot.
     */
    private static void select(Activity timers, int slot) {
        ((Spinner) timers.findViewById(R.id.timerListSpinnerID)).setSelection(slot);
        AppHost.idleFor(100);
    }

    private static Switch toggle(Activity timers, int id) {
        // performClick both flips the switch and runs its click handling, which may open a
        // confirmation. The switch is returned so its state can be checked after the dialog is
        // answered.
        Switch s = timers.findViewById(id);
        s.performClick();
        return s;
    }

    /** Answers the confirmation the screen shows with its OK or Cancel button. */
    private static void answer(String question, int button) {
        // The latest dialog is the one the previous click opened. Its message is asserted before
        // any button is pressed, so an unexpected dialog fails here instead of being answered by
        // mistake.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(button).performClick();
        AppHost.idleFor(100);
    }

    /** Taps a time field and sets the time in the picker it opens. */
    private static void pick(Activity timers, int field, int hour, int minute) {
        timers.findViewById(field).performClick();
        // The cast relies on the field's click having opened a TimePickerDialog. The picker's time
        // is set and then confirmed with its positive button, so the field is filled the same way
        // a tap would fill it.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleFor(100);
    }


    private static boolean checked(Activity timers, int id) {
        return ((Switch) timers.findViewById(id)).isChecked();
    }

    @Test
    public void formIsFilledFromTheUnitsTimerPacket() {
        Activity timers = openTimerSetting("North Farm");

        assertTrue(checked(timers, R.id.autoModeSWID));
        assertTrue(checked(timers, R.id.scheduleTimerSWID));
        for (int id : new int[]{R.id.autoModeTwoTSSWID, R.id.ortSWID, R.id.ontSWID, R.id.cyclicTimerSWID, R.id.motorRunTimeSWID})
            assertFalse(checked(timers, id));
        assertEquals("05:30 01:00", text(timers, R.id.startTimeOrtETID) + " " + text(timers, R.id.runningTimeOrtETID));
        assertEquals("00:30", text(timers, R.id.setDurationOntETID));
        assertEquals("00:10 00:20", text(timers, R.id.onTimeCyclicEtID) + " " + text(timers, R.id.onOffCyclicEtID));
        assertEquals("01:00", text(timers, R.id.setDurationMotorRunETID));
        assertEquals(View.VISIBLE, timers.findViewById(R.id.scheduleTimerModeExpandID).getVisibility());
        assertEquals("06:00 07:30", text(timers, R.id.onTimeScheduleETID) + " " + text(timers, R.id.onOffScheduleETID));

        // Changing the spinner reloads the schedule fields for that slot. Slot 2 has no saved
        // times, so its field is left empty and shows the hint "00:00".
        select(timers, 1);
        assertEquals("18:00 19:00", text(timers, R.id.onTimeScheduleETID) + " " + text(timers, R.id.onOffScheduleETID));
        select(timers, 2);
        assertEquals("", text(timers, R.id.onTimeScheduleETID));
        assertEquals("00:00", ((EditText) timers.findViewById(R.id.onTimeScheduleETID)).getHint().toString());
    }

    @Test
    public void modeSwitchesSendTheirCodesAfterOkAndCancelUndoesTheSwitch() {
        Activity timers = openTimerSetting("North Farm");

        Switch autoTwo = toggle(timers, R.id.autoModeTwoTSSWID);
        answer("Do you want to Enable Auto Mode 2?(After power back Motor will be ON automatically)", DialogInterface.BUTTON_NEGATIVE);
        assertFalse(autoTwo.isChecked());
        assertTrue(checked(timers, R.id.autoModeSWID));

        toggle(timers, R.id.autoModeTwoTSSWID);
        answer("Do you want to Enable Auto Mode 2?(After power back Motor will be ON automatically)", DialogInterface.BUTTON_POSITIVE);
        assertTrue(autoTwo.isChecked());
        assertFalse(checked(timers, R.id.autoModeSWID));
        toggle(timers, R.id.autoModeSWID);
        answer("Do you want to Enable Auto Mode?(After power back Previous state of Motor will be resumed)", DialogInterface.BUTTON_POSITIVE);
        toggle(timers, R.id.scheduleTimerSWID);
        answer("Do you want to Disable Schedule Timer?", DialogInterface.BUTTON_POSITIVE);
        toggle(timers, R.id.scheduleTimerSWID);
        answer("Do you want to Enable Schedule Timer?", DialogInterface.BUTTON_POSITIVE);

        // idleUntil polls for up to 10000 ms. Each of the four confirmed switches adds one code,
        // in the order they were confirmed: EAUTO2, EAUTO, DST, EST.
        assertTrue(AppHost.idleUntil(() -> StandIns.commands("MC1001").size() == 4, 10000));
        assertEquals(Arrays.asList("EAUTO2", "EAUTO", "DST", "EST"), StandIns.commands("MC1001"));
        // a minute after the last command the screen no longer holds it as pending, even when
        // it was hidden in between
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        // The pause and resume put the screen through a hide and show before the 61-second idle,
        // so the check covers a screen that went through that cycle.
        android.callActivityOnPause(timers);
        android.callActivityOnResume(timers);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("", timers.getSharedPreferences("LoginFile", 0).getString("MC1001switch", ""));
    }

    @Test
    public void timedModesAndScheduleSlotsSendTheTimesOfTheForm() {
        Activity timers = openTimerSetting("North Farm");

        toggle(timers, R.id.ortSWID);
        pick(timers, R.id.startTimeOrtETID, 14, 30);
        timers.findViewById(R.id.ortSendBtnID).performClick();
        answer("Do you want to Enable ORT Mode?", DialogInterface.BUTTON_POSITIVE);
        toggle(timers, R.id.motorRunTimeSWID);
        pick(timers, R.id.setDurationMotorRunETID, 2, 15);
        timers.findViewById(R.id.motorRunSendBtnID).performClick();
        answer("Do you want to Enable MRT Mode?", DialogInterface.BUTTON_POSITIVE);
        timers.findViewById(R.id.scheduleTimerModeTVID).performClick();
        select(timers, 2);
        pick(timers, R.id.onTimeScheduleETID, 7, 15);
        pick(timers, R.id.onOffScheduleETID, 8, 45);
        timers.findViewById(R.id.scheduleTimerSendBtnID).performClick();
        answer("Do you want to Add Schedule Timer Mode?", DialogInterface.BUTTON_POSITIVE);

        assertTrue(AppHost.idleUntil(() -> StandIns.commands("MC1001").size() == 3, 10000));
        assertEquals(Arrays.asList("ORT 14 30 01 00", "MRT 02 15", "ST2 07 15 08 45"), StandIns.commands("MC1001"));
    }

    @Test
    public void cyclicAndOntAreSentAndCloseTheScreen() {
        Activity timers = openTimerSetting("North Farm");

        toggle(timers, R.id.cyclicTimerSWID);
        timers.findViewById(R.id.cyclicTimerSendBtnID).performClick();
        answer("Do you want to Enable Cyclic Timer Mode?", DialogInterface.BUTTON_POSITIVE);
        assertTrue(timers.isFinishing());

        timers = reopen();
        toggle(timers, R.id.ontSWID);
        timers.findViewById(R.id.ontSendBtnID).performClick();
        answer("Do you want to Enable ONT Mode?", DialogInterface.BUTTON_POSITIVE);
        assertTrue(timers.isFinishing());

        assertTrue(AppHost.idleUntil(() -> StandIns.commands("MC1001").size() == 2, 10000));
        assertEquals(Arrays.asList("CYC 00 10 00 20", "ONT 00 30"), StandIns.commands("MC1001"));

        // once the unit's status confirms ONT, OFF ends it, and it stays off when the screen opens again
        Steps.swipe(page.findViewById(R.id.mainPageRefreshID));
        assertTrue(AppHost.idleUntil(() -> page.getSharedPreferences("LoginFile", 0).getString("MC1001switch", "").isEmpty(), 10000));
        timers = reopen();
        toggle(timers, R.id.ontSWID);
        answer("Do you want to Disable ONT Mode?", DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppHost.idleUntil(() -> page.getSharedPreferences("LoginFile", 0).getString("MC1001switch", "").isEmpty(), 10000));
        assertEquals(Arrays.asList("CYC 00 10 00 20", "ONT 00 30", "?", "OFF"), StandIns.commands("MC1001"));
        // A third reopen shows the ONT switch still off after OFF was sent.
        assertFalse(checked(reopen(), R.id.ontSWID));
    }

    @Test
    public void switchingOffSendsTheDisableCodeOnlyForAModeTheUnitRuns() {
        Activity timers = openTimerSetting("South Well");
        assertTrue(checked(timers, R.id.motorRunTimeSWID));

        toggle(timers, R.id.ortSWID);
        toggle(timers, R.id.ortSWID);
        AppHost.idleFor(300);
        assertTrue(StandIns.commands("MC1002").isEmpty());
        toggle(timers, R.id.motorRunTimeSWID);
        answer("Do you want to Disable MRT Mode?", DialogInterface.BUTTON_POSITIVE);

        assertTrue(AppHost.idleUntil(() -> !StandIns.commands("MC1002").isEmpty(), 10000));
        assertEquals(Collections.singletonList("DMRT"), StandIns.commands("MC1002"));
    }

    @Test
    public void scheduleSlotMustEndAfterItStartsOnTheSameDay() {
        Activity timers = openTimerSetting("North Farm");

        pick(timers, R.id.onTimeScheduleETID, 22, 0);
        pick(timers, R.id.onOffScheduleETID, 6, 0);
        timers.findViewById(R.id.scheduleTimerSendBtnID).performClick();
        assertEquals("Time format must be with in a day", ShadowToast.getTextOfLatestToast());
        select(timers, 3);
        timers.findViewById(R.id.scheduleTimerSendBtnID).performClick();
        assertEquals("Set All fields", ShadowToast.getTextOfLatestToast());

        AppHost.idleFor(300);
        assertTrue(StandIns.commands("MC1001").isEmpty());
    }

    @Test
    public void timerListShowsTheTenSlotsDeletesAllAndRefreshes() {
        Activity timers = openTimerSetting("North Farm");
        timers.findViewById(R.id.timerListBtnID).performClick();
        Activity list = AppHost.next(timers, 1000);
        assertTrue(list instanceof TimerList);
        assertEquals("06:00 07:30 18:00 19:00 00:00 00:00", text(list, R.id.onTimeZeroTVID) + " " + text(list, R.id.offTimeZeroTVID)
                + " " + text(list, R.id.onTimeOneTVID) + " " + text(list, R.id.offTimeOneTVID)
                + " " + text(list, R.id.onTimeNineTVID) + " " + text(list, R.id.offTimeNineTVID));

        // Delete All, once confirmed, sends "ST-" and the refresh icon sends "ST?", in that order.
        // After a further 500 ms idle, the swipe reloads the list and the first two slots now read
        // 00:00.
        Steps.tapMenu(list, R.id.deleteIconID);
        answer("Delete All Timer?", DialogInterface.BUTTON_POSITIVE);
        Steps.tapMenu(list, R.id.refreshIconID);
        assertTrue(AppHost.idleUntil(() -> StandIns.commands("MC1001").equals(Arrays.asList("ST-", "ST?")), 10000));
        AppHost.idleFor(500);
        Steps.swipe(list.findViewById(R.id.timerListRefreshID));

        assertEquals("00:00 00:00 00:00 00:00", text(list, R.id.onTimeZeroTVID) + " " + text(list, R.id.offTimeZeroTVID)
                + " " + text(list, R.id.onTimeOneTVID) + " " + text(list, R.id.offTimeOneTVID));
    }
}
