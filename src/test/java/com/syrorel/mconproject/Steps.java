package com.syrorel.mconproject;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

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

    /** The user pulls the list down: the pull reaches the listener the screen set on the layout. */
    static void pull(SwipeRefreshLayout layout) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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
}
