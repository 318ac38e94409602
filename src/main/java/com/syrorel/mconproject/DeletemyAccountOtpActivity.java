/*
 * Takes a six-character OTP from the field and sends it, with the number stored in LoginFile, in a
 * Volley GET to the server's delete_account action. A JSON reply whose state is "ok" wipes the
 * login keys and restarts the app at LoginPage. Any other state shows the same "Invalid OTP" toast
 * that a wrong-length entry gets. A network error asks the user to try again.
 */
package com.syrorel.mconproject;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the OTP that DeletemyAccountActivity had sent to the stored number and asks the server to
 * delete that account. On success the login is cleared and the login page shown.
 */
public class DeletemyAccountOtpActivity extends AppCompatActivity {
    EditText enterOtpET;
    /**
     * LoginFile preferences: read for the mobile number when the request is built, and edited when
     * the deletion succeeds.
     */
    SharedPreferences loginSP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_otp);
        setTitle("Delete My Account");
        enterOtpET = findViewById(R.id.enterOtpEtId);
        loginSP = getSharedPreferences("LoginFile", MODE_PRIVATE);
        findViewById(R.id.verifyBtnId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String enterOTP = enterOtpET.getText().toString();
                // Only the length is checked here. Anything that is not exactly six characters,
                // including an empty field, is refused without a request.
                if (enterOTP.length() == 6) {
                    deleteAccount(enterOTP);
                } else {
                    toast("Invalid OTP");
                }
            }
        });
    }

    private void deleteAccount(String otp) {
        // Both values go through Uri.encode, so characters such as & or + in them cannot split the
        // query. The prefix from JavaBean.getIpAddress is used unchanged.
        String url = JavaBean.getIpAddress(this) + "delete_account&mobile=" + Uri.encode(loginSP.getString("userMobileNo", ""))
                + "&otp=" + Uri.encode(otp) + "&product=MCON";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // getString throws JSONException when "state" is missing, and so does a reply
                    // that is not JSON. Both end in the catch with only a stack trace and no
                    // toast.
                    String state = new JSONObject(response).getString("state");
                    // This is an exact, case-sensitive match. "OK" or "ok " would be treated as a
                    // rejected OTP.
                    if (state.equals("ok")) {
                        navigateToLoginPage();
                    } else {
                        toast("Invalid OTP");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                toast("Please try again..");
            }
        });
        // A new queue is made for each request. The finished listener stops it once this request
        // completes, on success or error, so its threads do not outlive the call.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(stringRequest);
    }

    private void navigateToLoginPage() {
        // The same clean-up as the logout in General Settings.
        loginSP.edit().remove("isLogged").apply();
        loginSP.edit().putString("dashboardResponse", "").apply();
        loginSP.edit().remove("selectedUnitArrayList").apply();
        toast("Account deleted");
        // finishAffinity closes every activity of this task below this one too, so back cannot
        // return to logged-in screens. startActivity still works from the finishing activity.
        finishAffinity();
        startActivity(new Intent(this, LoginPage.class));
    }

    void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
}
