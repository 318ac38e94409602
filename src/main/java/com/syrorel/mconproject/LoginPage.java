/*
 * Runs the login screen: it takes a phone number, asks the server to send a one-time code, and
 * opens VerifyOTP when the server accepts. onCreate first checks the "LoginFile" preferences and,
 * if "isLogged" is true, goes straight to Dashboard. Otherwise the Next button validates the
 * number, disables itself, shows a progress dialog and posts the country code plus number to the
 * "otp/" endpoint. The request carries a "token" header read from "tokenFile", which
 * MyFirebaseMessagingService.onNewToken writes. A reply whose message is "Success" opens
 * VerifyOTP; an error reply shows the server's message, with a support-call dialog for status 403.
 */
package com.syrorel.mconproject;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.hbb20.CountryCodePicker;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPage extends AppCompatActivity {

    private EditText userMobileNumET;
    private Button nextBtn;
    /**
     * Holds the number without the country code. The click handler saves it so that getResponse,
     * which runs later when the reply arrives, can pass it to VerifyOTP.
     */
    private String getUserMobileNum;
    /**
     * Stays null until the first send, which is why the response and error paths check it before
     * dismissing.
     */
    private ProgressDialog progressDialog;
    private TextWatcher textWatcher;
    private TextView invalidNumberTV;
    private SharedPreferences sharedPreferences;
    private CountryCodePicker countryCodePicker;
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_page);
        setTitle("Login");

        userMobileNumET = findViewById(R.id.userMobileNumETId);
        nextBtn = findViewById(R.id.nextBtnId);
        invalidNumberTV = findViewById(R.id.invalidNumberTVID);
        countryCodePicker = findViewById(R.id.countryCodeID);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // isAlreadyLogged may call finish(), but finish() only schedules the close, so the watcher
        // and click listener below are still attached.
        isAlreadyLogged();
        textWatcher();
        nextBtnClick();
    }

    /**
     * Re-enables Next, which a send disables while its request is pending, so returning to this
     * screen always allows a new attempt.
     */
    @Override
    protected void onResume() {
        super.onResume();
        nextBtn.setClickable(true);
    }

    /**
     * Besides the login check, this assigns the sharedPreferences field. A stored number, when
     * present, becomes the Crashlytics user ID so that crash reports carry it.
     */
    void isAlreadyLogged() {
        sharedPreferences = getSharedPreferences("LoginFile", Context.MODE_PRIVATE);
        boolean isLogged = sharedPreferences.getBoolean("isLogged", false);
        String userMobileNum = sharedPreferences.getString("userMobileNo", null);

        if (isLogged) {
            if (userMobileNum != null)
                FirebaseCrashlytics.getInstance().setUserId(userMobileNum);

            Intent intent = new Intent(this, Dashboard.class);
            startActivity(intent);
            finish();
        }
    }

    private void textWatcher() {
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Any edit clears the error state that a failed validation set: the underline goes
            // back to black and the message is hidden. mutate() gives this field its own drawable
            // so the color filter does not spread to other views that share it.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                userMobileNumET.getBackground()
                        .mutate()
                        .setColorFilter(getResources().getColor(R.color.black_color),
                                PorterDuff.Mode.SRC_ATOP);
                invalidNumberTV.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };

        userMobileNumET.addTextChangedListener(textWatcher);
    }

    private void nextBtnClick() {
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //call method to send otp to user
                if (GettingData.isNetworkConnected(LoginPage.this)) {
                    getUserMobileNum = userMobileNumET.getText().toString();
                    String countryCode = countryCodePicker.getSelectedCountryCode();
                    // With country code "91" the number needs at least ten characters, so "98765"
                    // is rejected; for any other code only an empty field is rejected. Length
                    // counts characters, not digits.
                    if ((TextUtils.equals(countryCode, "91") && getUserMobileNum.length() < 10)
                            || getUserMobileNum.isEmpty()) {
                        userMobileNumET.getBackground()
                                .mutate()
                                .setColorFilter(getResources().getColor(R.color.edit_text_red),
                                        PorterDuff.Mode.SRC_ATOP);
                        invalidNumberTV.setVisibility(View.VISIBLE);
                    } else {
                        // Next is disabled before sending so repeated taps cannot fire more code
                        // requests. The error listener, a non-"Success" reply and onResume turn it
                        // back on.
                        nextBtn.setClickable(false);
                        progressDialog();
                        // The sent number is the code joined directly to the digits, so "91" and
                        // "9876543210" give "919876543210", with no plus sign.
                        sendotpapicall(countryCode + getUserMobileNum);
                    }
                } else {
                    GettingData.toastMsg(LoginPage.this, "Connection Problem!");
                }

            }
        });
    }

    private void sendotpapicall(String sendNum) {
        GettingData.hideKeyboardActivity(LoginPage.this);
        String url = JavaBean.IpAddress(this) + "otp/";
        JSONObject send = new JSONObject();
        try {
            send.put("mobile", sendNum);

            JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, url, send, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    getResponse(response.toString());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    nextBtn.setClickable(true);
                    if (progressDialog != null)
                        progressDialog.dismiss();

                    print("response => " + error);

                    // networkResponse is null when no HTTP reply arrived, as on a timeout. In that
                    // case only the button, the dialog and the log are handled.
                    if (error.networkResponse != null) {

                        try {
                            String string = new String(error.networkResponse.data
                                    , HttpHeaderParser.parseCharset(error.networkResponse.headers));
                            try {
                                JSONObject jsonObject = new JSONObject(string);
                                // Status 403 gets the dialog with a support-call button, and every
                                // other status gets a plain alert. Both show the server's
                                // "message" field.
                                if (error.networkResponse.statusCode == 403) {
                                    alert(jsonObject.getString("message"));
                                } else {
                                    GettingData.showSimpleAlert(LoginPage.this, "Alert", jsonObject.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // If onNewToken has not stored a token yet, the "token" header value is null.
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("Content-Type", "application/json; charset=UTF-8");
                    SharedPreferences tokenFile = getSharedPreferences("tokenFile", Context.MODE_PRIVATE);
                    String tokenPref = tokenFile.getString("token", null);
                    hashMap.put("token", tokenPref);
                    return hashMap;

                }


            };
            // Each send makes its own queue and stops it once this request finishes, so no queue
            // outlives its request.
            RequestQueue requestQueue = Volley.newRequestQueue(LoginPage.this);
            requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
            requestQueue.add(objectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button. The positive button opens
     * the dialer with the support number filled in, which ACTION_DIAL does without placing the
     * call.
     */
    private void alert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginPage.this);
        builder.setTitle("Alert");
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("Customer Support", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel: 01234567890"));
                startActivity(intent);
            }
        });
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Runs with the success body. The comparison with "Success" is exact and case-sensitive; any
     * other message re-enables Next and shows a toast. On success the number without its country
     * code goes to VerifyOTP as "mobileNum", and finish() keeps Back from returning here.
     */
    private void getResponse(String value) {
        if (progressDialog != null)
            progressDialog.dismiss();
        try {
            print("response => " + value);
            JSONObject jsonObject = new JSONObject(value);
            String message = jsonObject.getString("message");
            if (message.equals("Success")) {
                Intent intent = new Intent(this, VerifyOTP.class);
                intent.putExtra("mobileNum", getUserMobileNum);
                startActivity(intent);
                finish();

            } else {
                nextBtn.setClickable(true);
                GettingData.toastMsg(this, "Invalid number!");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new non-cancelable dialog on each send. It stays until the response or error path
     * dismisses it.
     */
    private void progressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("loading..");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void print(String value) {
        Log.d("loginPage", value);
    }
}
