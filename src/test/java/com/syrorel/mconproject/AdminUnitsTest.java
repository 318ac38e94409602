/*
 * Robolectric tests for an admin who logs in with no units chosen. The Dashboard sends them to
 * ListAllDevices, where search filters the 21 units from the server and taps select up to 20. The
 * choice is kept in LoginFile's selectedUnitArrayList and appears on the Dashboard grid after
 * going back.
 */
package com.syrorel.mconproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.syrorel.mconproject.dashboardSetting.ListAllDevices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;

@RunWith(RobolectricTestRunner.class)
public class AdminUnitsTest {

    private Context app;

    @Before
    public void setUp() {
        app = AppHost.prepare();
    }

    @Test
    public void adminWithoutUnitsChoosesThemAndTheDashboardShowsThem() {
        Dashboard dashboard = Steps.logInAsAdmin();
        ListAllDevices list = unitList(dashboard);
        // This toast is raised before the list opens, because the admin has no units yet.
        assertEquals("No Unit Found.Please Select Unit", ShadowToast.getTextOfLatestToast());
        ListView rows = list.findViewById(R.id.listViewAllDeviceID);
        SearchView search = Steps.searchView(list, R.id.unitActionSearch);

        search.setQuery("farm", false);
        // "farm" leaves only North Farm. Later, "1002" leaves only South Well, so search also
        // matches on serial digits.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("North Farm", row(rows, 0, R.id.locationAdminTVID));
        // The position refers to the filtered adapter, so position 0 selects whichever unit the
        // current query left first.
        rows.performItemClick(null, 0, 0);
        search.setQuery("1002", false);
        assertEquals("South Well", row(rows, 0, R.id.locationAdminTVID));
        rows.performItemClick(null, 0, 0);
        search.setQuery("", false);
        // The title reads selected over total: 2 picked out of 21.
        assertEquals("Units - 2/21", list.getTitle().toString());

        backFrom(list, dashboard);

        GridView grid = dashboard.findViewById(R.id.gridViewID);
        // The grid is filled asynchronously after coming back, so the test waits until it has 2
        // cells.
        assertTrue(AppHost.idleUntil(() -> grid.getAdapter().getCount() == 2, 10000));
        assertNotNull(Steps.unitCell(dashboard, "North Farm"));
        assertNotNull(Steps.unitCell(dashboard, "South Well"));
    }

    @Test
    public void theTwentyFirstUnitIsRefusedAndUnselectAllClearsTheChoice() {
        ListAllDevices list = unitList(Steps.logInAsAdmin());
        ListView rows = list.findViewById(R.id.listViewAllDeviceID);
        // Selects rows 0 to 19, reaching the limit of 20.
        for (int i = 0; i < 20; i++) rows.performItemClick(null, i, 0);
        assertEquals("Units - 20/21", list.getTitle().toString());

        // The 21st tap, at index 20, is refused: a toast appears, the count stays at 20, and row
        // 20 stays unticked while row 19 keeps its tick.
        rows.performItemClick(null, 20, 0);

        assertEquals("Reached maximum", ShadowToast.getTextOfLatestToast());
        assertEquals("Units - 20/21", list.getTitle().toString());
        assertEquals(View.INVISIBLE, tick(rows, 20));
        assertEquals(View.VISIBLE, tick(rows, 19));

        shadowOf(list).clickMenuItem(R.id.unSelectAllAdminMenuID);

        assertEquals("Units - 0/21", list.getTitle().toString());
        assertEquals(View.INVISIBLE, tick(rows, 19));
        // The stored set must exist and be empty, not be removed. With the null default a removed
        // key would make isEmpty throw.
        assertTrue(app.getSharedPreferences("LoginFile", Context.MODE_PRIVATE).getStringSet("selectedUnitArrayList", null).isEmpty());
    }

    /** Back from the top screen: Android finishes it and restarts the one below, stopped while covered. */
    private static void backFrom(Activity top, Activity below) {
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        // The lower screen is paused and stopped first because it was covered. Only then is the
        // top one finished and the lower one brought back through restart, start and resume.
        android.callActivityOnPause(below);
        android.callActivityOnStop(below);
        top.finish();
        android.callActivityOnRestart(below);
        android.callActivityOnStart(below);
        android.callActivityOnResume(below);
    }

    /** The unit list the Dashboard sends the admin to, once the server's units are in. */
    private static ListAllDevices unitList(Dashboard dashboard) {
        ListAllDevices list = (ListAllDevices) AppHost.next(dashboard, 1000);
        ListView rows = list.findViewById(R.id.listViewAllDeviceID);
        // The adapter can still be null until the server's units arrive, so both conditions are
        // checked.
        assertTrue(AppHost.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 21, 10000));
        return list;
    }

    private static String row(ListView rows, int position, int id) {
        // Builds a fresh row view for the position from the adapter instead of reading a laid-out
        // child, so it works without layout or scrolling.
        return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(id)).getText().toString();
    }

    private static int tick(ListView rows, int position) {
        // Builds a fresh row view the same way and reads its tick image's visibility.
        return rows.getAdapter().getView(position, null, rows).findViewById(R.id.selectedTickImgID).getVisibility();
    }
}
