/*
 * Robolectric tests of the Dashboard grid after login: what each unit cell shows, refresh by swipe
 * and by timer, an offline start from the saved reply, session expiry, search, the help video, the
 * update prompt and opening a unit. otherPhoneSends changes a unit's state from outside the app.
 * It publishes a command to an MQTT broker on the local machine and then waits until StandIns has
 * recorded it.
 */
package com.syrorel.mconproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.syrorel.mconproject.Steps.text;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import me.itangqi.waveloadingview.WaveLoadingView;
import standin.AppHost;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private Context app;

    @Before
    public void setUp() {
        app = AppHost.prepare();
    }

    @Test
    public void gridShowsEachUnitsTankLevelOrMotorPictureAndLastContact() {
        Dashboard dashboard = Steps.logIn("9876543210");

        View north = Steps.unitCell(dashboard, "North Farm"), south = Steps.unitCell(dashboard, "South Well");
        WaveLoadingView tank = north.findViewById(R.id.waveLoadingView);
        assertEquals(View.VISIBLE, tank.getVisibility());
        assertEquals(View.GONE, north.findViewById(R.id.motorImageImgID).getVisibility());
        // North Farm has a live level, so its cell shows the tank at 65 % and hides the motor
        // picture.
        assertEquals("65 %", tank.getCenterTitle());
        assertEquals("few secs ago", text(north, R.id.daysAgoTVID));
        // South Well shows the motor-on picture, and its last contact is given in minutes.
        assertEquals(R.drawable.motor_on, picture(south));
        assertTrue(text(south, R.id.daysAgoTVID).endsWith(" mins ago"));
        // The update prompt is an androidx AlertDialog, so none being latest means no prompt
        // appeared while the server version is not newer.
        assertFalse(ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
    }

    @Test
    public void aUnitSilentForOverAnHourShowsTheNoContactPicture() throws Exception {
        // Sets South Well's last contact to 150 minutes ago, written in the "HH mm ss dd MM yy"
        // form.
        otherPhoneSends("MC1002", "TS " + LocalDateTime.now().minusMinutes(150).format(DateTimeFormatter.ofPattern("HH mm ss dd MM yy")));

        View south = Steps.unitCell(Steps.logIn("9876543210"), "South Well");

        // 150 minutes is over an hour, so the cell shows the no-contact picture. 150 / 60 = 2.5 is
        // shown as "2 hours ago", so partial hours are dropped.
        assertEquals(R.drawable.motor_comm, picture(south));
        assertEquals("2 hours ago", text(south, R.id.daysAgoTVID));
    }

    @Test
    public void pullingDownShowsTheUnitsNewState() throws Exception {
        Dashboard dashboard = Steps.logIn("9876543210");
        otherPhoneSends("MC1002", "OFF");

        // Before the swipe the cell still shows the old on state, which proves it is the swipe
        // that fetches the change.
        assertEquals(R.drawable.motor_on, picture(Steps.unitCell(dashboard, "South Well")));
        SwipeRefreshLayout swipe = dashboard.findViewById(R.id.dashRefreshID);
        Steps.swipe(swipe);

        assertTrue(AppHost.idleUntil(() -> picture(Steps.unitCell(dashboard, "South Well")) == R.drawable.motor_off, 10000));
        // Once the new state is shown, the spinner must have stopped.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void everyFortyFiveSecondsTheGridIsFetchedAgain() throws Exception {
        Dashboard dashboard = Steps.logIn("9876543210");
        otherPhoneSends("MC1002", "OFF");

        // Nothing changes in the first 35 000, but the change appears within the next 15 000.
        // Together these bracket the 45 000 mark at which the grid is fetched again.
        AppHost.idleFor(35000);
        assertEquals(R.drawable.motor_on, picture(Steps.unitCell(dashboard, "South Well")));
        assertTrue(AppHost.idleUntil(() -> picture(Steps.unitCell(dashboard, "South Well")) == R.drawable.motor_off, 15000));
    }

    @Test
    public void offlineTheLastRepliesUnitsAreShown() {
        Steps.logIn("9876543210");
        // Removes the active network before the app is started again.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        Dashboard dashboard = (Dashboard) AppHost.next(AppHost.launch(), 1000);

        // The offline dialog appears, yet the grid is still built from the reply saved at login
        // and shows both units.
        assertEquals("Please check your internet connection", message(ShadowDialog.getLatestDialog()));
        assertEquals(2, ((GridView) dashboard.findViewById(R.id.gridViewID)).getAdapter().getCount());
        assertNotNull(Steps.unitCell(dashboard, "North Farm"));
        assertNotNull(Steps.unitCell(dashboard, "South Well"));
    }

    @Test
    public void offlineWithoutAReplySearchFindsNothing() {
        Steps.logIn("9876543210");
        // With an empty saved reply the grid is empty, so every query, including an empty one,
        // gives 0 cells.
        Dashboard dashboard = relaunchOffline("");
        GridView grid = dashboard.findViewById(R.id.gridViewID);
        SearchView search = Steps.searchView(dashboard, R.id.action_search);

        search.setQuery("north", false);
        assertEquals(0, grid.getAdapter().getCount());
        search.setQuery("", false);
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void aUnitWithoutALivePacketShowsNoLevel() throws Exception {
        Steps.logIn("9876543210");
        JSONObject reply = new JSONObject(app.getSharedPreferences("LoginFile", Context.MODE_PRIVATE).getString("dashboardResponse", ""));
        // Sets unit MC1001's live packet to the text "null" in the saved reply. Its cell is then
        // found by the label "Error" instead of its name.
        reply.getJSONObject("MC1001").getJSONObject("packets").put("live", "null");

        View north = Steps.unitCell(relaunchOffline(reply.toString()), "Error");

        // Without a live packet the tank is hidden and the motor picture is shown instead.
        assertEquals(View.GONE, north.findViewById(R.id.waveLoadingView).getVisibility());
        assertEquals(View.VISIBLE, north.findViewById(R.id.motorImageImgID).getVisibility());
    }

    /** The app is started again with no network and this last reply kept. */
    private Dashboard relaunchOffline(String lastReply) {
        // commit() writes synchronously, so the value is stored before the relaunch reads it.
        app.getSharedPreferences("LoginFile", Context.MODE_PRIVATE).edit().putString("dashboardResponse", lastReply).commit();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        return (Dashboard) AppHost.next(AppHost.launch(), 1000);
    }

    @Test
    public void aSessionTheServerNoLongerKnowsLogsOut() {
        Steps.logIn("9876543210");
        // After StandIns.reset the login saved on the phone is no longer accepted.
        StandIns.reset();

        Dashboard dashboard = (Dashboard) AppHost.next(AppHost.launch(), 1000);
        assertTrue(AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Session expired. Please log in again.", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(AppHost.next(dashboard, 1000) instanceof LoginPage);
        // isLogged is removed entirely, while dashboardResponse is blanked rather than removed. A
        // removed key would return the null default instead of "".
        assertFalse(app.getSharedPreferences("LoginFile", Context.MODE_PRIVATE).contains("isLogged"));
        assertEquals("", app.getSharedPreferences("LoginFile", Context.MODE_PRIVATE).getString("dashboardResponse", null));
    }

    @Test
    public void searchFindsUnitsByNameOrSerial() {
        Dashboard dashboard = Steps.logIn("9876543210");
        GridView grid = dashboard.findViewById(R.id.gridViewID);
        SearchView search = Steps.searchView(dashboard, R.id.action_search);

        // The lowercase "north" matches "North Farm", and the serial "MC1002" matches South Well.
        // Clearing the query brings both back.
        search.setQuery("north", false);
        assertEquals(1, grid.getAdapter().getCount());
        assertNotNull(Steps.unitCell(dashboard, "North Farm"));
        search.setQuery("MC1002", false);
        assertEquals(1, grid.getAdapter().getCount());
        assertNotNull(Steps.unitCell(dashboard, "South Well"));
        search.setQuery("", false);
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void helpVideoOpensTheAddressTheServerGives() {
        Dashboard dashboard = Steps.logIn("9876543210");

        shadowOf(dashboard).clickMenuItem(R.id.Youtubebtn);

        Intent[] video = new Intent[1];
        // A one-slot array holds the intent because the lambda can only capture an effectively
        // final variable. The test polls until an activity is started.
        assertTrue(AppHost.idleUntil(() -> (video[0] = shadowOf(dashboard).getNextStartedActivity()) != null, 10000));
        assertEquals(Intent.ACTION_VIEW, video[0].getAction());
        assertEquals("https://video.example/mcon-guide", video[0].getDataString());
    }

    @Test
    public void aNewerVersionOnTheServerPromptsToUpdate() {
        // The server reports 2.10.1 against the installed 2.7. The prompt appearing shows versions
        // are ranked part by part, 10 above 7, since as a decimal 2.10 would sort below 2.7.
        StandIns.releaseAppVersion("2.10.1");
        Dashboard dashboard = Steps.logIn("9876543210");

        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("We've got an update for you.\n\nInstalled version: 2.7\nNew version: 2.10.1", message(prompt));
        ((androidx.appcompat.app.AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the button's click, which opens the store page for this app's
        // package, is processed before the intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://play.google.com/store/apps/details?id=com.syrorel.mconproject",
                shadowOf(dashboard).getNextStartedActivity().getDataString());
    }

    @Test
    public void tappingAUnitOpensItsPage() {
        MainPage mainPage = Steps.openUnit("9876543210", "South Well");

        // Tapping a cell stores the unit's serial in JavaBean and titles the unit page with its
        // name.
        assertEquals("MC1002", JavaBean.getUnitID());
        assertEquals("South Well", mainPage.getTitle().toString());
    }

    /** Another phone of the same user sends a command to the unit. */
    private static void otherPhoneSends(String unitId, String command) throws Exception {
        // A separate client, "other-phone", with in-memory persistence, connects to the broker on
        // local port 1883.
        MqttClient phone = new MqttClient("tcp://127.0.0.1:1883", "other-phone", new MemoryPersistence());
        phone.connect();
        // Publishes to MCON/<unit>/CMD with the command placed between "$" and "@" in the payload,
        // at QoS 0 and not retained.
        phone.publish("MCON/" + unitId + "/CMD", ("DATA=12345-ad$" + command + "@A1$A1!" + unitId + "!$9876543210")
                .getBytes(StandardCharsets.UTF_8), 0, false);
        phone.disconnect();
        // Waits until StandIns has recorded the command for this unit, so the test does not race
        // the delivery.
        assertTrue(AppHost.idleUntil(() -> StandIns.commands(unitId).contains(command), 10000));
    }

    private static int picture(View cell) {
        // Robolectric's drawable shadow reports the resource id the motor image was created from.
        return shadowOf(((ImageView) cell.findViewById(R.id.motorImageImgID)).getDrawable()).getCreatedFromResId();
    }


    private static String message(Dialog dialog) {
        // Reads the platform's standard message view inside the dialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
