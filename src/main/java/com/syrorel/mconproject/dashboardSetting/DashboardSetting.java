/*
 * Builds the general settings screen, where each row either opens another screen, flips a value in
 * the "LoginFile" preferences, or sends a GET request through Volley. onCreate looks up the views,
 * loads stored state into the switches and the server label, and attaches listeners. The
 * push-notification and welcome-audio switches get their stored state before their listeners
 * attach, so loading them sends no request and writes nothing. Logging out and switching servers
 * both clear the stored login state and restart at LoginPage.
 */
package com.syrorel.mconproject.dashboardSetting;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.syrorel.mconproject.AccountdetailsActivity;
import com.syrorel.mconproject.JavaBean;
import com.syrorel.mconproject.LoginPage;
import com.syrorel.mconproject.R;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardSetting extends AppCompatActivity {
    TextView helpTv, logoutTV, imageInfoTV, adminTv, viewOTpTv, commandWindowTv, changeIPTV, AccountTv, customersupportTv
            ,notificationHistoryTV;
    /**
     * sharedPreferences ("LoginFile") holds the switch states, the server choice and the login
     * state; tokenSP holds only the session token.
     */
    SharedPreferences sharedPreferences, tokenSP;
    String token, getIpAddress;
    private Switch dateFormatSW, pushNotificationSW, welcomeAudioSW;
    private ProgressDialog progressDialog;
    /**
     * These two strings are both the display text of changeIPTV and the toggle state that its
     * click handler compares against.
     */
    private String localHost = "Local host", syrorel = "cloud-server.example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard_setting);
        logoutTV = findViewById(R.id.logoutId);
        imageInfoTV = findViewById(R.id.imageInfoTVDSID);
        helpTv = findViewById(R.id.helpTvId);
        adminTv = findViewById(R.id.adminTVDSID);
        viewOTpTv = findViewById(R.id.viewOtpTVDSID);
        commandWindowTv = findViewById(R.id.viewCmdTVDSID);
        changeIPTV = findViewById(R.id.changeIpTVDSID);
        AccountTv = findViewById(R.id.AccountTvId);
        notificationHistoryTV = findViewById(R.id.notificationHistoryTV);
        // Hidden for every user here; hideAdminTv only ever hides it again, so it stays hidden.
        commandWindowTv.setVisibility(View.GONE);
        customersupportTv = findViewById(R.id.customersupportTvId);
        dateFormatSW = findViewById(R.id.dateFormatSWID);
        pushNotificationSW = findViewById(R.id.pushNotificationSWID);
        welcomeAudioSW = findViewById(R.id.welcomeAudioSwID);
        setTitle("General Settings");
        progressDialog = new ProgressDialog(DashboardSetting.this);
        sharedPreferences = getSharedPreferences("LoginFile", MODE_PRIVATE);
        tokenSP = getSharedPreferences("tokenFile", MODE_PRIVATE);
        // Null when no token is stored; string concatenation then puts the text null into the
        // logout URL.
        token = tokenSP.getString("token", null);
        // Read once here as the prefix for the logout URL; notificationUrl fetches the prefix
        // again on each call.
        getIpAddress = JavaBean.getIpAddress(this);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        // The dateFormatSW listener is attached before sharedPref sets the switch, so that
        // setChecked can rewrite the same "24Hours" value; the other two switches are set before
        // their listeners.
        hideAdminTv();
        setNotificationSW();
        setWelcomeAudioSw();
        timeFormatSwitch();
        pushNotificationSwClick();
        welcomeAudioSwClick();
        imageInfoTvClick();
        logoutTvClick();
        sharedPref();
        dateFormatSWClick();
        onClickHelpTv();
        changeIPTvClick();
        setChangeIPTV();
        AccountTvclick();
        customersupportclick();
        notificationHistoryTVClick();



    }

    private void customersupportclick() {
        customersupportTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in and places no call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel: " + "01234567890"));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(DashboardSetting.this, "No app found to open this", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void AccountTvclick() {
        AccountTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(DashboardSetting.this, AccountdetailsActivity.class);
                startActivity(i);
            }
        });
    }

    private void notificationHistoryTVClick() {
        notificationHistoryTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(DashboardSetting.this,NotificationHistory.class);
                startActivity(i);
            }
        });
    }

    private void hideAdminTv() {
        SharedPreferences sharedPreferencesLoginFile = getSharedPreferences("LoginFile", MODE_PRIVATE);
        // Only a stored level of "0" keeps the admin rows; a missing value defaults to "1", which
        // hides them.
        String userLevel = sharedPreferencesLoginFile.getString("userLevel", "1");
        if (!(userLevel).equals("0")) {
            adminTv.setVisibility(View.GONE);
            viewOTpTv.setVisibility(View.GONE);
            commandWindowTv.setVisibility(View.GONE);
            changeIPTV.setVisibility(View.GONE);
        }

        adminTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(DashboardSetting.this, ListAllDevices.class);
                startActivity(i);
            }
        });

        viewOTpTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(DashboardSetting.this, ViewOTP.class);
                startActivity(i);
            }
        });

        commandWindowTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the page in an outside app through ACTION_VIEW, not in the CommandWindow
                // activity.
                Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("https://portal.example/cmd.php?ssap=YOUR_ACCESS_KEY"));
                startActivity(i);
            }
        });

    }

    private void setWelcomeAudioSw() {
        // A missing key counts as enabled, so the switch starts on at first run.
        if (sharedPreferences.getString("welcomeAudio", "enable").equals("enable")) {
            welcomeAudioSW.setChecked(true);
        } else welcomeAudioSW.setChecked(false);
    }

    private void welcomeAudioSwClick() {
        welcomeAudioSW.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sharedPreferences.edit().putString("welcomeAudio", "enable").apply();
                } else {
                    sharedPreferences.edit().putString("welcomeAudio", "disable").apply();
                }
            }
        });
    }

    private void setNotificationSW() {
        // "notificationStatus" is stored by the Dashboard from the server and by toggling the switch.
        if (sharedPreferences.getString("notificationStatus", "1").equals("1")) {
            pushNotificationSW.setChecked(true);
        } else pushNotificationSW.setChecked(false);
    }

    private void onClickHelpTv() {
        helpTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i =  new Intent(DashboardSetting.this,HelpPage.class);
                startActivity(i);
            }
        });
    }

    private void sharedPref() {
        // Only "24Hours" is read back here; the "24HourFormat" key written on click is not read in
        // this class.
        if (sharedPreferences.getString("24Hours", "enable").equals("enable")) {
            dateFormatSW.setChecked(true);
        } else dateFormatSW.setChecked(false);
    }

    private void changeIPTvClick() {
        changeIPTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text is the toggle state, so it must match exactly the syrorel or
                // localHost strings set by setChangeIPTV.
                if (changeIPTV.getText().toString().equals(syrorel)) {
                    // Example: with the label equal to syrorel, a tap switches it to localHost in
                    // red and stores "localServer"; any other text switches back to the main
                    // server.
                    changeIPTV.setText(localHost);
                    changeIPTV.setTextColor(Color.parseColor("#DE1738"));
                    sharedPreferences.edit().putString("isLocalServer", "localServer").apply();
                } else {
                    changeIPTV.setText(syrorel);
                    changeIPTV.setTextColor(Color.parseColor("#1bad4c"));
                    sharedPreferences.edit().putString("isLocalServer", "mainServer").apply();
                }
                // Clears the login state so the user signs in again against the newly chosen
                // server.
                navigateToLoginPage();
            }
        });
    }

    private void setChangeIPTV() {
        // Any stored value other than "mainServer" is treated as the local server.
        if (sharedPreferences.getString("isLocalServer", "mainServer").equals("mainServer")) {
            changeIPTV.setText(syrorel);
            changeIPTV.setTextColor(Color.parseColor("#1bad4c"));
        } else {
            changeIPTV.setText(localHost);
            changeIPTV.setTextColor(Color.parseColor("#DE1738"));
        }
    }

    void timeFormatSwitch() {
        // A user tap on dateFormatSW fires this change listener and also the click listener from
        // dateFormatSWClick; each one writes a different key.
        dateFormatSW.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sharedPreferences.edit().putString("24Hours", "enable").apply();
                } else {
                    sharedPreferences.edit().putString("24Hours", "disable").apply();
                }
            }
        });
    }

    private void pushNotificationSwClick() {
        pushNotificationSW.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Each user toggle sends the new state to the server right away.
                    notificationUrl("1");
                } else notificationUrl("0");
            }
        });
    }

    private void notificationUrl(String value) {
        // Example: value "1" gives the server prefix followed by
        // notify_enable&product=MCON&mobile=<login number>&status=1.
        String notifyUrl = JavaBean.getIpAddress(this) + "notify_enable&product=MCON&mobile=" + JavaBean.getLoginNumber() + "&status=" + value;
        // Stored before the request runs; the error listener does not change it back, so the
        // switch keeps its new state even when the call fails.
        sharedPreferences.edit().putString("notificationStatus", value).apply();
        makeServiceCall(notifyUrl);
    }

    private void makeServiceCall(String url) {
        // keep the session token out of the log
        print(url.replaceAll("token_id=[^&]*", "token_id=***"));
        // Only logout shows progressDialog, but both callbacks dismiss it for any call made
        // through here.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // Every successful reply goes through getResponse, whichever call sent it.
                        getResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(DashboardSetting.this, "Please try again..", Toast.LENGTH_SHORT).show();
            }
        });
        // Each call creates its own request queue, stopped once its request is done.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // The finished listener fires after success, error or cancel, so the per-call queue's
        // threads are always stopped.
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(stringRequest);

    }

    /**
     * Signs out only on a reply with no "action" key and a "state" of "ok". For example,
     * {"state":"ok"} leads to the login page, while {"action":1,"state":"ok"} stays here. A reply
     * that is not JSON, or that lacks "state", throws JSONException; it is printed and the user
     * stays. Because this handles every reply, a notification reply of the first form also signs
     * the user out.
     */
    private void getResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (!jsonObject.has("action")) {
                String state = jsonObject.getString("state");
                if (state.equals("ok")) {
                    navigateToLoginPage();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void navigateToLoginPage() {
        // Removes the login flag, empties the cached dashboard reply and drops the saved unit
        // selection so the next screen starts fresh.
        sharedPreferences.edit().remove("isLogged").apply();
        sharedPreferences.edit().putString("dashboardResponse", "").apply();
        sharedPreferences.edit().remove("selectedUnitArrayList").apply();
        // finishAffinity closes this activity and those below it in the task, so back from
        // LoginPage cannot return to signed-in screens.
        finishAffinity();
        startActivity(new Intent(DashboardSetting.this, LoginPage.class));
    }

    private void logoutTvClick() {
        logoutTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutAlert();
            }
        });
    }

    private void imageInfoTvClick() {
        imageInfoTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(DashboardSetting.this, ImageInfo.class);
                startActivity(i);
            }
        });
    }

    private void logoutAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to Logout?");
        builder.setCancelable(true);


        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the token and server prefix captured in onCreate.
                        String url = getIpAddress + "logout&token_id=" + token + "&product=MCON";
                        makeServiceCall(url);
                        // Showing the dialog after queuing is fine, because Volley delivers its
                        // callbacks on the main thread, and they cannot run until this click
                        // handler returns.
                        createProgressDialog();
                    }
                });

        builder.setNegativeButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog aD = builder.create();
        aD.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reuses the one dialog made in onCreate, so repeated logouts reconfigure and reshow the same
     * instance.
     */
    void createProgressDialog() {
        progressDialog.setTitle("Loading..");
        progressDialog.setMessage("please wait..!!");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void dateFormatSWClick() {
        dateFormatSW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already holds the toggled state when the click listener runs.
                if (dateFormatSW.isChecked()) {
                    sharedPreferences.edit().putString("24HourFormat", "dateFormatEnable").apply();
                } else {
                    sharedPreferences.edit().putString("24HourFormat", "dateFormatDisable").apply();
                }
            }
        });
    }

    void print(String message) {
        // Everything logs at debug level under the tag "print".
        Log.d("print", "DashboardSetting " + message);
    }
}
