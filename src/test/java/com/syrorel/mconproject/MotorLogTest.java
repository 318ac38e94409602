/*
 * Robolectric tests for MotorLog. One checks the agenda rows built from the motor log that
 * MainPage cached. The others check the Print flow: the storage permission, the from/to dates
 * dialog, the PDF written to Downloads (read back with iText), the refusal of empty dates, a range
 * with no data, and Downloads that cannot take a new file. openMotorLog is package-visible because
 * MotorLogGraphTest reuses it.
 */
package com.syrorel.mconproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.syrorel.mconproject.logReport.MotorLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.AppHost;

@RunWith(RobolectricTestRunner.class)
public class MotorLogTest {

    /**
     * Computed once when the class loads, so every date a test builds comes from the same day.
     */
    private static final LocalDate TODAY = LocalDate.now();

    @Before
    public void setUp() {
        AppHost.prepare();
    }

    @Test
    public void agendaListsEachDaysElectricityAndRunTimeFromTheCachedLog() {
        MotorLog log = openMotorLog("9876543210", "North Farm");

        List<String> rows = rows(log);
        // the days of the last 12 that the unit logged, two rows each; North Farm senses phases: 3-phase times
        assertEquals(10, rows.size());
        String day = TODAY.minusDays(1).format(DateTimeFormatter.ofPattern("EEE dd MMM yyyy", Locale.getDefault()));
        // Yesterday's two rows sit at indexes 6 and 7, the fourth logged day, so days run from
        // oldest to newest.
        assertEquals(day + "  Electricity available time  10:20 mins", rows.get(6));
        assertEquals(day + "  Motor run time  4:05 mins", rows.get(7));
        // The oldest row is 11 days back.
        assertTrue(rows.get(0).startsWith(TODAY.minusDays(11).format(DateTimeFormatter.ofPattern("EEE dd MMM yyyy"))));
    }

    @Test
    public void printWritesTheRangesReportToDownloads() throws Exception {
        MotorLog log = openMotorLog("9876543210", "North Farm");
        AlertDialog dates = askForDates(log);

        Steps.pickDate(dates.findViewById(R.id.fromDateId), TODAY.minusDays(2));
        Steps.pickDate(dates.findViewById(R.id.toDateId), TODAY);
        dates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(AppHost.idleUntil(MotorLogTest::downloaded, 10000));
        // The report's file name starts with the unit name with its space removed.
        File pdf = report("NorthFarm_");
        assertNotNull(pdf);
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getPath()), 1);
        assertTrue(text, text.contains("North Farm"));
        DateTimeFormatter row = DateTimeFormatter.ofPattern("dd/MM/yy");
        // Each report row holds a serial number, the date as dd/MM/yy and the day's figures as the
        // report prints them.
        assertTrue(text, text.contains("1 " + TODAY.minusDays(2).format(row) + " 9.45 3.30 10.35 03.45 12.2"));
        assertTrue(text, text.contains("2 " + TODAY.minusDays(1).format(row) + " 10.20 4.05 11.30 04.35 14.8"));
        assertTrue(text, text.contains("3 " + TODAY.format(row) + " 5.20 1.45 05.50 01.50 6.1"));
    }

    @Test
    public void printRefusesEmptyDatesAndSaysWhenTheRangeHasNoData() {
        MotorLog log = openMotorLog("9876543210", "North Farm");
        AlertDialog dates = askForDates(log);

        // Presses OK before any date has been picked.
        dates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(AppHost.idleUntil(() -> "Please enter date".equals(ShadowToast.getTextOfLatestToast()), 2000));
        AppHost.idleFor(500);
        // The extra idle gives a late write time to appear before the test checks that no report
        // exists.
        assertNull(report("NorthFarm_"));

        dates = askForDates(log);
        Steps.pickDate(dates.findViewById(R.id.fromDateId), TODAY.minusDays(10));
        Steps.pickDate(dates.findViewById(R.id.toDateId), TODAY.minusDays(6));
        dates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The success alert still appears for this range; the no-data text comes from a custom
        // toast whose message sits in toastMsgTVID, so getTextOfLatestToast is not used.
        assertTrue(AppHost.idleUntil(MotorLogTest::downloaded, 10000));
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("No data available..!!", ((TextView) toast.getView().findViewById(R.id.toastMsgTVID)).getText().toString());
    }

    @Test
    public void printSaysSoWhenTheReportCannotBeWritten() throws Exception {
        MotorLog log = openMotorLog("9876543210", "North Farm");
        AlertDialog dates = askForDates(log);
        // the phone's Downloads takes no new file
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // delete succeeds only on an empty directory; asserting it keeps the link below from
        // failing on a leftover directory.
        assertTrue(downloads.delete());
        // Downloads becomes a link to /proc/self, where the app cannot create its report file.
        Files.createSymbolicLink(downloads.toPath(), Paths.get("/proc/self"));

        Steps.pickDate(dates.findViewById(R.id.fromDateId), TODAY.minusDays(2));
        Steps.pickDate(dates.findViewById(R.id.toDateId), TODAY);
        dates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(AppHost.idleUntil(() -> "Unable to save the report..!!".equals(Steps.lastToast()), 10000));
        // The dates dialog closes even though the save failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(downloaded());
    }

    /** Opens the unit and its motor log once MainPage has cached the unit's motor_log reply. */
    static MotorLog openMotorLog(String number, String field) {
        MainPage main = Steps.openUnit(number, field);
        // The key is built from JavaBean.getUnitID, so it depends on openUnit having set the
        // current unit; the wait ends once the unit's motor log has been cached.
        assertTrue(AppHost.idleUntil(() -> main.getSharedPreferences("LoginFile", Context.MODE_PRIVATE)
                .contains(JavaBean.getUnitID() + "motorLog"), 10000));
        return (MotorLog) Steps.openFromMenu(main, R.id.motorLogMenuID);
    }

    /** Taps Print and lets the app write to storage as the user does; returns the dates dialog. */
    private static AlertDialog askForDates(MotorLog log) {
        // Resetting makes getLatestDialog return the dialog opened by this Print tap, not one from
        // an earlier tap.
        ShadowDialog.reset();
        shadowOf(log).clickMenuItem(R.id.printID);
        // The request is only made while the permission is missing; after the first grant in a
        // test, a later call goes straight to the dialog.
        if (log.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ShadowActivity.PermissionsRequest asked = shadowOf(log).getLastRequestedPermission();
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
            shadowOf(log).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Passes the grant to the activity's own callback, so the code that runs after
            // permission is given goes on to show the dates dialog.
            log.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** True once the app tells that the report was written. */
    private static boolean downloaded() {
        // This returns the framework AlertDialog type, not the androidx one, and may be null
        // before any alert has been shown.
        android.app.AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert != null && alert.isShowing() && "File downloaded successfully please check in downloads"
                .equals(String.valueOf(shadowOf(alert).getMessage()));
    }

    private static List<String> rows(MotorLog log) {
        ViewGroup list = (ViewGroup) ((ViewGroup) log.findViewById(R.id.agenda_calendar_view)).getChildAt(0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(((TextView) list.getChildAt(i)).getText().toString());
        return rows;
    }

    private static File report(String prefix) {
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        // listFiles returns null when Downloads is missing or is not a directory, which is treated
        // here as no files.
        for (File f : files == null ? new File[0] : files) {
            // Returns the first PDF whose name starts with the prefix, or null if none does.
            if (f.getName().startsWith(prefix) && f.getName().endsWith(".pdf")) return f;
        }
        return null;
    }
}
