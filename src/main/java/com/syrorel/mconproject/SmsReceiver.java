/*
 * Forwards SMS Retriever broadcasts to the one listener set through setOTPListener. It passes the
 * message text on success, calls the time-out method on a time-out, and passes the status message
 * for any other code. A broadcast with another action, or one that arrives before a listener is
 * set, is dropped.
 */
package com.syrorel.mconproject;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Receives the OTP SMS that the SMS Retriever API hands over and passes its text, a time-out or an
 * error to the listener (VerifyOTP).
 */
public class SmsReceiver extends BroadcastReceiver {

    private OTPReceiveListener otpListener;

    public void setOTPListener(OTPReceiveListener otpListener) {
        this.otpListener = otpListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) || otpListener == null)
            return;
        Bundle extras = intent.getExtras();
        // The extras and their status entry are taken as present; the status is cast straight from
        // the bundle.
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        switch (status.getStatusCode()) {
            case CommonStatusCodes.SUCCESS:
                // The whole SMS text is passed on, not just the code, so the listener must pick
                // the digits out itself.
                otpListener.onOTPReceived(extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE));
                break;
            case CommonStatusCodes.TIMEOUT:
                otpListener.onOTPTimeOut();
                break;
            default:
                // String.valueOf turns a null status message into the text "null", so the listener
                // never receives null.
                otpListener.onOTPReceivedError(String.valueOf(status.getStatusMessage()));
                break;
        }
    }

    public interface OTPReceiveListener {

        void onOTPReceived(String otp);

        void onOTPTimeOut();

        void onOTPReceivedError(String error);
    }
}
