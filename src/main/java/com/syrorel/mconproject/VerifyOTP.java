/*
 * OTP screen: the user types a six-digit code, or SMS Retriever fills it in. The code is sent to
 * the server's login call with the mobile number from the Intent and the stored token. The JSON
 * reply stores the user level and the view-only device list, then opens Registration for a user
 * with no name or Dashboard for a known one. A countdown of totalTime seconds keeps Resend hidden;
 * when it ends Resend shows again, and tapping it asks for a new code and restarts the countdown.
 * Every server call goes through makeServiceCall, whose type argument picks the reply handler.
 */
package com.syrorel.mconproject;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyOTP extends AppCompatActivity implements SmsReceiver.OTPReceiveListener {
    public static final String TAG = "VerifyOTP";
    EditText enterOtpET;
    Button verifyBtn, resendBtn;
    String userMobileNum, ipAddress, token;
    /**
     * "tokenFile" holds the token that is sent with the login call and passed on to Registration.
     */
    SharedPreferences loginSP, tokenSP;
    TextView dispTimeTV;
    /**
     * Static, so one value is shared by all instances of this activity. onCreate and onFinish set
     * it to 120, and each tick lowers it by one.
     */
    private static int totalTime;
    private CountDownTimer timer;
    /**
     * Set by progressDialog() before each verify request, and cancelled by either callback in
     * makeServiceCall.
     */
    private ProgressDialog progressDialog;
    private SmsReceiver smsReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_otp);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setTitle("Verification");
        enterOtpET = findViewById(R.id.enterOtpEtId);
        verifyBtn = findViewById(R.id.verifyBtnId);
        resendBtn = findViewById(R.id.resendBtnId);
        dispTimeTV = findViewById(R.id.timerTvId);
        userMobileNum = getIntent().getStringExtra("mobileNum");
        loginSP = getSharedPreferences("LoginFile", MODE_PRIVATE);
        tokenSP = getSharedPreferences("tokenFile", MODE_PRIVATE);
        token = tokenSP.getString("token", null);
        ipAddress = JavaBean.getIpAddress(this);
        totalTime = 120;
        // Listening starts before the buttons are wired, so an SMS can fill in the code as soon as
        // the screen opens.
        startSMSListener();
        verifyBtnClick();
        resendBtnClick();
    }

    private void startSMSListener() {
        try {
            smsReceiver = new SmsReceiver();
            // SmsReceiver reports back through this activity's onOTPReceived, onOTPTimeOut and
            // onOTPReceivedError.
            smsReceiver.setOTPListener(VerifyOTP.this);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
            registerReceiver(smsReceiver, intentFilter);

            SmsRetrieverClient client = SmsRetriever.getClient(this);
            Task<Void> task = client.startSmsRetriever();

            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void unused) {
                }
            });
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                }
            });
        } catch (Exception e) {
            // A failure while registering the receiver or starting the retriever is only printed;
            // typed codes still work.
            e.printStackTrace();
        }

    }

    void countTimer() {
        // The seconds left less 990 ms (119010 ms for 120) at 1000 ms ticks gives about one tick
        // per second left. Each tick shows totalTime and then decrements it, so the first text is
        // "2:0". Seconds are not zero-padded: 65 shows as "1:5".
        timer = new CountDownTimer(totalTime * 1000L - 990, 1000) {
            @Override
            public void onTick(long l) {
                int seconds = totalTime % 60;
                String time = "Resend OTP in  " + totalTime / 60 + ":" + seconds;
                dispTimeTV.setText(time);
                totalTime--;
            }

            @Override
            public void onFinish() {
                //time set 2 min
                totalTime = 120;
                // With the count back at 120, the next Resend tap runs a full countdown. Here the
                // timer text hides and Resend shows.
                resendBtn.setVisibility(View.VISIBLE);
                dispTimeTV.setVisibility(View.INVISIBLE);
            }
        }.start();
    }

    void verifyBtnClick() {
        verifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String enterOTP = enterOtpET.getText().toString();
                // Only the length is checked here, so any six characters go to the server. Five or
                // seven characters show "Invalid OTP" without a request.
                if (enterOTP.length() == 6) {
                    verifyUrl(enterOTP);
                } else {
                    toast("Invalid OTP");
                }
            }
        });
    }

    private void verifyUrl(String enterOTP) {
        // The dialog is not cancelable, so it stays until makeServiceCall's response or error
        // callback cancels it.
        progressDialog();
        String loginUrl = ipAddress + "login&type=otp&otp=" + Uri.encode(enterOTP)
                + "&mobile=" + Uri.encode(userMobileNum) + "&token=" + Uri.encode(token) + "&product=MCON";

        makeServiceCall(loginUrl, "otp");
    }

    void resendBtnClick() {
        resendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No progress dialog is shown for a resend. countTimer and the visibility swap run
                // at once, before the reply, and getResponse undoes them if the server refuses.
                String url = ipAddress + "send_otp&type=otp&mobile=" + Uri.encode(userMobileNum) + "&product=MCON";
                makeServiceCall(url, "sendotp");
                countTimer();
                dispTimeTV.setVisibility(View.VISIBLE);
                resendBtn.setVisibility(View.INVISIBLE);
            }
        });
    }

    void makeServiceCall(String loginUrl, String type) {
        GettingData.hideKeyboardActivity(this);
        // The URL carries the OTP and token, so only the request type is logged
        Log.d("loginUrl : ", type);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, loginUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (progressDialog != null)
                    progressDialog.cancel();
                Log.i(TAG, "onResponse: " + response);

                // The type passed in chooses the handler: "otp" for login replies, and anything
                // else (here "sendotp") for resend replies.
                if (type.equals("otp")) {
                    getLoginResponse(response);
                } else {
                    getResponse(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only removes the dialog; no message shows and the screen stays
                // as it was.
                if (progressDialog != null)
                    progressDialog.cancel();
            }
        });
        // A new queue for each call, stopped once its single request finishes.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(stringRequest);
    }

    private void getResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String state = jsonObject.getString("state");
            // Only a state other than "ok" changes the screen: the countdown stops and Resend
            // comes back. A body that is not JSON, or that lacks "state", is only printed and
            // leaves the countdown running.
            if (!state.equals("ok")) {
                if (timer != null)
                    timer.cancel();
                dispTimeTV.setVisibility(View.INVISIBLE);
                resendBtn.setVisibility(View.VISIBLE);
                GettingData.toastMsg(this, "OTP Resend failed");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void getLoginResponse(String response) {
        // These defaults let the branches below run even when parsing fails. With a non-JSON body,
        // state stays "" and none of the branches acts.
        String state = "";
        String userName = "null";
        try {
            JSONObject object = new JSONObject(response);

            // Keys are read in order, and a missing one throws and skips the rest. With "state"
            // and "uname" present but no "id", the branch below still runs, but the level and the
            // device list are not stored.
            state = object.getString("state");
            userName = object.getString("uname");
            // The "id" value is not kept; the call only requires the key to be present.
            object.getString("id");
            userMobileNum = object.getString("mobile");
            String level = object.getString("level");
            loginSP.edit().putString("userLevel", level).apply();
            JSONArray authArray = object.getJSONArray("auth");

            // Cleared first so that devices from an earlier login don't remain.
            JavaBean.getViewOnlyDevices().clear();

            for (int i = 0; i < authArray.length(); i++) {
                String authObject = authArray.getString(i);
                // Entries look like "<deviceId>-<level>"; level 2 is view only
                if (authObject.split("-")[1].equals("2")) {
                    // For "17-2" the id "17" is added; "17-1" is left out.
                    JavaBean.getViewOnlyDevices().add(authObject.split("-")[0]);
                }
            }
            // Putting the set value in shared preferences
            HashSet<String> set = new HashSet<>(JavaBean.getViewOnlyDevices());
            // The copy gives the preferences a set of their own, separate from JavaBean's
            // collection.
            loginSP.edit().putStringSet("viewOnlyDevices", set).apply();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A user with no name yet is new and registers first; a known user goes to Dashboard.
        // "failed" shows a toast, and any other state does nothing.
        if ((userName.equals("null") || userName.isEmpty()) && (state.equals("ok"))) {
            intentToRegistration();
        } else if (!(userName.equals("null") || userName.isEmpty()) && (state.equals("ok"))) {
            intentToDashboard();
        } else if (state.equals("failed")) {
            toast("Invalid OTP");
        }
    }

    private void intentToRegistration() {
        timer.cancel();
        // Only the mobile number is saved here; "isLogged" is set later by Registration when its
        // upload succeeds.
        loginSP.edit().putString("userMobileNo", userMobileNum).apply();
        Intent intent = new Intent(this, Registration.class);
        // Registration reads this extra and sends it with its upload.
        intent.putExtra("token", token);
        startActivity(intent);
        // finish removes this screen, so Back from the next screen does not return to code entry.
        finish();
    }

    private void intentToDashboard() {
        if (userMobileNum != null) {
            // From here on, Crashlytics reports carry the mobile number as the user id.
            FirebaseCrashlytics.getInstance().setUserId(userMobileNum);
        }
        loginSP.edit().putBoolean("isLogged", true).apply();
        loginSP.edit().putString("userMobileNo", userMobileNum).apply();
        // timer is assigned in onStart, so it is non-null by the time a response arrives.
        timer.cancel();
        Intent intent = new Intent(this, Dashboard.class);
        startActivity(intent);
        finish();
    }

    private void progressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("loading..");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onOTPReceived(String message) {

        // Takes the second comma field and skips its first character. For "x, 482913 y" the field
        // is " 482913 y", and substring(1, 7) gives "482913". The message needs a comma followed
        // by at least seven characters.
        String msgOtp = message.split(",")[1];

        String normalOtp = msgOtp.substring(1, 7);
        enterOtpET.setText(normalOtp);

        // The code is sent at once, without a tap on Verify.
        verifyUrl(normalOtp);
        if (smsReceiver != null) {
            // The receiver is removed after the first code, so later SMS broadcasts no longer
            // reach this activity.
            unregisterReceiver(smsReceiver);
        }
    }

    @Override
    public void onOTPTimeOut() {
        GettingData.normalToast(this, "OTP Time out");
    }

    @Override
    public void onOTPReceivedError(String error) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The countdown starts with the screen and goes on from the seconds left when the screen
        // comes back, unless it has ended and Resend is shown.
        if (resendBtn.getVisibility() != View.VISIBLE)
            countTimer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The countdown stops whenever the screen is hidden, and again on destroy.
        if (timer != null)
            timer.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null)
            timer.cancel();
    }
}
