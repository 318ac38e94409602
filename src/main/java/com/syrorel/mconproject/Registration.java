/*
 * Registration form that sends a new user's name, login id and password to the server and, on
 * success, marks the user as logged in and opens Dashboard. The click listener reads the four
 * fields into the activity's String fields and checks them, and only then calls sendUrl, which
 * reads those same fields, so the reading must stay before the call. sendUrl adds the "token"
 * extra this activity was started with (VerifyOTP passes it) and a Base64 form of the password.
 * makeServiceCall then sends one GET whose reply leads either to Dashboard or to a toast.
 */
package com.syrorel.mconproject;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.nio.charset.StandardCharsets;

public class Registration extends AppCompatActivity {
    TextView custNameTv, userNameTv, passwordTv, confpassTv;
    EditText userNameEt, loginIdEt, passwordEt, confpassEt;
    /**
     * Filled on each Submit click and read afterwards by sendUrl, so they hold the last submitted
     * values.
     */
    String userName, loginId, password, confirmPassword;
    Button submitBtn;
    SharedPreferences loginSP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        custNameTv = findViewById(R.id.custNameTvId);
        userNameTv = findViewById(R.id.userNameTvId);
        passwordTv = findViewById(R.id.passwordTvId);
        confpassTv = findViewById(R.id.confpassTvId);

        userNameEt = findViewById(R.id.custNameEtId);
        loginIdEt = findViewById(R.id.userNameEtId);
        passwordEt = findViewById(R.id.passwordEtId);
        confpassEt = findViewById(R.id.confpassEtId);
        submitBtn = findViewById(R.id.submitBtnId);
        setTitle("Register");
        // The same "LoginFile" preferences that VerifyOTP and TimerList use; toNextPage sets
        // "isLogged" in it.
        loginSP = getSharedPreferences("LoginFile", MODE_PRIVATE);
        submitBtnClick();
    }

    void submitBtnClick() {
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userName = userNameEt.getText().toString();
                loginId = loginIdEt.getText().toString();
                password = passwordEt.getText().toString();
                confirmPassword = confpassEt.getText().toString();
                // The checks run in this order, so only the first failing rule shows a toast. With
                // "abc12" in both password fields the toast is "Atleast 6 characters", not a
                // mismatch message.
                if (!userName.isEmpty() && !loginId.isEmpty() && !password.isEmpty() && !confirmPassword.isEmpty()) {
                    if (password.length() >= 6) {
                        if (password.equals(confirmPassword)) {
                            sendUrl();
                        } else {
                            toastMsg("password not matched");
                        }
                    } else {
                        toastMsg("Atleast 6 characters");
                    }
                } else {
                    toastMsg("Please enter all the fields");
                }
            }
        });
    }

    private void sendUrl() {
        String ipAddress = JavaBean.getIpAddress(this);
        String token = getIntent().getStringExtra("token");
        String encodedPassword = encodePassword(password);
        // Every user value goes through Uri.encode, so '&', '=' or spaces in it can't break the
        // query.
        String url = ipAddress + "profile_upload&image=%20&name=" + Uri.encode(userName) + "&mail=%20&path=uploads/profile&login_id="
                + Uri.encode(loginId) + "&password=" + Uri.encode(encodedPassword) + "&product=MCON&token=" + Uri.encode(token) + "&old=user.png";
        makeServiceCall(url);
    }

    void makeServiceCall(String urlStr) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, urlStr, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                getResponse(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                toastMsg("Please try again..");
            }
        });
        // A new queue is made for each call, and the finished listener stops it once its single
        // request completes, so its worker threads don't stay alive.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(stringRequest);
    }

    private void getResponse(String response) {
        // This is a substring test: any body containing "success" anywhere counts as success.
        // Every other body, including an empty one, gives the "change LoginId" toast.
        if (response.contains("success")) {

            toNextPage();
        } else {
            toastMsg("change LoginId");
        }

    }

    void toNextPage() {
        loginSP.edit().putBoolean("isLogged", true).apply();
        // Both calls run even though finish comes first. Because the form leaves the back stack,
        // Back from Dashboard does not return to it.
        finish();
        Intent intent = new Intent(this, Dashboard.class);
        startActivity(intent);
    }

    private String encodePassword(String password) {
        // Base64.DEFAULT ends its output with a newline, which trim drops: "abcdef" becomes
        // "YWJjZGVm".
        return Base64.encodeToString(password.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT).trim();
    }


    private void print(String msg) {
        Log.d("registration", msg);
    }

    private void toastMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
