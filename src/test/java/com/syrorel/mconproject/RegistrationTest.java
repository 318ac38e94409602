/*
 * Checks sign-up for a number the server has no name for. After the OTP, such a user lands on the
 * registration screen. A valid submission stores the name on the server and leads to the
 * Dashboard. A password that is too short or does not match is refused with a toast, and no screen
 * opens.
 */
package com.syrorel.mconproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private Context app;

    @Before
    public void setUp() {
        app = AppHost.prepare();
    }

    /** Logs the new user (no name on the server yet) in; the OTP leads to the sign-up screen. */
    private static Activity newUserLogsIn() {
        // Enters the number, waits for the OTP screen and verifies; for an unnamed number the
        // screen that follows must be Registration.
        Activity registration = Steps.verify(AppHost.next(Steps.enterNumber("9812345678"), 10000), "9812345678");
        assertTrue(registration instanceof Registration);
        return registration;
    }

    private static void submit(Activity registration, String password, String confirm) {
        ((EditText) registration.findViewById(R.id.custNameEtId)).setText("Suresh Babu");
        ((EditText) registration.findViewById(R.id.userNameEtId)).setText("suresh");
        ((EditText) registration.findViewById(R.id.passwordEtId)).setText(password);
        ((EditText) registration.findViewById(R.id.confpassEtId)).setText(confirm);
        registration.findViewById(R.id.submitBtnId).performClick();
    }

    @Test
    public void newUserRegistersAndReachesTheDashboard() {
        Activity registration = newUserLogsIn();

        // Seven characters that match, so both password checks pass.
        submit(registration, "secret1", "secret1");

        assertTrue(AppHost.next(registration, 10000) instanceof Dashboard);
        // The server now holds the submitted name for this number.
        assertEquals("Suresh Babu", StandIns.userName("9812345678"));
        // the server now knows the user: the next login goes straight to the Dashboard
        app.getSharedPreferences("LoginFile", Context.MODE_PRIVATE).edit().remove("isLogged").apply();
        Steps.logIn("9812345678");
    }

    @Test
    public void tooShortOrUnmatchedPasswordIsRefused() {
        Activity registration = newUserLogsIn();

        // Five characters, one short of the minimum.
        submit(registration, "abc12", "abc12");
        assertEquals("Atleast 6 characters", ShadowToast.getTextOfLatestToast());
        submit(registration, "secret1", "secret2");
        assertEquals("password not matched", ShadowToast.getTextOfLatestToast());

        // After both refusals no screen opens within 500 ms.
        assertNull(AppHost.next(registration, 500));
    }
}
