package com.syrorel.mconproject;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Map;
import java.util.WeakHashMap;

import standin.AppHost;
import standin.StandIns;

/** What a user does on the way to the screen a test is about, from the launcher on. */
final class Steps {

    private static final Map<Activity, Menu> MENUS = new WeakHashMap<>();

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

    /** Opens the screen's menu, built by the screen once as Android does, and taps an item it shows. */
    static void tapMenu(Activity screen, int itemId) {
        Menu menu = MENUS.get(screen);
        if (menu == null) {
            menu = new RoboMenu(screen);
            screen.onCreateOptionsMenu(menu);
            MENUS.put(screen, menu);
        }
        MenuItem item = menu.findItem(itemId);
        assertTrue(item.getTitle().toString(), item.isVisible());
        screen.onOptionsItemSelected(item);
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
        calendar.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        calendar.layout(0, 0, 1080, 1080);
        Rect cell = new Rect();
        assertTrue(calendar.getBoundsForDate(day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(), cell));
        long now = SystemClock.uptimeMillis();
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cell.exactCenterX(), cell.exactCenterY(), 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, cell.exactCenterX(), cell.exactCenterY(), 0));
    }
}
