/*
 * Robolectric tests for the NotificationHistory screen. setUp logs in, opens the dashboard
 * settings and taps the history entry, then keeps the activity that opens and its list. The list
 * fills after the screen opens, so the tests poll the row count with AppHost.idleUntil. They then
 * check the date label, day stepping with the minus and plus buttons, the "No data" case and the
 * unit filter dialog. rows() reads the rows straight from the list's adapter.
 */
package com.syrorel.mconproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.syrorel.mconproject.Steps.text;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.syrorel.mconproject.dashboardSetting.DashboardSetting;
import com.syrorel.mconproject.dashboardSetting.NotificationHistory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.AppHost;

@RunWith(RobolectricTestRunner.class)
public class NotificationHistoryTest {

    private NotificationHistory history;
    private ListView list;

    @Before
    public void setUp() {
        AppHost.prepare();
        DashboardSetting settings = Steps.openSettings(Steps.logIn("9876543210"));
        settings.findViewById(R.id.notificationHistoryTV).performClick();
        // Takes the activity started by the tap, waiting up to 1000 for it.
        history = (NotificationHistory) AppHost.next(settings, 1000);
        list = history.findViewById(R.id.Notification_view);
    }

    @Test
    public void todaysNotificationsOfTheUsersUnitsAreListed() {
        assertTrue(AppHost.idleUntil(() -> rows().size() == 3, 10000));
        assertEquals(day(0), ((TextView) history.findViewById(R.id.dateNotificationTVID)).getText().toString());
        assertEquals("North Farm 06:30:00 Motor ON by Ravi", rows().get(0));
        assertEquals("North Farm 07:45:00 Motor OFF: Tank Full", rows().get(1));
        assertEquals("South Well 05:10:00 Electricity resumed", rows().get(2));
    }

    @Test
    public void minusAndPlusChangeTheDayAndADayWithoutNotificationsSaysSo() {
        assertTrue(AppHost.idleUntil(() -> rows().size() == 3, 10000));

        // Minus moves the shown day back by one; yesterday holds one notification.
        history.findViewById(R.id.minusNotificationBtnID).performClick();
        assertTrue(AppHost.idleUntil(() -> rows().size() == 1, 10000));
        assertEquals(day(-1), ((TextView) history.findViewById(R.id.dateNotificationTVID)).getText().toString());
        assertEquals("North Farm 18:05:00 Dry run: motor OFF", rows().get(0));

        history.findViewById(R.id.plusNotificationBtnID).performClick();
        assertTrue(AppHost.idleUntil(() -> rows().size() == 3, 10000));
        // A second plus from yesterday goes past today to tomorrow, which has no notifications, so
        // a toast appears and the list is set to GONE.
        history.findViewById(R.id.plusNotificationBtnID).performClick();
        assertTrue(AppHost.idleUntil(() -> "No data".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(day(1), ((TextView) history.findViewById(R.id.dateNotificationTVID)).getText().toString());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void filterShowsOneUnitsNotifications() {
        assertTrue(AppHost.idleUntil(() -> rows().size() == 3, 10000));
        // the filter dialog left by touching outside filters nothing
        history.findViewById(R.id.filterNotificationBtn).performClick();
        // Runs the main looper for 100 ms so the filter dialog is showing before it is cancelled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowDialog.getLatestDialog().cancel();
        // After the filter dialog is cancelled, reloading still shows all three rows.
        history.findViewById(R.id.reloadNotificationBtn).performClick();
        AppHost.idleFor(1000);
        assertEquals(3, rows().size());

        history.findViewById(R.id.filterNotificationBtn).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        Spinner units = filter.findViewById(R.id.selectUnitSPID);
        units.setSelection(1);
        // Runs the main looper so the spinner's selection at index 1 settles before Apply is
        // pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("South Well", units.getSelectedItem());
        filter.findViewById(R.id.applyFilterBtn).performClick();

        // The filter acts at once, so no wait comes before the count.
        assertEquals(1, rows().size());
        assertEquals("South Well 05:10:00 Electricity resumed", rows().get(0));
    }

    /** The rows the list shows: unit, time and message of each notification. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // The adapter is null until the first load, and rows() then returns an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a new row each time it is read.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.fieldNameNotification) + " " + text(row, R.id.timeNotification) + " " + text(row, R.id.messageNotification));
        }
        return rows;
    }


    private static String day(int fromToday) {
        // Uses the same "dd MMM yy" format, in the default locale, that the screen's date label
        // shows; fromToday can be negative.
        return LocalDate.now().plusDays(fromToday).format(DateTimeFormatter.ofPattern("dd MMM yy", Locale.getDefault()));
    }
}
