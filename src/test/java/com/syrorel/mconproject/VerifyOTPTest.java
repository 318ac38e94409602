/*
 * Robolectric tests of the OTP screen reached after a number is entered. An SMS Retriever
 * broadcast that carries a message fills the OTP field and moves on to Dashboard. A timeout status
 * shows a toast, and the OTP can still be typed. The resend button appears after the countdown and
 * brings a new OTP. Each test gets the screen from Steps.enterNumber through AppHost.next and
 * idles the main looper by hand, so posted work runs only when the test asks for it.
 */
package com.syrorel.mconproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.AppHost;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class VerifyOTPTest {

    @Before
    public void setUp() {
        AppHost.prepare();
    }

    @Test
    public void otpSmsFromTheSmsRetrieverFillsTheFieldAndVerifies() {
        Activity verify = AppHost.next(Steps.enterNumber("9876543210"), 10000);
        // This builds the intent that SmsRetriever delivers: the SMS_RETRIEVED_ACTION with a
        // SUCCESS status and the message text, here the last SMS that StandIns holds for the
        // number.
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        sms.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        sms.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, StandIns.lastSms("9876543210"));

        verify.sendBroadcast(sms);
        // Robolectric's main looper is paused, so the broadcast reaches the receiver only when the
        // looper is idled. Without this step the field would still be empty when it is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // The field must hold exactly the OTP that StandIns.lastOtp gives, not the whole message
        // put in the extra.
        assertEquals(StandIns.lastOtp("9876543210"), ((EditText) verify.findViewById(R.id.enterOtpEtId)).getText().toString());
        // No tap is made, so filling the field alone must lead to Dashboard as the next activity.
        assertTrue(AppHost.next(verify, 10000) instanceof Dashboard);
    }

    @Test
    public void smsRetrieverTimeOutIsShownAndTheOtpCanStillBeTyped() {
        Activity verify = AppHost.next(Steps.enterNumber("9876543210"), 10000);
        Intent timeOut = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        // There is a TIMEOUT status and no message extra, as SmsRetriever sends when no SMS
        // arrives in time.
        timeOut.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.TIMEOUT));

        verify.sendBroadcast(timeOut);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("OTP Time out", ShadowToast.getTextOfLatestToast());
        // The field stays empty after a timeout, and the screen still accepts the OTP through
        // Steps.verify.
        assertEquals("", ((EditText) verify.findViewById(R.id.enterOtpEtId)).getText().toString());
        assertTrue(Steps.verify(verify, "9876543210") instanceof Dashboard);
    }

    @Test
    public void resendAfterTheCountdownSendsANewOtp() {
        Activity verify = AppHost.next(Steps.enterNumber("9876543210"), 10000);
        String first = StandIns.lastOtp("9876543210");
        View resend = verify.findViewById(R.id.resendBtnId);
        // The resend button is hidden while the countdown runs.
        assertEquals(View.INVISIBLE, resend.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // the user looks away, e.g. to read the SMS, and comes back: the countdown goes on
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        android.callActivityOnPause(verify);
        android.callActivityOnStop(verify);
        android.callActivityOnRestart(verify);
        android.callActivityOnStart(verify);
        android.callActivityOnResume(verify);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        // Only after 30 plus 90 seconds of looper time, with the lifecycle calls in between, must
        // resend be visible.
        assertEquals(View.VISIBLE, resend.getVisibility());
        resend.performClick();

        // This waits until the stored OTP differs from the first one, which shows that the click
        // asked for a new OTP.
        assertTrue(AppHost.idleUntil(() -> !first.equals(StandIns.lastOtp("9876543210")), 10000));
        // A resend restarts the countdown: the timer shows again and the button is hidden again.
        assertEquals(View.VISIBLE, verify.findViewById(R.id.timerTvId).getVisibility());
        assertEquals(View.INVISIBLE, resend.getVisibility());
        assertTrue(Steps.verify(verify, "9876543210") instanceof Dashboard);
    }
}
