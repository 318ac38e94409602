/*
 * Robolectric tests that drive MainPage's motor control. Each test opens a unit through Steps,
 * usually waits for MQTT with Steps.awaitMqtt, taps the motor row and picks an option in the
 * dialog that opens. It then checks three things: the commands StandIns recorded under the unit's
 * ID, the status texts and the motor icon. Other cases cover the flow-capacity prompt and its
 * empty-input check, a view-only unit refusing commands, the SMS route when no network is active,
 * and a unit whose commands go under its own PG-prefixed ID. Waits are bounded with
 * AppHost.idleUntil, which is given a condition and a limit of 10000.
 */
package com.syrorel.mconproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.syrorel.mconproject.Steps.text;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCountDownTimer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import standin.AppHost;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class MotorControlTest {

    @Before
    public void setUp() {
        // Runs before every test, so each one starts from AppHost's prepared state; several tests
        // assert that a unit's command list is empty, which depends on this.
        AppHost.prepare();
    }


    /** The page's blink timer, which the host ticks in place of Android's clock. */
    private static ShadowCountDownTimer blinkOf(MainPage page) throws ReflectiveOperationException {
        // Reads MainPage's private field named "timer" by reflection, so renaming that field makes
        // every test that uses blinkOf fail with NoSuchFieldException.
        Field timer = MainPage.class.getDeclaredField("timer");
        timer.setAccessible(true);
        // The field must hold a CountDownTimer for the cast to work; its Robolectric shadow gives
        // the test hasStarted and invokeTick to step the blink by hand.
        return shadowOf((CountDownTimer) timer.get(page));
    }

    @Test
    public void motorOnBlinksUntilTheUnitReportsItDone() throws Exception {
        // The commands for this login's North Farm are recorded under "MC1001", as checked below.
        MainPage page = Steps.openUnit("9876543210", "North Farm");
        Steps.awaitMqtt(page);
        ImageView motor = page.findViewById(R.id.motorImgMPID);

        page.findViewById(R.id.motorLLID).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.onImgID).performClick();
        ShadowCountDownTimer blink = blinkOf(page);
        assertTrue(blink.hasStarted());
        // Two ticks with 59500 and then 59000 ms remaining must leave different images, so each
        // tick swaps the motor icon.
        blink.invokeTick(59500);
        int first = Steps.imageOf(motor);
        blink.invokeTick(59000);
        assertNotEquals(first, Steps.imageOf(motor));

        // The timer counts as stopped once the unit's reply arrives; only then should the dialog
        // be closed, the status read ON and the icon be motor_on.
        assertTrue(AppHost.idleUntil(() -> !blink.hasStarted(), 10000));
        assertFalse(dialog.isShowing());
        assertTrue(StandIns.commands("MC1001").contains("ON"));
        assertEquals("ON", text(page, R.id.lastStatusID));
        assertEquals(R.drawable.motor_on, Steps.imageOf(motor));
        assertEquals("Ravi", text(page, R.id.lastControlID));
    }

    @Test
    public void motorOnWithFlowCapacityThenOff() {
        MainPage page = Steps.openUnit("9876543210", "South Well");
        Steps.awaitMqtt(page);
        // For this unit the watts and temperature rows carry flow labels and values instead.
        assertEquals("Today Flow 1250", text(page, R.id.wattsTextID) + " " + text(page, R.id.wattsTvID));
        assertEquals("Rate of Flow 12.0", text(page, R.id.tempTextID) + " " + text(page, R.id.temperatureTvID));

        page.findViewById(R.id.motorLLID).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, options.findViewById(R.id.motorOnFlowTvID).getVisibility());
        options.findViewById(R.id.motorOnFlowTvID).performClick();
        AlertDialog capacity = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) capacity.findViewById(R.id.flowCapacityETID)).setText("1500");
        // A capacity of 1500 goes out zero-padded to six digits, as "ON-001500".
        capacity.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleFor(100);

        // The remaining flow starts at the capacity just sent.
        assertTrue(AppHost.idleUntil(() -> text(page, R.id.OffStatusID).equals("Remaining Flow : 1500"), 10000));
        assertTrue(StandIns.commands("MC1002").contains("ON-001500"));
        assertEquals("ON", text(page, R.id.lastStatusID));
        assertEquals("Admin 1", text(page, R.id.lastControlID));

        page.findViewById(R.id.motorLLID).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.motorOffTvID).performClick();

        assertTrue(AppHost.idleUntil(() -> text(page, R.id.lastStatusID).equals("OFF"), 10000));
        // The list keeps the order of publishing, so the OFF from the second tap follows the ON.
        assertEquals("[ON-001500, OFF]", StandIns.commands("MC1002").toString());
        assertEquals(R.drawable.motor_off, Steps.imageOf(page.findViewById(R.id.motorImgMPID)));
    }

    @Test
    public void flowCapacityMustBeEntered() {
        MainPage page = Steps.openUnit("9876543210", "South Well");
        Steps.awaitMqtt(page);

        page.findViewById(R.id.motorLLID).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.motorOnFlowTvID).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleFor(500);

        assertEquals("Please enter capacity", ShadowToast.getTextOfLatestToast());
        // The empty entry is refused before anything is published.
        assertTrue(StandIns.commands("MC1002").isEmpty());
    }

    @Test
    public void viewOnlyUnitRefusesCommandsAndHidesTimerAndSettings() {
        // With this login North Farm is view-only. Its commands would also be recorded under
        // "MC1001", which stays empty.
        MainPage page = Steps.openUnit("9845012345", "North Farm");
        Steps.awaitMqtt(page);

        page.findViewById(R.id.motorLLID).performClick();
        // The toast text has five spaces inside it and is compared exactly.
        assertEquals("In View Only     Mode!", Steps.lastToast());
        // Swipe-to-refresh would publish a command, so it is refused too.
        Steps.swipe(page.<SwipeRefreshLayout>findViewById(R.id.mainPageRefreshID));
        assertEquals("Cannot publish command in View Only Mode!", Steps.lastToast());
        Menu menu = Steps.menu(page);
        assertFalse(menu.findItem(R.id.TimerSettingMenuID).isVisible());
        assertFalse(menu.findItem(R.id.settingsMenuID).isVisible());
        assertTrue(menu.findItem(R.id.viewStatusMenuID).isVisible());
        // Idles first so that a late publish would still show up in the empty check.
        AppHost.idleFor(500);
        assertTrue(StandIns.commands("MC1001").isEmpty());
    }

    /** Answers the app's "Try out in sms?" with OK; returns the SMS screen it opens. */
    private static Intent smsAfterOk(MainPage page) {
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message must match exactly, including the newline.
        assertEquals("Data Connection not available.\nTry out in sms?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleFor(100);
        // getNextStartedActivity removes the intent it returns, so the second call in a test gets
        // the OFF intent.
        Intent sms = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        return sms;
    }

    @Test
    public void withoutNetworkMotorCommandsGoBySmsToTheUnitsSim() {
        MainPage page = Steps.openUnit("9876543210", "South Well");
        ConnectivityManager network = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the page see no data connection, so both commands go by SMS
        // and the MQTT list for "MC1002" stays empty.
        shadowOf(network).setActiveNetworkInfo(null);

        page.findViewById(R.id.motorLLID).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.motorOnFlowTvID).performClick();
        AlertDialog capacity = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) capacity.findViewById(R.id.flowCapacityETID)).setText("1500");
        capacity.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleFor(100);
        assertEquals("Data Connection not available", ShadowToast.getTextOfLatestToast());
        Intent sms = smsAfterOk(page);
        // The SMS goes to the unit's SIM number, not to the login number.
        assertEquals("smsto:9123400002", sms.getDataString());
        assertEquals("ON-001500", sms.getStringExtra("sms_body"));

        page.findViewById(R.id.motorLLID).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.motorOffTvID).performClick();
        assertEquals("OFF", smsAfterOk(page).getStringExtra("sms_body"));
        AppHost.idleFor(300);
        assertTrue(StandIns.commands("MC1002").isEmpty());
    }

    @Test
    public void pgsmUnitTakesCommandsAndSendsPacketsOnItsPgsmTopic() {
        // The Smart View menu item is hidden for this unit, and its commands are recorded under
        // "PG3001".
        MainPage page = Steps.openUnit("9845012345", "Canal Pump");
        Steps.awaitMqtt(page);
        assertFalse(Steps.menu(page).findItem(R.id.smartViewMenuID).isVisible());

        page.findViewById(R.id.motorLLID).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.onImgID).performClick();

        assertTrue(AppHost.idleUntil(() -> text(page, R.id.lastStatusID).equals("ON"), 10000));
        assertEquals("[ON]", StandIns.commands("PG3001").toString());
        assertEquals("Meena", text(page, R.id.lastControlID));
    }
}
