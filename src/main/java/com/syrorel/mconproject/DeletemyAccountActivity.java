/*
 * Shows the stored mobile number and, on a button tap, POSTs it as JSON to the server's "otp/"
 * path with a stored token header. On a "Success" reply it opens DeletemyAccountOtpActivity. The
 * click handler checks the network and the number, shows a progress dialog and calls apicall. The
 * response and error listeners then dismiss the dialog and either move on or re-enable the button.
 * The button's clickable state and the progressDialog field are shared between the handler, the
 * Volley callbacks and onResume.
 */
package com.syrorel.mconproject;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class DeletemyAccountActivity extends AppCompatActivity {
    private TextView phonenumbertV;
    private String countryCode = "";
    private String userMobileNo;
    SharedPreferences sharedPreferences;
    String ipAddress;
    private Button smtbutton;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deletemy_account);
        setTitle("Delete My Account");

        phonenumbertV = findViewById(R.id.phonenumbertxtV);
        ipAddress = JavaBean.getIpAddress(this);
        sharedPreferences = getSharedPreferences("LoginFile", Context.MODE_PRIVATE);
        // With no stored number, tapping the button sends nothing and says so.
        userMobileNo = sharedPreferences.getString("userMobileNo", null);
        phonenumbertV.setText(userMobileNo);

        ActionBar actionBar = getSupportActionBar();
        // requireNonNull throws if the theme gives this screen no action bar. The up arrow it
        // enables is handled in onOptionsItemSelected.
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);

        smtbutton = findViewById(R.id.accdeletenextBtnId);
        smtbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled at once to stop repeat requests. It is re-enabled on no
                // network, with no stored number, on a non-success reply, on a network error and in
                // onResume.
                smtbutton.setClickable(false);
                boolean network = GettingData.isNetworkConnected(DeletemyAccountActivity.this);
                if (network) {
                    if (userMobileNo != null) {
                        createProgressDialog();
                        apicall();
                    } else {
                        smtbutton.setClickable(true);
                        Toast.makeText(DeletemyAccountActivity.this, "No mobile number stored", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    smtbutton.setClickable(true);
                    Toast.makeText(DeletemyAccountActivity.this, "No  Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void apicall() {
        // The URL is the server address from JavaBean.IpAddress with "otp/" appended. The body is
        // {"mobile": number}.
        String url = JavaBean.IpAddress(DeletemyAccountActivity.this) + "otp/";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", userMobileNo);
            JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        print("response => " + jsonObject.toString());

                        // Only a reply with "mobile" and the exact message "Success" proceeds; a
                        // reply that lacks either field is a failure like any other. The button
                        // stays disabled on success and onResume re-enables it on return.
                        if (jsonObject.has("message") && jsonObject.has("mobile")
                                && TextUtils.equals(jsonObject.getString("message"), "Success")) {
                            // The dialog is dismissed before the next screen starts, so it is not
                            // left showing behind it.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Intent intent = new Intent(DeletemyAccountActivity.this, DeletemyAccountOtpActivity.class);
                            startActivity(intent);
                        } else {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            smtbutton.setClickable(true);
                            GettingData.showSimpleAlert(DeletemyAccountActivity.this, "Alert", "Try Again");
                        }

                    } catch (JSONException e) {
                        // If parsing fails here, the dialog stays open and the button stays
                        // disabled until onResume.
                        e.printStackTrace();

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    smtbutton.setClickable(true);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Without a network response there is no alert; the user only sees the dialog
                    // close. A body that is not JSON, or has no "message", is only logged.
                    if (error.networkResponse != null) {
                        try {
                            // parseCharset takes the charset from the Content-Type header of the
                            // error reply.
                            String errMessage = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                            try {
                                JSONObject jsonObjectError = new JSONObject(errMessage);
                                GettingData.showSimpleAlert(DeletemyAccountActivity.this, "Alert", jsonObjectError.getString("message"));
                            } catch (JSONException exception) {
                                exception.printStackTrace();
                            }
                        } catch (UnsupportedEncodingException encodingException) {
                            encodingException.printStackTrace();
                        }
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    SharedPreferences tokenFile = DeletemyAccountActivity.this.getSharedPreferences("tokenFile", Context.MODE_PRIVATE);
                    String xToken = tokenFile.getString("token", null);
                    headers.put("token", xToken);
                    return headers;
                }
            };
            // A new request queue is created on each call and stopped once its request is done.
            RequestQueue requestQueue = Volley.newRequestQueue(DeletemyAccountActivity.this);
            // The listener fires once the request is done, whether it succeeded, failed or was
            // cancelled, and stops this call's queue.
            requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
            requestQueue.add(stringRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        smtbutton.setClickable(true);
    }

    /**
     * Each call replaces the field with a new dialog. Because it is not cancelable, only the
     * Volley listeners close it.
     */
    void createProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Verifying");
        progressDialog.setMessage("Please Wait..!!");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen; super is still called for every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    void print(String message) {
        Log.d("", message);
    }
}
