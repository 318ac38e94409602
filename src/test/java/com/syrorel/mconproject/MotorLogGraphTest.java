/*
 * A parameterized test that runs once for each row returned by units(). Each run opens the unit's
 * motor log through MotorLogTest.openMotorLog and looks for the agenda row whose text starts with
 * the date daysBack days ago. It taps that row and takes the MotorLogGraph activity that opens. It
 * then compares the arc titles in order with arcs, and checks each view in views against the text
 * at the same index in texts, including that the view is shown.
 */
package com.syrorel.mconproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrorel.mconproject.logReport.MotorLog;
import com.syrorel.mconproject.logReport.MotorLogGraph;

import devlight.io.library.ArcProgressStackView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.AppHost;

/** A day tapped in the motor log opens its arcs and times, drawn for the unit's kind of supply. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class MotorLogGraphTest {

    /**
     * "{1}" names each run after the unit name, its second parameter.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
    public static List<Object[]> units() {
        // Each row lists the constructor's arguments in order; views and texts are paired by
        // index, so they must be the same length.
        return Arrays.asList(
                // three-phase sensing: the 3-phase arcs and times only
                new Object[]{"9876543210", "North Farm", 1, new String[]{"3 Phase Electricity", "3 Phase Motor ON"},
                        new int[]{R.id.electricity3PhaseTvMLID, R.id.motor3PhaseTvMLID},
                        new String[]{"3 Phase Electricity Time : 10:20", "3 Phase Motor Run Time : 4:05"}},
                // no phase sensing: 3-phase and 2-phase arcs, times and their totals
                new Object[]{"9876543210", "South Well", 1,
                        new String[]{"3 Phase Electricity", "3 Phase Motor ON", "2 Phase Electricity", "2 Phase Motor ON"},
                        new int[]{R.id.electricity3PhaseTvMLID, R.id.electricity2PhaseTvMLID, R.id.motor2PhaseTvMLID,
                                R.id.electricityBothPhaseTvMLID, R.id.motorBothPhaseTvMLID},
                        new String[]{"3 Phase Electricity Time : 12:00", "2 Phase Electricity Time : 0:20",
                                "2 Phase Motor Run Time : 0:00", "Total Electricity Time :12:20", "Total Motor Run Time :06:30"}},
                // single phase: two arcs and the single-phase times
                new Object[]{"9845012345", "Canal Pump", 2, new String[]{"Electricity", "Motor ON"},
                        new int[]{R.id.electricitySinglePhaseTvMLID, R.id.motorSinglePhaseTvMLID},
                        new String[]{"Electricity Time : 6:10", "Motor Run Time : 2:25"}});
    }

    private final String number, field;
    private final int daysBack;
    private final String[] arcs, texts;
    private final int[] views;

    public MotorLogGraphTest(String number, String field, int daysBack, String[] arcs, int[] views, String[] texts) {
        this.number = number;
        this.field = field;
        this.daysBack = daysBack;
        this.arcs = arcs;
        this.views = views;
        this.texts = texts;
    }

    @Before
    public void setUp() {
        AppHost.prepare();
    }

    @Test
    public void tappedDayShowsItsArcsAndTimes() {
        MotorLog log = MotorLogTest.openMotorLog(number, field);
        // The pattern uses the default locale and must match how the agenda starts each row.
        String day = LocalDate.now().minusDays(daysBack).format(DateTimeFormatter.ofPattern("EEE dd MMM yyyy"));
        // The agenda view's first child holds one TextView per row.
        ViewGroup rows = (ViewGroup) ((ViewGroup) log.findViewById(R.id.agenda_calendar_view)).getChildAt(0);
        View row = null;
        // The loop ends at the first row that starts with the day.
        for (int i = 0; i < rows.getChildCount() && row == null; i++) {
            if (((TextView) rows.getChildAt(i)).getText().toString().startsWith(day)) row = rows.getChildAt(i);
        }
        // The day is the failure message, so a missing row names its date.
        assertNotNull(day, row);

        row.performClick();
        // Waits up to 5000 for the activity started by the tap.
        MotorLogGraph graph = (MotorLogGraph) AppHost.next(log, 5000);

        assertEquals(field + "-Motor Log", graph.getTitle().toString());
        List<String> titles = new ArrayList<>();
        for (ArcProgressStackView.Model m : ((ArcProgressStackView) graph.findViewById(R.id.motorLogGraphARCID)).getModels()) {
            titles.add(m.getTitle());
        }
        // The arcs are compared as an ordered list, so a missing, extra or reordered arc fails.
        assertEquals(Arrays.asList(arcs), titles);
        for (int i = 0; i < views.length; i++) {
            TextView text = graph.findViewById(views[i]);
            assertEquals(texts[i], text.getText().toString());
            // isShown also checks every parent's visibility, so a text inside a hidden section
            // fails even when its value is right.
            assertTrue(texts[i], text.isShown());
        }
    }
}
