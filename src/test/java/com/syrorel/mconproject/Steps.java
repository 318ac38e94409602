package com.syrorel.mconproject;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.syrorel.mconproject.dashboardSetting.DashboardSetting;

import java.time.Duration;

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
}
