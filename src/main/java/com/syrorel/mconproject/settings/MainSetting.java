/*
 * Android settings menu screen: onCreate binds the row layouts, decides which rows are visible,
 * and gives each row a click handler that opens another settings activity through intentAction.
 * Visibility depends on three stored values: the "spvalforcheck" flag in the "Secondpacket"
 * preferences, the user level in "LoginFile" together with the current user from JavaBean, and a
 * per-unit smart-view flag. The time sync row opens a dialog instead of an activity; its OK button
 * publishes a "TS" command over MQTT if a connection is up. The action bar's up arrow closes the
 * screen.
 */
package com.syrorel.mconproject.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.syrorel.mconproject.GettingData;
import com.syrorel.mconproject.JavaBean;
import com.syrorel.mconproject.MQTTConnection;
import com.syrorel.mconproject.R;
import com.syrorel.mconproject.dashboardSetting.CommandWindow;

import java.util.Objects;

public class MainSetting extends AppCompatActivity {
//    ----------------------------------------------------------------------------------------------------------------------------
//    creating linear layout and view
 private LinearLayout alertSettingLL, parameterLL, smartLL, userLL, otherSettingLL, commandWindowLL, timeSyncLL, lconsettings;
    /**
     * Views that are hidden and shown together with their matching rows, so that each row and its
     * companion view always change visibility as a pair.
     */
    private View userSettingView, smartView, otherSettingsView,lconsettingvwid;
    private LinearLayout wliLL;
    private View timeSyncView, wliView;
    //    ----------------------------------------------------------------------------------------------------------------------------
//    creating shared preference
    private SharedPreferences sharedPreferences;
    //    ----------------------------------------------------------------------------------------------------------------------------
//    Creating Mqtt Connection
    MQTTConnection mqttConnection;
    /**
     * Holds the last command built for publishing; showTimeSyncDialog overwrites it on each OK
     * press.
     */
    String commandMqtt = "";
    /**
     * Taken from JavaBean in onCreate and used by hideSetting as the prefix of the smart-view
     * preference key, so it must be set before hideSetting runs.
     */
    private String unitID;
//    ----------------------------------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before any findViewById call below, or every lookup would
        // return null.
        this.setContentView(R.layout.activity_main_setting);
//        ------------------------------------------------------------------------------------------------------
//        Linear Layout
        this.alertSettingLL = this.findViewById(R.id.alertSettingLlId);
        this.parameterLL = this.findViewById(R.id.parameterLlId);
        this.smartLL = this.findViewById(R.id.smartLlId);
        this.userLL = this.findViewById(R.id.userLlId);
        this.otherSettingLL = this.findViewById(R.id.othersettingLlId);
        this.commandWindowLL = this.findViewById(R.id.commandWindowLlId);
        this.timeSyncLL = this.findViewById(R.id.timeSyncLLID);
        this.timeSyncView = this.findViewById(R.id.timeSyncViewID);
        this.lconsettings=this.findViewById(R.id.lconsetting);
        this.wliLL = this.findViewById(R.id.wliLL);
        this.wliView = this.findViewById(R.id.wliView);
//        ------------------------------------------------------------------------------------------------------
//        Linear Layout View ID
        this.userSettingView = this.findViewById(R.id.userSettingViewMSID);
        this.smartView = this.findViewById(R.id.smartViewMSID);
        this.otherSettingsView = this.findViewById(R.id.otherSettingsViewMSID);
        this.lconsettingvwid=this.findViewById(R.id.lconsettingvwid);
//        ------------------------------------------------------------------------------------------------------
//        Title Setting
        this.setTitle("Main Settings");
//        ------------------------------------------------------------------------------------------------------

        unitID = JavaBean.getUnitID();
//        ------------------------------------------------------------------------------------------------------
//        shared Preferences
        this.sharedPreferences = this.getSharedPreferences("LoginFile", Context.MODE_PRIVATE);
//        ------------------------------------------------------------------------------------------------------
//        Initializing Mqtt Connection
        this.mqttConnection = new MQTTConnection();
//        ------------------------------------------------------------------------------------------------------
//        Enabling Up Action
        Objects.requireNonNull(this.getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
//        ------------------------------------------------------------------------------------------------------
        //hiding Lcon settings when the second packet check flag is set
        SharedPreferences settingsecond=getSharedPreferences("Secondpacket",Context.MODE_PRIVATE);
        // A missing key falls back to "", which is not "1", so the Lcon settings row is shown by
        // default.
        String spcheck=settingsecond.getString("spvalforcheck","");
        if (spcheck.equals("1")){
            lconsettings.setVisibility(View.GONE);
            lconsettingvwid.setVisibility(View.GONE);
        }else {
            try {
                lconsettings.setVisibility(View.VISIBLE);
                lconsettingvwid.setVisibility(View.VISIBLE);
                // The row's click listener is only attached on this branch, so when the row is
                // hidden it never receives a handler.
                lconsettingsClick();
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        //hiding pages if not admin level
        this.hideSetting();
//        ------------------------------------------------------------------------------------------------------
//        handling click
        this.alertSettingClk();
        this.parameterClk();
        this.smartClk();
        this.userClk();
        this.otherSettingClk();
        this.commandWindowClk();
        this.timeSyncLLClick();
        this.wliClk();
//        ------------------------------------------------------------------------------------------------------
    }

    private void wliClk() {
        this.wliLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentAction(Wli.class);
            }
        });
    }

    /**
     * Only called from onCreate when the second packet flag is not "1".
     */
    private void lconsettingsClick() {
        lconsettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentAction(LconSettings.class);
            }
        });
    }

//    -----------------------------------------------------------------------------------------------
//    Time Sync Function
//    -----------------------------------------------------------------------------------------------
//    Event For Time Sync Layout

    private void timeSyncLLClick() {
        this.timeSyncLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainSetting.this.showTimeSyncDialog();
            }
        });
    }

    /**
     * Builds the dialog from time_sync_layout each time it is called, fills in the current date
     * and time, and wires Cancel and OK before showing it.
     */
    private void showTimeSyncDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.time_sync_layout, null);
        TextView timeTVID = dialogView.findViewById(R.id.timeTVID);
        TextView dateTVID = dialogView.findViewById(R.id.dateTVID);
        // Expects getCurrentDateTime to return the date and time separated by a space: index 0 is
        // the date and index 1 is the time. A string without a space would make index 1 throw.
        timeTVID.setText(GettingData.getCurrentDateTime().split(" ")[1]);
        dateTVID.setText(GettingData.getCurrentDateTime().split(" ")[0]);
        Button btnCancelTime = dialogView.findViewById(R.id.btn_cancel_time);
        Button btnOkayTime = dialogView.findViewById(R.id.btn_okay_time);
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        // With outside touches disabled, the dialog closes only through its two buttons or the
        // back key.
        alertDialog.setCanceledOnTouchOutside(false);
        btnCancelTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        btnOkayTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The time is read again at the moment OK is pressed, so the value sent can be
                // later than the one shown when the dialog opened.
                String currentTime = GettingData.getCurrentDateTimeFormatted();
                // The command is built and published only while the MQTT connection reports
                // connected. For a formatted time T, the published text is "TS " followed by T.
                if (mqttConnection.mqttIsConnected(MainSetting.this)) {
                    commandMqtt = "TS " + currentTime;
                    MQTTConnection.publishCmdMQTT(commandMqtt, MainSetting.this,"no");
                } else {
                    // When not connected nothing is published and the user is asked to retry. The
                    // dialog is still dismissed below either way.
                    GettingData.toastMsg(MainSetting.this, "Try again");
                }
                alertDialog.dismiss();


            }
        });
        alertDialog.show();
    }

    //    -----------------------------------------------------------------------------------------------
//    Hiding Admin-Only Settings
//    -----------------------------------------------------------------------------------------------

    private void hideSetting() {
        // A missing level defaults to "1", so users with no stored level are treated as non-admin.
        String userLevel = sharedPreferences.getString("userLevel", "1");
        // Admin rows are shown if either test passes: the current user is "A1" or the stored level
        // is "0". Any other combination takes the else branch.
        if (TextUtils.equals(JavaBean.getCurrentUser(), "A1") || TextUtils.equals(userLevel, "0")) {
            this.userLL.setVisibility(View.VISIBLE);
            this.userSettingView.setVisibility(View.VISIBLE);
            this.commandWindowLL.setVisibility(View.VISIBLE);
            this.otherSettingsView.setVisibility(View.VISIBLE);
            this.timeSyncLL.setVisibility(View.VISIBLE);
            this.timeSyncView.setVisibility(View.VISIBLE);
        } else {
            // Non-admin users lose the time sync, user, command window and other-settings
            // companion rows; the alert, parameter and other-settings rows themselves stay
            // visible.
            this.timeSyncLL.setVisibility(View.GONE);
            this.timeSyncView.setVisibility(View.GONE);
            this.userLL.setVisibility(View.GONE);
            this.userSettingView.setVisibility(View.GONE);
            this.commandWindowLL.setVisibility(View.GONE);
            this.otherSettingsView.setVisibility(View.GONE);
        }
        // The key is the unit ID followed by "isSmartViewEnable", so unit "U7" reads
        // "U7isSmartViewEnable". A missing key defaults to "no" and hides the smart row. Any other
        // value leaves the row at its layout visibility, because it is never set to VISIBLE here.
        if (TextUtils.equals(this.sharedPreferences.getString(this.unitID + "isSmartViewEnable", "no"), "no")) {
            this.smartLL.setVisibility(View.GONE);
            this.smartView.setVisibility(View.GONE);
        }
    }

    //    -----------------------------------------------------------------------------------------------
//    Alert Setting Page
//    -----------------------------------------------------------------------------------------------
//    Event For Alert Setting Button
    public void alertSettingClk() {
        this.alertSettingLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentAction(AlertSetting.class);
            }
        });
    }

//    -----------------------------------------------------------------------------------------------
//    Parameter Setting Page
//    -----------------------------------------------------------------------------------------------
//    Event For Parameter Button
    public void parameterClk() {
        this.parameterLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentAction(Parameter.class);
            }
        });
    }

//    -----------------------------------------------------------------------------------------------
//    Smart Setting Page
//    -----------------------------------------------------------------------------------------------
//    Event For Smart Setting Button

    public void smartClk() {
        this.smartLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentAction(Smart.class);
            }
        });
    }

//    -----------------------------------------------------------------------------------------------
//    User Setting Page
//    -----------------------------------------------------------------------------------------------
//    Event For User Login Setting

    public void userClk() {
        this.userLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentAction(UserSetting.class);
            }
        });
    }

//    -----------------------------------------------------------------------------------------------
//    Others Setting Page
//    -----------------------------------------------------------------------------------------------
//    Event For Other Setting Layout

    public void otherSettingClk() {
        this.otherSettingLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentAction(OtherSetting.class);
            }
        });
    }

//    -----------------------------------------------------------------------------------------------
//    Command Window Page
//    -----------------------------------------------------------------------------------------------
//    Event For Command Window Layout

    private void commandWindowClk() {
        this.commandWindowLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentAction(CommandWindow.class);
            }
        });
    }

//    -----------------------------------------------------------------------------------------------
//    Intent For Each And Every Layout
//    -----------------------------------------------------------------------------------------------
//    Method For Running Intent Action

    public void intentAction(Class className) {
        // Builds an explicit intent for the given activity class; every row handler in this screen
        // routes through here.
        Intent intent = new Intent(this, className);
        this.startActivity(intent);
    }

//    -----------------------------------------------------------------------------------------------
//    Making Working Of Up Button
//    -----------------------------------------------------------------------------------------------

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate. Finishing the activity returns to
        // the previous screen, and the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
