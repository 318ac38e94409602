/*
 * Robolectric tests that drive the account screen by real clicks: opening the privacy policy, and
 * deleting the account with the right or a wrong OTP. Steps logs in and opens settings. Each
 * following screen is taken with AppHost.next and checked by type. StandIns.lastOtp gives the OTP
 * on record for a number, and the tests use it both as input and as proof of whether the account
 * still exists.
 */
package com.syrorel.mconproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class AccountdetailsActivityTest {

    private Context app;

    @Before
    public void setUp() {
        // The context returned here is the one used later to read LoginFile directly.
        app = AppHost.prepare();
    }

    /** Opens Delete My Account from the account screen and taps Next; returns the OTP screen. */
    private static Activity requestDeletion(Activity account) {
        account.findViewById(R.id.deleteAccountTvId).performClick();
        Activity delete = AppHost.next(account, 1000);
        delete.findViewById(R.id.accdeletenextBtnId).performClick();
        Activity otp = AppHost.next(delete, 10000);
        assertTrue(otp instanceof DeletemyAccountOtpActivity);
        return otp;
    }

    /** Logs in and opens General Settings from the Dashboard menu, then its Account row. */
    private static Activity openAccount(String number) {
        Activity settings = Steps.openSettings(Steps.logIn(number));
        settings.findViewById(R.id.AccountTvId).performClick();
        Activity account = AppHost.next(settings, 1000);
        assertTrue(account instanceof AccountdetailsActivity);
        // Confirms that the screen shows the number just used to log in.
        assertEquals(number, Steps.text(account, R.id.accountMobileTvId));
        return account;
    }

    @Test
    public void privacyPolicyShowsTheServersPage() {
        Activity account = openAccount("9876543210");

        account.findViewById(R.id.privacyPolicyTvId).performClick();
        Activity policy = AppHost.next(account, 1000);
        WebView page = policy.findViewById(R.id.privacypolicyWebViewID);
        // Fires the WebView client's page-finished callbacks as if a load had succeeded.
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        // The dialog showing at this moment is kept so it can be checked for dismissal after the
        // pause and resume.
        Dialog wait = ShadowDialog.getLatestDialog();
        // the user looks away and comes back while the page loads
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        android.callActivityOnPause(policy);
        android.callActivityOnStop(policy);
        android.callActivityOnRestart(policy);
        android.callActivityOnStart(policy);
        android.callActivityOnResume(policy);

        // After a full pause, stop, restart, start and resume cycle, the WebView must still end on
        // the policy address.
        assertTrue(AppHost.idleUntil(() -> "https://mainserver.example/privacy-policy".equals(shadowOf(page).getLastLoadedUrl()), 10000));
        // Both the kept dialog and whatever dialog is now latest must be hidden, so the lifecycle
        // round trip leaves no waiting dialog behind.
        assertTrue(AppHost.idleUntil(() -> !wait.isShowing() && !ShadowDialog.getLatestDialog().isShowing(), 2000));
    }

    @Test
    public void deletingTheAccountWithItsOtpLogsOutAndTheNumberIsGone() {
        Activity otp = requestDeletion(openAccount("9876543210"));

        ((EditText) otp.findViewById(R.id.enterOtpEtId)).setText(StandIns.lastOtp("9876543210"));
        otp.findViewById(R.id.verifyBtnId).performClick();

        assertTrue(AppHost.next(otp, 10000) instanceof LoginPage);
        // isLogged was removed, so the false default is what comes back.
        assertFalse(app.getSharedPreferences("LoginFile", Context.MODE_PRIVATE).getBoolean("isLogged", false));
        Activity login = Steps.enterNumber("9876543210");
        // After deletion, entering the same number again brings up an alert, no OTP is on record
        // for it, and no next screen opens.
        assertTrue(AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Alert".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()), 10000));
        assertNull(StandIns.lastOtp("9876543210"));
        assertNull(AppHost.next(login, 300));
    }

    @Test
    public void wrongOtpKeepsTheAccount() {
        Activity otp = requestDeletion(openAccount("9876543210"));
        // Picks a six-digit code that is sure to differ from the real one: 111111 if the real OTP
        // is 000000, otherwise 000000.
        String wrong = StandIns.lastOtp("9876543210").equals("000000") ? "111111" : "000000";

        ((EditText) otp.findViewById(R.id.enterOtpEtId)).setText(wrong);
        otp.findViewById(R.id.verifyBtnId).performClick();

        assertTrue(AppHost.idleUntil(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // A wrong OTP keeps the user on the OTP screen, keeps the login, and leaves the OTP on
        // record.
        assertNull(AppHost.next(otp, 300));
        assertTrue(app.getSharedPreferences("LoginFile", Context.MODE_PRIVATE).getBoolean("isLogged", false));
        assertNotNull(StandIns.lastOtp("9876543210"));
    }
}
