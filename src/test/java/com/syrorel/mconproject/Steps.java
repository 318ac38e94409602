package com.syrorel.mconproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syrorel.mconproject.dashboardSetting.DashboardSetting;
import com.syrorel.mconproject.settings.MainSetting;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import standin.AppHost;
import standin.StandIns;

/** What a user does on the way to the screen a test is about, from the launcher on. */
final class Steps {


    private Steps() {
    }

    /** Enters the number on the login page opened from the launcher and taps Next. */
    static Activity enterNumber(String number) {
        Activity login = AppHost.launch();
        ((EditText) login.findViewById(R.id.userMobileNumETId)).setText(number);
        login.findViewById(R.id.nextBtnId).performClick();
        return login;
    }

    /** Enters the OTP that the server stand-in sent and taps Verify; returns the screen that follows. */
    static Activity verify(Activity verifyOtp, String number) {
        String otp = StandIns.lastOtp(number);
        assertNotNull(otp);
        ((EditText) verifyOtp.findViewById(R.id.enterOtpEtId)).setText(otp);
        verifyOtp.findViewById(R.id.verifyBtnId).performClick();
        return AppHost.next(verifyOtp, 10000);
    }

    /** Logs in from the launcher with the OTP and waits for the Dashboard's units. */
    static Dashboard logIn(String number) {
        Activity verifyOtp = AppHost.next(enterNumber(number), 10000);
        assertTrue(verifyOtp instanceof VerifyOTP);
        Activity dashboard = verify(verifyOtp, number);
        assertTrue(dashboard instanceof Dashboard);
        GridView grid = dashboard.findViewById(R.id.gridViewID);
        assertTrue(AppHost.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0, 10000));
        return (Dashboard) dashboard;
    }

    /** Logs the admin in from the launcher; returns the Dashboard, which goes on to the unit list. */
    static Dashboard logInAsAdmin() {
        Activity dashboard = verify(AppHost.next(enterNumber("9898989898"), 10000), "9898989898");
        assertTrue(dashboard instanceof Dashboard);
        return (Dashboard) dashboard;
    }

    /** Opens General Settings from the Dashboard's menu. */
    static DashboardSetting openSettings(Dashboard dashboard) {
        shadowOf(dashboard).clickMenuItem(R.id.setting);
        Activity settings = AppHost.next(dashboard, 1000);
        assertTrue(settings instanceof DashboardSetting);
        return (DashboardSetting) settings;
    }

    /** The search box of a screen's action bar, behind the menu item that holds it. */
    static SearchView searchView(Activity screen, int itemId) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Toolbar bar = screen.findViewById(androidx.appcompat.R.id.action_bar);
        return (SearchView) bar.getMenu().findItem(itemId).getActionView();
    }

    /** The Dashboard's unit cell that shows this name, laid out as on a phone; null if none. */
    static View unitCell(Dashboard dashboard, String name) {
        GridView grid = dashboard.findViewById(R.id.gridViewID);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (name.contentEquals(((TextView) cell.findViewById(R.id.fieldNameTVID)).getText()))
                return cell;
        }
        return null;
    }

    /** Logs in and taps the unit on the Dashboard; returns its MainPage once the unit's packets are in. */
    static MainPage openUnit(String number, String name) {
        Dashboard dashboard = logIn(number);
        View cell = unitCell(dashboard, name);
        assertNotNull(name, cell);
        cell.performClick();
        Activity mainPage = AppHost.next(dashboard, 10000);
        assertTrue(mainPage instanceof MainPage);
        AppHost.idleFor(1000);
        return (MainPage) mainPage;
    }

    /** Waits until the screen's MQTT connection is up and its subscription has gone out. */
    static void awaitMqtt(Activity screen) {
        assertTrue(AppHost.idleUntil(() -> new MQTTConnection().mqttIsConnected(screen), 30000));
        AppHost.idleFor(500);
    }

    /** Waits until the unit got exactly these commands and the app holds the packets it sent back. */
    static void assertSent(String unitId, String... commands) {
        List<String> expected = Arrays.asList(commands);
        AppHost.idleUntil(() -> StandIns.commands(unitId).equals(expected)
                && StandIns.packets(unitId).get("1").equals(JavaBean.getFirstPackets())
                && StandIns.packets(unitId).get("2").equals(JavaBean.getSecondPacket()), 10000);
        assertEquals(expected, StandIns.commands(unitId));
    }

    /** Opens the Settings hub from the unit page's menu. */
    static MainSetting openSettings(MainPage mainPage) {
        shadowOf(mainPage).clickMenuItem(R.id.settingsMenuID);
        Activity hub = AppHost.next(mainPage, 5000);
        assertTrue(hub instanceof MainSetting);
        return (MainSetting) hub;
    }

    /** Taps the view and returns the screen it opens. */
    static Activity open(Activity from, int viewId) {
        from.findViewById(viewId).performClick();
        Activity next = AppHost.next(from, 5000);
        assertNotNull(next);
        return next;
    }

    /** Taps a picker field, turns the picker's wheels to these values and taps its OK. */
    static void pick(EditText field, int value, int decimal) {
        field.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.numPickerID)).setValue(value);
        ((NumberPicker) picker.findViewById(R.id.numPickerDecimalID)).setValue(decimal);
        picker.findViewById(R.id.numberPickerBtnID).performClick();
    }

    /** Taps the button of this label on the dialog shown last. */
    static void answer(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            Button button = dialog instanceof androidx.appcompat.app.AlertDialog
                    ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                    : ((android.app.AlertDialog) dialog).getButton(which);
            if (button != null && label.contentEquals(button.getText())) {
                button.performClick();
                AppHost.idleFor(100);
                return;
            }
        }
        fail("No button " + label);
    }

    /** Pulls the screen down to refresh it: the spinner shows and the layout calls its listener. */
    static void swipe(SwipeRefreshLayout layout) {
        assertTrue(AppHost.pullToRefresh(layout));
        AppHost.idleFor(100);
    }

    /** The options menu in the screen's action bar, as the overflow shows it. */
    static Menu menu(Activity screen) {
        AppHost.idleFor(100);
        return ((Toolbar) screen.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    /** Taps an item the screen's options menu shows. */
    static void tapMenu(Activity screen, int itemId) {
        MenuItem item = menu(screen).findItem(itemId);
        assertTrue(item.isVisible());
        screen.onOptionsItemSelected(item);
        AppHost.idleFor(100);
    }

    /** The text a view of the screen, dialog or row shows. */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The drawable resource an image view shows. */
    static int imageOf(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** The text of the last toast, plain or in the app's own toast layout. */
    static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        if (toast.getView() != null && toast.getView().findViewById(R.id.toastMsgTVID) != null)
            return ((TextView) toast.getView().findViewById(R.id.toastMsgTVID)).getText().toString();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps an item the screen's menu shows; returns the screen it opens. */
    static Activity openFromMenu(Activity screen, int itemId) {
        tapMenu(screen, itemId);
        return AppHost.next(screen, 5000);
    }

    /** Taps a date field, sets the day in the date picker that opens and taps OK. */
    static void pickDate(View field, LocalDate day) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.idleUntil(() -> !picker.isShowing(), 2000));
    }

    /** Taps a day of the month a calendar shows, at the middle of the day's cell, as a finger does. */
    static void tapDay(CalendarView calendar, LocalDate day) {
        assertTrue(AppHost.tapDay(calendar, day));
    }
}
