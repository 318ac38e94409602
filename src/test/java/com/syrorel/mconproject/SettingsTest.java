/*
 * Checks the General Settings screen opened from the Dashboard's menu. It covers the clock format,
 * welcome sound and push notification switches, logout, and the admin-only rows for switching
 * servers and viewing the OTP page. It also covers the help and image info pages. Most tests log
 * in through the OTP flow, then read the outcome from the login preferences, from the next started
 * activity, or from the screens that follow.
 */
package com.syrorel.mconproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.syrorel.mconproject.Steps.text;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.syrorel.mconproject.dashboardSetting.DashboardSetting;
import com.syrorel.mconproject.dashboardSetting.HelpPage;
import com.syrorel.mconproject.dashboardSetting.ImageInfo;
import com.syrorel.mconproject.dashboardSetting.ListAllDevices;
import com.syrorel.mconproject.dashboardSetting.ViewOTP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import standin.AppHost;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private SharedPreferences login;

    @Before
    public void setUp() {
        // Keeps the login preferences, which several tests read to see what a settings action
        // stored.
        login = AppHost.prepare().getSharedPreferences("LoginFile", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        // Removes the media player listener, so players created in one test are not collected by
        // the next.
        ShadowMediaPlayer.setCreateListener(null);
    }

    @Test
    public void turningTheTwentyFourHourClockOffShowsUnitTimesWithAmPm() {
        Dashboard dashboard = Steps.logIn("9876543210");
        // The 24 hour clock switch starts on.
        Switch clock = Steps.openSettings(dashboard).findViewById(R.id.dateFormatSWID);
        assertTrue(clock.isChecked());

        clock.performClick();

        Steps.unitCell(dashboard, "South Well").performClick();
        Activity unit = AppHost.next(dashboard, 10000);
        // Expects times such as 7:05:09 PM, with a one- or two-digit hour. The actual text is
        // passed as the message, so a failure shows it.
        assertTrue(text(unit, R.id.lastUpdateID), text(unit, R.id.lastUpdateID).matches("Last Sync @ \\S+ \\d\\d?:\\d\\d:\\d\\d [AP]M"));
    }

    @Test
    public void welcomeSoundPlaysOnlyWhileItsSwitchIsOn() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of each MediaPlayer the app creates from now on.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Dashboard dashboard = Steps.logIn("9876543210");
        // The sound is named by its android.resource URI, built from the package name and the raw
        // resource id.
        Uri sound = Uri.parse("android.resource://" + dashboard.getPackageName() + "/" + R.raw.com);
        assertTrue(played(players, sound));

        Switch welcome = Steps.openSettings(dashboard).findViewById(R.id.welcomeAudioSwID);
        assertTrue(welcome.isChecked());
        welcome.performClick();
        players.clear();
        // Relaunches the app and allows 1000 ms for the screen after the launcher, so that any
        // welcome sound has a chance to start.
        AppHost.next(AppHost.launch(), 1000);

        assertFalse(played(players, sound));
    }

    @Test
    public void pushNotificationsTurnedOffStayOffOnTheServer() {
        Dashboard dashboard = Steps.logIn("9876543210");
        DashboardSetting settings = Steps.openSettings(dashboard);
        Switch push = settings.findViewById(R.id.pushNotificationSWID);
        assertTrue(push.isChecked());

        push.performClick();
        // Turning the switch off must start no screen.
        AppHost.idleFor(1000);
        assertNull(shadowOf(settings).getNextStartedActivity());

        // the next Dashboard reply carries the server's setting, which the settings screen then shows
        Dashboard again = (Dashboard) AppHost.next(AppHost.launch(), 1000);
        // The stored notificationStatus must become 0 from that reply, which shows the server kept
        // the switch off.
        assertTrue(AppHost.idleUntil(() -> "0".equals(login.getString("notificationStatus", null)), 10000));
        assertFalse(((Switch) Steps.openSettings(again).findViewById(R.id.pushNotificationSWID)).isChecked());
    }

    @Test
    public void logoutReturnsToTheLoginPageWithTheLoginCleared() {
        DashboardSetting settings = Steps.openSettings(Steps.logIn("9876543210"));

        settings.findViewById(R.id.logoutId).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to Logout?", text(ask, android.R.id.message));
        // Confirms the logout.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(AppHost.next(settings, 10000) instanceof LoginPage);
        assertFalse(login.contains("isLogged"));
        // The saved Dashboard reply is emptied rather than removed.
        assertEquals("", login.getString("dashboardResponse", null));
        // With the login cleared, the launcher opens the login page.
        assertTrue(AppHost.launch() instanceof LoginPage);
    }

    @Test
    public void adminSwitchesServerAndMustLogInAgain() {
        Dashboard dashboard = Steps.logInAsAdmin();
        // The admin's Dashboard goes on to the unit list by itself, within 1000 ms.
        assertTrue(AppHost.next(dashboard, 1000) instanceof ListAllDevices);
        DashboardSetting settings = Steps.openSettings(dashboard);
        TextView server = settings.findViewById(R.id.changeIpTVDSID);
        assertEquals(View.VISIBLE, server.getVisibility());
        // The row reads Local host; tapping it stores mainServer, clears the login flag and opens
        // the login page.
        assertEquals("Local host", server.getText().toString());

        server.performClick();

        assertEquals("mainServer", login.getString("isLocalServer", null));
        assertFalse(login.contains("isLogged"));
        assertTrue(AppHost.next(settings, 1000) instanceof LoginPage);
    }

    @Test
    public void adminRowsAreHiddenFromUsers() {
        DashboardSetting settings = Steps.openSettings(Steps.logIn("9876543210"));

        // Each of the three admin rows is hidden for a user.
        for (int id : new int[]{R.id.adminTVDSID, R.id.viewOtpTVDSID, R.id.changeIpTVDSID}) {
            assertEquals(View.GONE, settings.findViewById(id).getVisibility());
        }
    }

    @Test
    public void helpDialsSupportAndOpensTheVendorsSite() {
        DashboardSetting settings = Steps.openSettings(Steps.logIn("9876543210"));
        settings.findViewById(R.id.helpTvId).performClick();
        Activity help = AppHost.next(settings, 1000);
        assertTrue(help instanceof HelpPage);

        help.findViewById(R.id.supportbtnId).performClick();
        // Support opens a dial intent with the support number; the website button then opens a
        // view intent with the site's address.
        Intent dial = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel: 01234567890", dial.getDataString());
        help.findViewById(R.id.websitebtnId).performClick();
        Intent site = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://www.vendor.example", site.getDataString());

        // a tablet has no dialler
        shadowOf(help.getApplication()).checkActivities(true);
        help.findViewById(R.id.supportbtnId).performClick();
        assertEquals("No app found to open this", Steps.lastToast());
    }

    @Test
    public void imageInfoOpensTheLegendOfThePictures() {
        DashboardSetting settings = Steps.openSettings(Steps.logIn("9876543210"));

        settings.findViewById(R.id.imageInfoTVDSID).performClick();

        Activity info = AppHost.next(settings, 1000);
        assertTrue(info instanceof ImageInfo);
        assertEquals("Image Info", info.getTitle().toString());
    }

    @Test
    public void adminViewsTheOtpPageInItsWebView() {
        Dashboard dashboard = Steps.logInAsAdmin();
        assertTrue(AppHost.next(dashboard, 1000) instanceof ListAllDevices);
        DashboardSetting settings = Steps.openSettings(dashboard);

        settings.findViewById(R.id.viewOtpTVDSID).performClick();

        Activity otp = AppHost.next(settings, 1000);
        assertTrue(otp instanceof ViewOTP);
        WebView page = otp.findViewById(R.id.viewOtpWebViewID);
        // The OTP page loads its URL into the screen's WebView.
        assertEquals("https://otp-portal.example/otp.php?ssap=YOUR_OTP_PASS", shadowOf(page).getLastLoadedUrl());
    }

    private static boolean played(List<ShadowMediaPlayer> players, Uri sound) {
        // Runs pending main-thread work, so that playback the app has queued has started before
        // the states are read.
        shadowOf(Looper.getMainLooper()).idle();
        for (ShadowMediaPlayer player : players) {
            // A player counts as played only when it matches the sound's URI and has gone past
            // IDLE and INITIALIZED, for example PREPARED or STARTED.
            if (sound.equals(player.getSourceUri()) && player.getState() != ShadowMediaPlayer.State.IDLE
                    && player.getState() != ShadowMediaPlayer.State.INITIALIZED) return true;
        }
        return false;
    }
}
