/*
 * Covers the sign-in path from the launcher: the login form and its default country code, skipping
 * straight to the dashboard when a saved flag says the user is signed in, signing in with an OTP,
 * a refused OTP, and a number too short to send. Shared steps do the typing and tapping. The
 * assertions read the outcome from shared preferences, toasts, view visibility and which activity
 * opens next.
 */
package com.syrorel.mconproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.hbb20.CountryCodePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Context app;

    @Before
    public void setUp() {
        // The context returned here opens the same preferences file that the app reads, so tests
        // can seed it and check it.
        app = AppHost.prepare();
    }

    @Test
    public void launcherOpensTheLoginPage() {
        Activity login = AppHost.launch();

        assertTrue(login instanceof LoginPage);
        assertTrue(login.findViewById(R.id.userMobileNumETId) instanceof EditText);
        assertEquals("91", ((CountryCodePicker) login.findViewById(R.id.countryCodeID)).getSelectedCountryCode());
        assertEquals(View.VISIBLE, login.findViewById(R.id.nextBtnId).getVisibility());
    }

    @Test
    public void savedLoginGoesStraightToDashboard() {
        // Seeding the flag in the LoginFile preferences before launch is enough for the launcher
        // to skip the login form.
        app.getSharedPreferences("LoginFile", Context.MODE_PRIVATE).edit().putBoolean("isLogged", true).apply();

        Activity login = AppHost.launch();

        // The login page finishes itself and starts the dashboard in its place.
        assertTrue(login.isFinishing());
        assertTrue(AppHost.next(login, 1000) instanceof Dashboard);
    }

    @Test
    public void userLogsInWithTheOtpAndSeesTheirUnits() {
        Dashboard dashboard = Steps.logIn("9876543210");

        assertTrue(app.getSharedPreferences("LoginFile", Context.MODE_PRIVATE).getBoolean("isLogged", false));
        // The signed-in number owns two units, so the dashboard grid shows two cells.
        assertEquals(2, ((GridView) dashboard.findViewById(R.id.gridViewID)).getAdapter().getCount());
        assertNotNull(Steps.unitCell(dashboard, "North Farm"));
        assertNotNull(Steps.unitCell(dashboard, "South Well"));
    }

    @Test
    public void wrongOtpIsRefused() {
        Activity verify = AppHost.next(Steps.enterNumber("9876543210"), 10000);
        // Any six digits other than the OTP last sent will do. If that OTP happens to be all
        // zeros, all ones are used instead.
        String wrong = StandIns.lastOtp("9876543210").equals("000000") ? "111111" : "000000";

        ((EditText) verify.findViewById(R.id.enterOtpEtId)).setText(wrong);
        verify.findViewById(R.id.verifyBtnId).performClick();

        assertTrue(AppHost.idleUntil(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // A refused code leaves the verify screen in place, with no activity started after it.
        assertNull(AppHost.next(verify, 500));
    }

    @Test
    public void tooShortNumberIsInvalidAndSendsNothing() {
        // Five digits fail the number check. The form marks the number invalid and, after a short
        // wait, no OTP has been sent and no screen has opened.
        Activity login = Steps.enterNumber("98765");

        assertEquals(View.VISIBLE, login.findViewById(R.id.invalidNumberTVID).getVisibility());
        AppHost.idleFor(300);
        assertNull(StandIns.lastOtp("98765"));
        assertNull(AppHost.next(login, 300));
    }
}
