/*
 * Checks the unit's settings hub, which is opened from the unit page. It covers which rows each
 * kind of user sees, the clock sync dialog and the command it sends, the screens that the alert,
 * user and command window rows open, and the home icon that returns a settings screen to the unit
 * page. Commands reaching the unit are read back from the recorded command list, and opened
 * screens from the next started activity.
 */
package com.syrorel.mconproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.syrorel.mconproject.dashboardSetting.CommandWindow;
import com.syrorel.mconproject.settings.AlertSetting;
import com.syrorel.mconproject.settings.MainSetting;
import com.syrorel.mconproject.settings.UserSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import standin.AppHost;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class MainSettingTest {

    /** The rows only the unit's first admin (A1) or a level-0 user sees. */
    private static final int[] ADMIN_ROWS = {R.id.userLlId, R.id.timeSyncLLID, R.id.commandWindowLlId};

    @Before
    public void setUp() {
        AppHost.prepare();
    }

    @Test
    public void firstAdminSeesTheRowsAndSyncsTheUnitClock() throws Exception {
        MainSetting hub = Steps.openSettings(Steps.openUnit("9876543210", "North Farm"));

        // The first admin sees all eight rows: the five general rows and the three in ADMIN_ROWS.
        for (int row : new int[]{R.id.alertSettingLlId, R.id.parameterLlId, R.id.wliLL, R.id.lconsetting,
                R.id.othersettingLlId, ADMIN_ROWS[0], ADMIN_ROWS[1], ADMIN_ROWS[2]}) {
            assertEquals(View.VISIBLE, hub.findViewById(row).getVisibility());
        }
        // the smart view is off for this unit, so its Smart row is not offered
        assertEquals(View.GONE, hub.findViewById(R.id.smartLlId).getVisibility());

        hub.findViewById(R.id.timeSyncLLID).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the phone's date and time. The text is read before OK is tapped, so it
        // can be compared with what is sent.
        String shown = ((TextView) dialog.findViewById(R.id.dateTVID)).getText() + " "
                + ((TextView) dialog.findViewById(R.id.timeTVID)).getText();
        dialog.findViewById(R.id.btn_okay_time).performClick();

        // Exactly one command goes out: TS followed by time then date as six two-digit groups.
        // substring(3) drops the "TS " prefix before parsing.
        assertTrue(AppHost.idleUntil(() -> StandIns.commands("MC1001").size() == 1, 5000));
        String sync = StandIns.commands("MC1001").get(0);
        assertTrue(sync, sync.matches("TS \\d\\d \\d\\d \\d\\d \\d\\d \\d\\d \\d\\d"));
        LocalDateTime sent = LocalDateTime.parse(sync.substring(3), DateTimeFormatter.ofPattern("HH mm ss dd MM yy"));
        LocalDateTime phone = LocalDateTime.parse(shown, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        // The sent time may lag the shown time by a few seconds, so anything under a minute apart
        // in either direction passes. The dialog closes after OK.
        assertTrue(Math.abs(Duration.between(phone, sent).getSeconds()) < 60);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void adminRowsAreHiddenFromOtherUsersOfTheUnit() {
        // 9800011111 is a level-1 user whom South Well's users packet (packet 4) does not name
        MainSetting hub = Steps.openSettings(Steps.openUnit("9800011111", "South Well"));

        // A user the unit's user list does not name gets none of the admin rows but still has the
        // parameter and other settings rows.
        for (int row : ADMIN_ROWS) {
            assertEquals(View.GONE, hub.findViewById(row).getVisibility());
        }
        assertEquals(View.VISIBLE, hub.findViewById(R.id.parameterLlId).getVisibility());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.othersettingLlId).getVisibility());
    }

    @Test
    public void alertUserAndCommandWindowRowsOpenTheirScreens() {
        MainSetting hub = Steps.openSettings(Steps.openUnit("9876543210", "North Farm"));

        Activity alerts = Steps.open(hub, R.id.alertSettingLlId);
        assertTrue(alerts instanceof AlertSetting);
        // packet 1: field 11 (SMS mode) and field 14 (log SMS) are both 1
        assertEquals("Enabled", ((TextView) alerts.findViewById(R.id.smsModeASTVID)).getText().toString());
        assertEquals("Enabled", ((TextView) alerts.findViewById(R.id.logSmsASTVID)).getText().toString());

        Activity users = Steps.open(hub, R.id.userLlId);
        assertTrue(users instanceof UserSetting);
        String list = ((TextView) users.findViewById(R.id.usersUSTVID)).getText().toString();
        // The user list screen prints one line per slot, with each entry showing its number or 0
        // when empty, and ends with the MR entry. A swipe on it must send the ID command.
        assertTrue(list, list.startsWith("A1 : 919876543210\nA2 : 919845012345\nA3 : 0\n"));
        assertTrue(list, list.endsWith("MR : 919876543210"));
        Steps.swipe(users.findViewById(R.id.userSettingRefreshID));
        Steps.assertSent("MC1001", "ID");

        Activity commandWindow = Steps.open(hub, R.id.commandWindowLlId);
        assertTrue(commandWindow instanceof CommandWindow);
        // The command window loads a fixed portal page into its web view, and the test checks the
        // URL it loaded last.
        assertEquals("https://portal.example/cmd.php?ssap=YOUR_ACCESS_KEY",
                shadowOf((WebView) commandWindow.findViewById(R.id.viewCmdWebViewID)).getLastLoadedUrl());
    }

    @Test
    public void homeIconOfASettingsScreenReturnsToTheUnitPage() throws Exception {
        MainSetting hub = Steps.openSettings(Steps.openUnit("9876543210", "North Farm"));
        Activity voltage = Steps.open(Steps.open(hub, R.id.parameterLlId), R.id.voltageSettingMsTVID);

        // The home menu item reached through parameters and voltage settings starts the unit page
        // with CLEAR_TOP and finishes the current screen.
        shadowOf(voltage).clickMenuItem(R.id.homeIconID);

        Intent home = shadowOf(voltage).getNextStartedActivity();
        assertEquals(MainPage.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(voltage.isFinishing());
        // single-top with CLEAR_TOP: the unit page below is brought back, not stacked anew
        ActivityInfo info = voltage.getPackageManager().getActivityInfo(home.getComponent(), PackageManager.GET_META_DATA);
        // Because the unit page is single top, CLEAR_TOP brings back the copy already in the stack
        // instead of stacking a new one.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
        Activity page = AppHost.open(home);
        assertEquals("North Farm", page.getTitle().toString());
        assertEquals("MC1001", JavaBean.getUnitID());
        // The page reopens on the same unit, the shared unit ID is unchanged, and it starts no
        // further screen of its own.
        assertEquals(null, AppHost.next(page, 300));
    }
}
