/*
 * Runs a settings screen for one device unit. It fills its form from packet data cached in
 * JavaBean, lets the user change IVRS, light, CT coil, delay, location, SIM and recharge-reminder
 * settings, and asks for OK/Cancel before sending each change. Device commands go out as short
 * text strings through MQTTConnection.publishCmdMQTT. SIM details and recharge reminders go to the
 * server as GET URLs built on getIpAddress and sent with Volley. The eight titled sections act as
 * an accordion, so opening one collapses the others. Server replies pass through getResponse,
 * which writes the confirmed values back into JavaBean so cached device detail and expiry dates
 * match what was sent.
 */
package com.syrorel.mconproject.settings;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.syrorel.mconproject.GetPacketInfo;
import com.syrorel.mconproject.GettingData;
import com.syrorel.mconproject.JavaBean;
import com.syrorel.mconproject.MQTTConnection;
import com.syrorel.mconproject.MainPage;
import com.syrorel.mconproject.R;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the item-selected listener for both spinners itself, so onItemSelected tells them apart
 * by view id. It receives packet callbacks through GetPacketInfo, and only setPacket1Data and
 * setPacketLiveData do any work.
 */
public class OtherSetting extends AppCompatActivity implements AdapterView.OnItemSelectedListener, GetPacketInfo {

    /**
     * onTimeET and OffTimeET hold times as HH:mm in 24-hour mode, or with an " AM"/" PM" suffix
     * otherwise. Both lightTimeEtClick and sendLightOnOffBtnClick parse that shape.
     */
    EditText deviceLocationET, deviceNumberET, onTimeET, OffTimeET, networkET, powerOnDelayET, motorOnDelayET, rechargeDateET;
    /**
     * expiryDateET holds text of the form "Expire on dd/MM/yyyy", and the sending code reads back
     * its third space-separated word as the date.
     */
    EditText validityDaysET, expiryDateET;
    /**
     * Collapsible section bodies, each toggled by the TextView at the same position in the next
     * declaration.
     */
    ExpandableRelativeLayout ivrsExpand, deviceLocationExpandRL, deviceSimNumExpandRL, lightSettingExpandR, ctCoilSettingExpandR, powerOnDelayExpand, motorOnDelayExpand, rechargeRemainderExpand;
    TextView ivrsTv, deviceLocationTV, deviceSimNumTV, lightSettingTV, ctCoilSettingTV, powerOnDelayTv, motorOnDelayTv, rechargeRemainderTV;
    Button ivrsSendBtn, sendDeviceLocationBtn, sendDeviceNumberBtn, sendLightOnOffBtn, sendCtCoilBtn, powerOnDelaySndBtn, motorOnDelaySendBtn, rechargeRemainderBtn;
    /**
     * Order matters: setPacket1Data uses the language number from the packet directly as a
     * position in this array.
     */
    String[] languageArray = {"English", "Tamil", "Hindi", "Kannadam", "Malayalam", "Telugu", "Marathi", "Gujarathi", "Punjabi",};
    RadioButton gprsRadionBtn, smsRadioBtn;
    RadioGroup radioGroup;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * languageCmd and selectedCoil are set only by onItemSelected. getDeviceNum and
     * selectedNetwork are kept from the SIM send click so getResponse can store them once the
     * server confirms. rechargeType, changed by the radio group, decides whether the GPRS or the
     * SMS fields of the reminder URL are filled.
     */
    String languageCmd, getDeviceNum, selectedNetwork, selectedCoil, is24hoursEnable, rechargeType = "GPRS";
    Switch ivrsSW, lightControlSW;
    /**
     * Spinner labels; index 0 is a placeholder that sendCtCoilBtnClick refuses, and the other
     * labels start with the amp value that becomes the command.
     */
    String[] ctCoilType;
    Spinner languageSpinner, ctCoilSp;
    LinearLayout ivrsLL;
    /**
     * Shared by sendUrlAlert, which shows it, and makeServiceCall, whose callbacks dismiss it.
     */
    private ProgressDialog progressDialog;
    /**
     * getIpAddress is a URL prefix that the query text, for example "sim_update&...", is appended
     * to; unitId goes out as serial_no.
     */
    private String getIpAddress, unitId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_setting);
        swipeRefreshLayout = findViewById(R.id.otherSettingRefreshID);
        ivrsTv = findViewById(R.id.ivrsTVID);
        deviceLocationTV = findViewById(R.id.deviceLocationOSTVID);
        deviceSimNumTV = findViewById(R.id.deviceSimNumOSTVID);
        lightSettingTV = findViewById(R.id.lightSettingOSTVID);
        ctCoilSettingTV = findViewById(R.id.ctCoilSettingOSTVID);
        powerOnDelayTv = findViewById(R.id.powerOnDelayOSTVID);
        motorOnDelayTv = findViewById(R.id.motorOnDelayOSTVID);
        rechargeRemainderTV = findViewById(R.id.rechargeRemainderOSTVID);

        ivrsExpand = findViewById(R.id.ivrsExpandID);
        deviceLocationExpandRL = findViewById(R.id.deviceLocationExpandRLID);
        deviceSimNumExpandRL = findViewById(R.id.deviceSimNumExpandRLID);
        lightSettingExpandR = findViewById(R.id.lightSettingExpandRLID);
        ctCoilSettingExpandR = findViewById(R.id.ctCoilExpandRLID);
        powerOnDelayExpand = findViewById(R.id.powerOnDelayExpandRLID);
        motorOnDelayExpand = findViewById(R.id.motorOnDelayExpandRLID);
        rechargeRemainderExpand = findViewById(R.id.rechargeRemainderExpandRLID);

        deviceLocationET = findViewById(R.id.deviceLocationOSETID);
        deviceNumberET = findViewById(R.id.deviceNumberOSETID);
        onTimeET = findViewById(R.id.lightOnTimeOSETID);
        OffTimeET = findViewById(R.id.lightOffTimeOSETID);
        networkET = findViewById(R.id.networkOSETID);
        powerOnDelayET = findViewById(R.id.powerOnDelayOSETID);
        motorOnDelayET = findViewById(R.id.motorOnDelayOSETID);
        rechargeDateET = findViewById(R.id.rechargeDateOSETID);
        validityDaysET = findViewById(R.id.rechargeValidityOSETID);
        expiryDateET = findViewById(R.id.expireDateOSETID);

        languageSpinner = findViewById(R.id.languageSpinnerId);
        ctCoilSp = findViewById(R.id.ctCoilOSETID);
        gprsRadionBtn = findViewById(R.id.gprsID);
        smsRadioBtn = findViewById(R.id.othersID);
        radioGroup = findViewById(R.id.rechargeRadioGroupID);

        ivrsSendBtn = findViewById(R.id.ivrssendBtnID);
        sendDeviceLocationBtn = findViewById(R.id.sendDeviceLocationOSBtnID);
        sendDeviceNumberBtn = findViewById(R.id.sendDeviceNumberOSBtnID);
        sendLightOnOffBtn = findViewById(R.id.sendLightOnOffTimeBtnID);
        sendCtCoilBtn = findViewById(R.id.sendCtCoilOSBtnID);
        powerOnDelaySndBtn = findViewById(R.id.powerOnDelayOSBtnID);
        motorOnDelaySendBtn = findViewById(R.id.motorOnDelayOSBtnID);
        rechargeRemainderBtn = findViewById(R.id.sendRechargeRemainderBtnID);

        ivrsSW = findViewById(R.id.ivrsSWID);
        lightControlSW = findViewById(R.id.lightControlOSSWID);

        // Only these five sections are collapsed explicitly here; the delay and recharge sections
        // are left in whatever state the layout gives them.
        ivrsExpand.collapse();
        deviceLocationExpandRL.collapse();
        deviceSimNumExpandRL.collapse();
        lightSettingExpandR.collapse();
        ctCoilSettingExpandR.collapse();

        ivrsLL = findViewById(R.id.ivrsLLID);
        progressDialog = new ProgressDialog(this);

        String unitType = JavaBean.getUnitType();
        // For "PGSM" units the IVRS and light headers are hidden, so those sections cannot be
        // opened.
        if (TextUtils.equals(unitType, "PGSM")) {
            ivrsTv.setVisibility(View.GONE);
            lightSettingTV.setVisibility(View.GONE);
        }
        SharedPreferences sharedPreferences = getSharedPreferences("LoginFile", MODE_PRIVATE);
        // Read once here. Any stored value other than "enable" puts every time field in this
        // screen into 12-hour AM/PM handling.
        is24hoursEnable = sharedPreferences.getString("24Hours", "enable");
        // Needs networkET and deviceNumberET, which are looked up above.
        setDeviceDetails();

        getSupportActionBar().setHomeButtonEnabled(true);
        // Shows the SIM section and an alert when MainPage passed "noSimNum".
        intentFromMainPage();

        ivrsTvClk();
        deviceLocationTvClick();
        deviceSimNumTvClick();
        lightSettingTvClick();
        ctCoilSettingTvClick();
        powerOnDelayTvClk();
        motorOnDelayTvClk();
        rechargeRemainderTVClk();
        sendDeviceLocationBtnClick();
        networkTypeSpinner();
        languageSpinnerList();

        // Called after both spinners get their adapters from the two calls above.
        setSpinnerHeight(ctCoilSp);
        setSpinnerHeight(languageSpinner);

        ivrsSWClk();
        lightControlSwClick();
        lightTimeEtClick(onTimeET);
        lightTimeEtClick(OffTimeET);
        powerOnDelayETClk();
        motorOnDelayETClk();
        rechargeDateETClk();
        validityDateETClk();
        sendLightOnOffBtnClick();
        sendCtCoilBtnClick();
        sendDeviceNumberBtnClick();
        ivrsSendBtnClk();
        powerOnDelaySndBtnClk();
        motorOnDelaySndBtnClk();
        rechargeRemainderBtnClk();
        radioGroupClk();

        String fieldName = JavaBean.getFieldName();
        setTitle("Other Settings");
        // getIpAddress and unitId are assigned before any click can fire, so the URL builders
        // always see them set.
        getIpAddress = JavaBean.getIpAddress(this);
        unitId = JavaBean.getUnitID();
        deviceLocationET.setHint(fieldName);

        GettingData.swipeToRefresh(swipeRefreshLayout, this);
        // Runs after both spinner adapters exist, because it selects spinner positions by index,
        // and after is24hoursEnable is read, because it formats the light times with it.
        setPacket1Data();
        radioBtnClick();
        // Sets the expiry and validity hints for whichever radio button is checked when the screen
        // opens.
        setRechargeExpiryDate();
        getRechargeRemainder();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Picks the GPRS or SMS expiry date from JavaBean by the checked radio button. It shows
     * "Expired on <date>" or "No remainder" as the expiry hint, and puts the leading part of the
     * day difference from today into the validity hint.
     */
    private void setRechargeExpiryDate() {

        String exp, format;
        String smsExpDate;

        if (gprsRadionBtn.isChecked()) {
            smsExpDate = JavaBean.getGprsExpDate();
        } else {
            smsExpDate = JavaBean.getSmsExpDate();
        }
        // The string "null" is the marker for a missing date here, not a Java null.
        if (!TextUtils.equals(smsExpDate, "null")) {
            exp = "Expired on " + smsExpDate;
        } else {
            exp = "No remainder";
        }

        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        // The hints are only touched when a date value exists. A value that fails to parse as
        // yyyy-MM-dd, such as "null", still sets the expiry hint but leaves the validity hint
        // unchanged.
        if (smsExpDate != null) {
            try {
                // The expiry date comes first and today second. Today goes through format then
                // parse so it has no time-of-day part, which keeps the difference in whole days.
                format = GettingData.dateTimeDifference(fmt.parse(smsExpDate), fmt.parse(fmt.format(new Date())));
                // Keeps only the text before the first "-" of the difference string returned by
                // GettingData.dateTimeDifference.
                validityDaysET.setHint(format.split("-")[0]);

            } catch (ParseException e) {
                e.printStackTrace();
            }
            expiryDateET.setHint(exp);
        }
    }

    /**
     * Clicking a radio button refreshes the hints for that pack type. Each listener builds the
     * same expiry message that setRechargeExpiryDate builds and sets it again afterwards.
     */
    private void radioBtnClick() {

        gprsRadionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String exp;
                String gprsExpDate = JavaBean.getGprsExpDate();
                if (!TextUtils.equals(gprsExpDate, "null")) {
                    exp = "Expired on " + gprsExpDate;
                } else {
                    exp = "No remainder";
                }
                setRechargeExpiryDate();
                expiryDateET.setHint(exp);
            }
        });

        smsRadioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String exp;
                String smsExpDate = JavaBean.getSmsExpDate();
                if (!TextUtils.equals(smsExpDate, "null")) {
                    exp = "Expired on " + smsExpDate;
                } else {
                    exp = "No remainder";
                }
                setRechargeExpiryDate();
                expiryDateET.setHint(exp);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the screen, not just on creation.
        GettingData.checkMqttConnectionOnStart(this);
    }

    /**
     * Opens the SIM section when MainPage signals that the unit has no SIM details yet.
     */
    private void intentFromMainPage() {
        String simNum = getIntent().getStringExtra("simNum");
        try {
            // getStringExtra returns null when the extra is absent. The resulting
            // NullPointerException is caught below, so normal openings do nothing.
            if (simNum.equals("noSimNum")) {
                deviceSimNumExpandRL.expand();
                // The section is expanded right away and again 800 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        deviceSimNumExpandRL.expand();
                    }
                }, 800);
                GettingData.showSimpleAlert(OtherSetting.this, null, "Please enter device SIM details.");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The title click toggles its own section. When it opens one, it collapses all seven others so
     * at most one section stays open, and the other title handlers follow the same pattern.
     */
    private void deviceLocationTvClick() {

        deviceLocationTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the location and SIM title handlers hide the keyboard before toggling.
                GettingData.hideKeyboardActivity(OtherSetting.this);
                if (deviceLocationExpandRL.isExpanded()) {
                    deviceLocationExpandRL.collapse();
                } else {
                    deviceLocationExpandRL.expand();
                    deviceSimNumExpandRL.collapse();
                    lightSettingExpandR.collapse();
                    ctCoilSettingExpandR.collapse();
                    ivrsExpand.collapse();
                    rechargeRemainderExpand.collapse();
                    powerOnDelayExpand.collapse();
                    motorOnDelayExpand.collapse();
                }
            }
        });
    }

    private void deviceSimNumTvClick() {

        deviceSimNumTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GettingData.hideKeyboardActivity(OtherSetting.this);
                if (deviceSimNumExpandRL.isExpanded()) {
                    deviceSimNumExpandRL.collapse();
                } else {
                    deviceSimNumExpandRL.expand();
                    deviceLocationExpandRL.collapse();
                    lightSettingExpandR.collapse();
                    ctCoilSettingExpandR.collapse();
                    ivrsExpand.collapse();
                    rechargeRemainderExpand.collapse();
                    powerOnDelayExpand.collapse();
                    motorOnDelayExpand.collapse();
                }
            }
        });
    }

    private void lightSettingTvClick() {

        lightSettingTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lightSettingExpandR.isExpanded()) {
                    lightSettingExpandR.collapse();
                } else {
                    lightSettingExpandR.expand();
                    deviceLocationExpandRL.collapse();
                    deviceSimNumExpandRL.collapse();
                    ctCoilSettingExpandR.collapse();
                    ivrsExpand.collapse();
                    rechargeRemainderExpand.collapse();
                    powerOnDelayExpand.collapse();
                    motorOnDelayExpand.collapse();
                }
            }
        });
    }

    private void ctCoilSettingTvClick() {

        ctCoilSettingTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ctCoilSettingExpandR.isExpanded()) {
                    ctCoilSettingExpandR.collapse();
                } else {
                    ctCoilSettingExpandR.expand();
                    deviceLocationExpandRL.collapse();
                    deviceSimNumExpandRL.collapse();
                    lightSettingExpandR.collapse();
                    ivrsExpand.collapse();
                    rechargeRemainderExpand.collapse();
                    powerOnDelayExpand.collapse();
                    motorOnDelayExpand.collapse();
                }
            }
        });
    }

    private void ivrsTvClk() {
        ivrsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!ivrsExpand.isExpanded()) {
                    ivrsExpand.expand();
                    deviceLocationExpandRL.collapse();
                    deviceSimNumExpandRL.collapse();
                    lightSettingExpandR.collapse();
                    ctCoilSettingExpandR.collapse();
                    rechargeRemainderExpand.collapse();
                    powerOnDelayExpand.collapse();
                    motorOnDelayExpand.collapse();
                } else {
                    ivrsExpand.collapse();
                }
            }
        });
    }

    private void powerOnDelayTvClk() {

        powerOnDelayTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!powerOnDelayExpand.isExpanded()) {
                    powerOnDelayExpand.expand();
                    ivrsExpand.collapse();
                    deviceLocationExpandRL.collapse();
                    deviceSimNumExpandRL.collapse();
                    lightSettingExpandR.collapse();
                    ctCoilSettingExpandR.collapse();
                    motorOnDelayExpand.collapse();
                    rechargeRemainderExpand.collapse();
                } else {
                    powerOnDelayExpand.collapse();
                }
            }
        });
    }

    private void motorOnDelayTvClk() {

        motorOnDelayTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!motorOnDelayExpand.isExpanded()) {
                    motorOnDelayExpand.expand();
                    powerOnDelayExpand.collapse();
                    ivrsExpand.collapse();
                    deviceLocationExpandRL.collapse();
                    deviceSimNumExpandRL.collapse();
                    lightSettingExpandR.collapse();
                    ctCoilSettingExpandR.collapse();
                    rechargeRemainderExpand.collapse();
                } else {
                    motorOnDelayExpand.collapse();
                }
            }
        });
    }

    private void rechargeRemainderTVClk() {
        rechargeRemainderTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!rechargeRemainderExpand.isExpanded()) {
                    rechargeRemainderExpand.expand();
                    deviceLocationExpandRL.collapse();
                    motorOnDelayExpand.collapse();
                    powerOnDelayExpand.collapse();
                    ivrsExpand.collapse();
                    deviceSimNumExpandRL.collapse();
                    lightSettingExpandR.collapse();
                    ctCoilSettingExpandR.collapse();
                } else {
                    rechargeRemainderExpand.collapse();
                }
            }
        });
    }

    /**
     * Keeps rechargeType in step with the radio group. Any id other than the two buttons leaves it
     * unchanged.
     */
    private void radioGroupClk() {

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                if (i == R.id.gprsID) {
                    rechargeType = "GPRS";
                } else if (i == R.id.othersID) {
                    rechargeType = "SMS";
                }
            }
        });
    }

    /**
     * Sends the location as "LOC <text>#". For example, "North field" becomes "LOC North field#".
     * Empty text only shows a toast.
     */
    private void sendDeviceLocationBtnClick() {

        sendDeviceLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String getLocation = deviceLocationET.getText().toString();
                if (!getLocation.isEmpty()) {
                    String locationCmd = "LOC " + getLocation + "#";
                    otherSettingAlert("Do you want to set location?", null, locationCmd);
                } else {
                    toastMsg("Enter Location");
                }
            }
        });
    }

    /**
     * Sends whatever languageCmd the language spinner last produced. No switch is passed, so
     * Cancel has nothing to revert.
     */
    private void ivrsSendBtnClk() {

        ivrsSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert("Do you want to set IVRS", languageCmd, null);
            }
        });
    }

    /**
     * Fills the CT coil spinner and registers this activity as its listener. The spinner and
     * method names refer to coils, not networks.
     */
    private void networkTypeSpinner() {

        ctCoilType = new String[]{"--Select--", "30 Amps CT", "50 Amps CT", "100 Amps CT",
                "150 Amps CT", "200 Amps CT", "250 Amps CT"};
        ctCoilSp.setOnItemSelectedListener(this);
        adapterSpinner(ctCoilSp, ctCoilType);
    }

    /**
     * Uses the platform's simple spinner layouts for both the closed view and the dropdown.
     */
    private void adapterSpinner(Spinner spinner, String[] spinnerList) {

        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, spinnerList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * The closed view uses the support library's dropdown item layout, while the dropdown uses the
     * platform one.
     */
    private void languageSpinnerList() {

        languageSpinner.setOnItemSelectedListener(this);
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item, languageArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(adapter);
    }

    /**
     * Builds the sim_update URL and asks before sending. Both fields must be non-empty.
     */
    private void sendDeviceNumberBtnClick() {

        sendDeviceNumberBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getDeviceNum = deviceNumberET.getText().toString();
                selectedNetwork = networkET.getText().toString();
                if (!getDeviceNum.isEmpty() && !selectedNetwork.isEmpty()) {
                    // Network and number are joined as "NET-12345", the same "network-number" form
                    // that setDeviceDetails splits and getResponse stores.
                    String sim_no = selectedNetwork + "-" + getDeviceNum;
                    // Uri.encode protects spaces and reserved characters in the user's text. "-"
                    // is unreserved, so "NET-12345" is sent unchanged.
                    String url = getIpAddress + "sim_update&sim_no=" + Uri.encode(sim_no) + "&serial_no=" + unitId;
                    print(url);
                    sendUrlAlert("Do you want to add Device SIM Detail?", url);
                } else {
                    toastMsg("Enter Number & network");
                }
            }
        });
    }

    /**
     * Splits the cached device detail back into the two SIM fields. "NET-12345" gives network
     * "NET" and number "12345". Without a "-", both fields stay empty.
     */
    private void setDeviceDetails() {

        String deviceDetail = JavaBean.getDeviceDetail();
        if (!TextUtils.equals(deviceDetail, "null")) {
            if (deviceDetail.contains("-")) {
                networkET.setText(deviceDetail.split("-")[0]);
                // split("-")[1] takes only the text between the first and second dash, so a number
                // containing "-" would be cut short here.
                deviceNumberET.setText(deviceDetail.split("-")[1]);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Both spinners report through this single callback, and the view id decides which one
        // changed.
        switch (adapterView.getId()) {
            case R.id.ctCoilOSETID:
                selectedCoil = ctCoilType[i];
                break;
            case R.id.languageSpinnerId:

                String language = adapterView.getItemAtPosition(i).toString();
                // "Marathi" and "Malayalam" both start with "Ma", so Marathi gets its own code
                // "LANMR" while Malayalam keeps "LANMA".
                if (language.contains("Marathi")) {
                    languageCmd = "LANMR";
                } else {
                    // Every other language uses its first two letters in upper case. "Tamil" gives
                    // "LANTA" and "Kannadam" gives "LANKA".
                    String twoChar = language.substring(0, 2);
                    languageCmd = "LAN" + twoChar.toUpperCase();
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    private void ivrsSWClk() {

        ivrsSW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // By the time the click listener runs, the switch has already toggled, so
                // isChecked is the state the user asked for. The setChecked calls keep that state
                // while the dialog decides, and Cancel in alert flips it back.
                if (!ivrsSW.isChecked()) {

                    ivrsSW.setChecked(false);
                    // Sends "DIVRS" to disable and "EIVRS" to enable.
                    alert("Do you want to Disable IVRS", "DIVRS", ivrsSW);
                } else {
                    ivrsSW.setChecked(true);
                    alert("Do you want to Enable IVRS", "EIVRS", ivrsSW);
                }
            }
        });
    }

    private void lightControlSwClick() {
        lightControlSW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same pattern as the IVRS switch, sending "DL" or "EL" through otherSettingAlert,
                // whose Cancel also flips the switch back.
                if (!lightControlSW.isChecked()) {
                    lightControlSW.setChecked(false);
                    otherSettingAlert("Do you want to Disable Light?", lightControlSW, "DL");
                } else {
                    lightControlSW.setChecked(true);
                    otherSettingAlert("Do you want to Enable Light?", lightControlSW, "EL");
                }
            }
        });
    }

    /**
     * Runs once during onCreate rather than on click. It pre-fills today's date as dd/MM/yyyy and
     * hands the field to GettingData.datePicker.
     */
    private void rechargeDateETClk() {

        // Only an empty field is pre-filled, so restored text is kept.
        if (rechargeDateET.getText().toString().isEmpty()) {
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("dd/MM/yyyy");
            String currentDate = sdf.format(new Date());
            rechargeDateET.setText(currentDate);
        }
        GettingData.datePicker(this, rechargeDateET);
    }

    private void validityDateETClk() {
        validityDaysET.addTextChangedListener(mTextEditorWatcher);
    }

    /**
     * Recomputes the expiry text whenever the validity-days text changes, using the recharge date
     * currently in rechargeDateET.
     */
    TextWatcher mTextEditorWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void afterTextChanged(Editable s) {

            String getDate = rechargeDateET.getText().toString();
            String getValidityDays = validityDaysET.getText().toString();

            // Nothing is computed until both fields hold text. Integer.parseInt throws on text
            // that is not a whole number.
            if (!getDate.isEmpty() && !getValidityDays.isEmpty()) {
                Calendar cal = Calendar.getInstance();
                // GettingData.sdf turns the dd/MM/yyyy recharge date into a Date.
                cal.setTime(GettingData.sdf(getDate));
                // Adding days through Calendar rolls over months and years. A validity of 30 gives
                // the date 30 days after the recharge date.
                cal.add(Calendar.DAY_OF_MONTH, Integer.parseInt(getValidityDays));
                // The "Expire on " prefix makes the date the third space-separated word, which
                // rechargeRemainderBtnClk and getResponse read with split(" ")[2].
                String expireDate = "Expire on " + covertDateFormat(cal.getTime());
                expiryDateET.setText(expireDate);
            }
        }
    };

    /**
     * Formats a Date as dd/MM/yyyy and returns null if formatting throws.
     */
    private String covertDateFormat(Date dateToFormat) {

        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        String dateToString = null;
        try {
            dateToString = formatter.format(dateToFormat);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dateToString;
    }

    /**
     * Converts dd/MM/yyyy to yyyy-MM-dd for the server and returns null when the input does not
     * parse.
     */
    private String dateFormat(String date) {

        DateFormat formatterDefault = new SimpleDateFormat("dd/MM/yyyy");
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String formatteddate = null;
        try {
            formatteddate = formatter.format(formatterDefault.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatteddate;
    }

    /**
     * Opens a time picker preset to the field's current time, or 00:00 when the field is empty.
     * The last argument tells the picker whether to use 24-hour mode.
     */
    private void lightTimeEtClick(EditText editText) {

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String getTime = editText.getText().toString();
                if (!getTime.isEmpty()) {

                    // In 24-hour mode "18:30" gives hours 18 and minutes 30. In 12-hour mode the
                    // minutes part is "30 PM", so it is split again on the space.
                    String[] splitTime = getTime.split(":");
                    int Hours = Integer.parseInt(splitTime[0]);
                    int Minutes;

                    if (is24hoursEnable.equals("enable")) {
                        Minutes = Integer.parseInt(splitTime[1]);
                        GettingData.timePicker(OtherSetting.this, editText, Hours, Minutes, true);
                    } else {
                        String[] split2 = splitTime[1].split(" ");
                        Minutes = Integer.parseInt(split2[0]);

                        // Converts 12-hour text to 24-hour hours. "07:15 PM" gives 19, "12:05 AM"
                        // gives 0, and "12:40 PM" stays 12.
                        if (Hours < 12) {
                            if (getTime.contains("PM")) {
                                Hours = Hours + 12;
                            }
                        } else if (getTime.contains("AM")) {
                            Hours = 0;
                        }
                        GettingData.timePicker(OtherSetting.this, editText, Hours, Minutes, false);
                    }
                } else {
                    if (is24hoursEnable.equals("enable")) {
                        GettingData.timePicker(OtherSetting.this, editText, 0, 0, true);
                    } else {
                        GettingData.timePicker(OtherSetting.this, editText, 0, 0, false);
                    }
                }
            }
        });
    }

    /**
     * Builds "EL <on> <off>" with hours and minutes separated by spaces. In 24-hour mode "18:30"
     * and "06:00" give "EL 18 30 06 00".
     */
    private void sendLightOnOffBtnClick() {

        sendLightOnOffBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String getOnTime = onTimeET.getText().toString();
                String getOffTime = OffTimeET.getText().toString();

                if (!getOnTime.isEmpty() && !getOffTime.isEmpty()) {
                    String lightTimeCMD;
                    if (is24hoursEnable.equals("enable")) {
                        // Colons are replaced inside each time, so the text must already be in
                        // HH:mm form.
                        lightTimeCMD = "EL " + getOnTime.replace(":", " ") + " " + getOffTime.replace(":", " ");
                    } else {
                        try {
                            // In 12-hour mode both times are converted to 24-hour text first. If
                            // conversion throws, the text already converted is still used, and the
                            // colon replacement below runs on the whole command.
                            getOnTime = GettingData.twelveTo24Hours(getOnTime);
                            getOffTime = GettingData.twelveTo24Hours(getOffTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        lightTimeCMD = "EL " + getOnTime + " " + getOffTime;
                        lightTimeCMD = lightTimeCMD.replace(":", " ");

                    }
                    otherSettingAlert("Do you want to set Light Settings?", null, lightTimeCMD);
                } else {
                    toastMsg("set on & off time");
                }
            }
        });
    }

    /**
     * Sends the leading number of the selected label with a "CT" prefix. "100 Amps CT" gives
     * "CT100". It relies on onItemSelected having set selectedCoil.
     */
    private void sendCtCoilBtnClick() {

        sendCtCoilBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (selectedCoil.contains("--Select--")) {
                    toastMsg("Select Coil Type");
                } else {
                    String[] getSelectedCT = selectedCoil.split(" ");
                    String ctValue = getSelectedCT[0];
                    String ctAmps = "CT" + ctValue;

                    otherSettingAlert("Do you want to set " + ctValue + " Amps CT?", null, ctAmps);
                }
            }
        });
    }

    /**
     * Shared confirm dialog for MQTT commands. OK publishes publishCmd, and Cancel flips the given
     * switch back to undo the click that opened the dialog. Callers without a switch pass null.
     */
    private void otherSettingAlert(String alertTitle, Switch aSwitch, String publishCmd) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(alertTitle);
        // Not cancelable, so the dialog can only be closed through OK or Cancel, which keeps the
        // switch revert from being skipped.
        builder.setCancelable(false);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                GettingData.hideKeyboardActivity(OtherSetting.this);
                MQTTConnection.publishCmdMQTT(publishCmd, OtherSetting.this, "no");
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                if (aSwitch != null) {
                    if (!aSwitch.isChecked()) {
                        aSwitch.setChecked(true);
                    } else {
                        aSwitch.setChecked(false);
                    }
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Confirm dialog for server calls. OK shows the progress dialog and then starts the GET, and
     * Cancel does nothing.
     */
    private void sendUrlAlert(String title, final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(title);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                GettingData.hideKeyboardActivity(OtherSetting.this);
                progressDialog();
                makeServiceCall(url);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Turns the picked delay "a:b" into "POD <a> <b>", passing each part through
     * GettingData.numberFormatTwo. Integer.parseInt throws if the field holds text that is not in
     * that form.
     */
    private void powerOnDelaySndBtnClk() {

        powerOnDelaySndBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String getTime = powerOnDelayET.getText().toString();
                if (!getTime.isEmpty()) {
                    String[] splitTime = getTime.split(":");
                    String timePosition = "POD " + GettingData.numberFormatTwo(Integer.parseInt(splitTime[0])) + " " + GettingData.numberFormatTwo(Integer.parseInt(splitTime[1]));
                    alert("Do you want  to set Power ON Delay for the motor", timePosition, null);
                } else
                    toastMsg("Please enter the field");
            }
        });
    }

    /**
     * Same as the power-on delay, but with the "MOD" prefix and the motor delay field.
     */
    private void motorOnDelaySndBtnClk() {

        motorOnDelaySendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String getTime = motorOnDelayET.getText().toString();
                if (!getTime.isEmpty()) {
                    String[] splitTime = getTime.split(":");
                    String timePosition = "MOD " + GettingData.numberFormatTwo(Integer.parseInt(splitTime[0])) + " " + GettingData.numberFormatTwo(Integer.parseInt(splitTime[1]));
                    alert("Do you want to set Motor ON Delay for the motor", timePosition, null);
                } else
                    toastMsg("Please enter the field");
            }
        });
    }

    /**
     * Builds the recharge reminder URL for the selected pack type and asks before sending. All
     * three fields must be non-empty.
     */
    private void rechargeRemainderBtnClk() {

        rechargeRemainderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String rechargeDate = rechargeDateET.getText().toString();
                String validityDays = validityDaysET.getText().toString();
                String expiryDate = expiryDateET.getText().toString();

                // The login number and current user come from JavaBean and go into login_mobile
                // and user.
                String mobileNum = JavaBean.getLoginNumber();
                String user = JavaBean.getCurrentUser();

                String gprsRemainderUrl, smsRemainderUrl, url;
                if (!rechargeDate.isEmpty() && !validityDays.isEmpty() && !expiryDate.isEmpty()) {
                    // The recharge date goes from dd/MM/yyyy to yyyy-MM-dd. The expiry text
                    // "Expire on dd/MM/yyyy" is reduced to its third word and converted the same
                    // way.
                    rechargeDate = dateFormat(rechargeDate);
                    expiryDate = expiryDate.split(" ")[2];
                    expiryDate = dateFormat(expiryDate);
                    // Only the chosen pack's recharge and expiry parameters get values, and the
                    // other pack's parameters are sent empty.
                    if (rechargeType.equals("GPRS")) {
                        gprsRemainderUrl = getIpAddress + "recharge&method=set_new&login_mobile=" + mobileNum + "&serial_no=" + unitId + "&gprs_recharge_date=" + rechargeDate + "&gprs_expiry_date=" + expiryDate + "&sms_recharge_date=&sms_expiry_date=&device=ad&user=" + user + "&product=MCON";
                        url = gprsRemainderUrl;
                    } else {
                        smsRemainderUrl = getIpAddress + "recharge&method=set_new&login_mobile=" + mobileNum + "&serial_no=" + unitId + "&gprs_recharge_date=&gprs_expiry_date=&sms_recharge_date=" + rechargeDate + "&sms_expiry_date=" + expiryDate + "&device=ad&user=" + user + "&product=MCON";
                        url = smsRemainderUrl;
                    }
                    sendUrlAlert("Do you want to set remainder", url);
                    print(url);
                } else {
                    Toast.makeText(OtherSetting.this, "Please enter validity days", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Tapping the field opens GettingData.numberPicker, which writes the picked value back into
     * powerOnDelayET under the tag "powerOnDelay".
     */
    private void powerOnDelayETClk() {

        powerOnDelayET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GettingData.numberPicker(OtherSetting.this, powerOnDelayET, 60, 0, 60, 0, "powerOnDelay");
            }
        });
    }

    /**
     * Same picker as the power-on delay, writing into motorOnDelayET under the tag "motorOnDelay".
     */
    private void motorOnDelayETClk() {

        motorOnDelayET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GettingData.numberPicker(OtherSetting.this, motorOnDelayET, 60, 0, 60, 0, "motorOnDelay");
            }
        });
    }

    /**
     * Sends a single GET with Volley. Success dismisses the progress dialog, shows "Sent!" and
     * passes the body to getResponse.
     */
    void makeServiceCall(String url) {

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                print(response);
                toastMsg("Sent!");
                getResponse(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Every error dismisses the progress dialog. Only timeout and no-connection
                // errors, matched by text in the error's string form, show a toast.
                progressDialog.dismiss();
                String getErrorMsg = error.toString();
                if (getErrorMsg.contains("Timeout")) {
                    toastMsg("Please try again..");
                } else if (getErrorMsg.contains("NoConnection")) {
                    toastMsg("No Internet Connection");
                }
            }
        });
        // Each call makes its own queue, and the listener below stops it once this request
        // finishes so its worker threads do not outlive the call.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(stringRequest);
    }

    /**
     * Parses the server's JSON reply and acts on its "action" text. Replies without "action", or
     * text that is not JSON, change nothing.
     */
    private void getResponse(String response) {
        print(response);

        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.has("action")) {
                String action = jsonObject.getString("action");

                if (action.equals("SIM Details Updated")) {
                    // Stores the SIM detail in the same "network-number" form that
                    // setDeviceDetails splits. It uses the values kept from the send click, not
                    // the current text fields.
                    JavaBean.setDeviceDetail(selectedNetwork + "-" + getDeviceNum);
                    deviceSimNumExpandRL.collapse();
                } else if (action.equals("Recharge Details Updated")) {
                    rechargeRemainderExpand.collapse();
                    String expiryDate = expiryDateET.getText().toString();
                    expiryDate = expiryDate.split(" ")[2];
                    expiryDate = dateFormat(expiryDate);
                    if (gprsRadionBtn.isChecked()) {
                        JavaBean.setGprsExpDate(expiryDate);
                    } else {
                        JavaBean.setSmsExpDate(expiryDate);
                    }
                    getRechargeRemainder();
                }
                GettingData.hideKeyboardActivity(this);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void print(String msg) {
        Log.d("OtherSetting", msg);
    }

    private void toastMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The first packet is a comma-separated string, and fixed positions hold each setting: 4
     * power-on delay, 8 light, 9 IVRS, 24 CT type, 39 motor-on delay. The refresh spinner is
     * stopped at the end, whether or not data was present.
     */
    @Override
    public void setPacket1Data() {
        String packetData = JavaBean.getFirstPackets();
        if (packetData != null && !packetData.equals("null")) {

            String[] split = packetData.split(",");

            // Field 9 is "state-languageIndex", where "1" means on, and the index selects a
            // position in languageArray.
            String ivrsSetting = split[9];
            String[] splitIVRS = ivrsSetting.split("-");
            setupSwitch(ivrsSW, splitIVRS[0]);
            languageSpinner.setSelection(Integer.parseInt(splitIVRS[1]));

            // Field 8 is "state-onTime-offTime", with the times in 24-hour form.
            String lightSetting = split[8];
            String[] splitLight = lightSetting.split("-");
            setupSwitch(lightControlSW, splitLight[0]);

            // Both delay fields are "a:b", and each part is passed through
            // GettingData.numberFormatTwo before being shown as "a:b" again.
            String getPowerOnDelay = split[4];
            String[] splitPowerDelay = getPowerOnDelay.split(":");
            String getFormatPowerDelay = GettingData.numberFormatTwo(Integer.parseInt(splitPowerDelay[0])) + ":" + GettingData.numberFormatTwo(Integer.parseInt(splitPowerDelay[1]));
            powerOnDelayET.setText(getFormatPowerDelay);

            String getMotorOnDelay = split[39];
            String[] splitMotorDelay = getMotorOnDelay.split(":");
            String getFormatMotorDelay = GettingData.numberFormatTwo(Integer.parseInt(splitMotorDelay[0])) + ":" + GettingData.numberFormatTwo(Integer.parseInt(splitMotorDelay[1]));
            motorOnDelayET.setText(getFormatMotorDelay);
            if (is24hoursEnable.equals("enable")) {
                onTimeET.setText(splitLight[1]);
                OffTimeET.setText(splitLight[2]);
            } else {
                // In 12-hour mode the stored 24-hour times are converted for display, so
                // lightTimeEtClick and sendLightOnOffBtnClick see AM/PM text.
                String getFormat12Hours = GettingData.twentyFourTo12Hours(splitLight[1]);
                String getFormat12Hours2 = GettingData.twentyFourTo12Hours(splitLight[2]);
                onTimeET.setText(getFormat12Hours);
                OffTimeET.setText(getFormat12Hours2);
            }

            String getCTType = split[24];
            // Maps the device's CT code to a spinner position: 0 gives "30 Amps CT", 1 gives 100,
            // 2 gives 150, 3 gives 200, 4 gives 250 and 5 gives 50. Any other code selects the
            // "--Select--" placeholder.
            int ctType = Integer.parseInt(getCTType) + 1;

            switch (ctType) {
                case 1:
                    ctCoilSp.setSelection(1);
                    break;
                case 2:
                    ctCoilSp.setSelection(3);
                    break;
                case 3:
                    ctCoilSp.setSelection(4);
                    break;
                case 4:
                    ctCoilSp.setSelection(5);
                    break;
                case 5:
                    ctCoilSp.setSelection(6);
                    break;
                case 6:
                    ctCoilSp.setSelection(2);
                    break;
                default:
                    ctCoilSp.setSelection(0);
                    break;
            }
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Other packet callbacks from GetPacketInfo are left empty, so those packets change nothing on
     * this screen.
     */
    @Override
    public void setPacket2Data() {

    }

    @Override
    public void setPacket4Data() {

    }

    /**
     * Only the exact string "1" turns the switch on.
     */
    void setupSwitch(Switch sw, String value) {
        if (value.equals("1")) {
            sw.setChecked(true);
        } else {
            sw.setChecked(false);
        }
    }

    /**
     * Shows field 4 of the live packet as the location hint.
     */
    @Override
    public void setPacketLiveData() {
        String packetData = JavaBean.getLivePacket();
        if (packetData != null && !TextUtils.equals(packetData, "null")) {
            String[] split = packetData.split(",");
            deviceLocationET.setHint(split[4]);
        }
    }

    /**
     * Reads the same preference and default as onCreate, returning true for "enable".
     */
    private boolean is24HoursFormatEnable() {
        SharedPreferences sharedPreferences = getSharedPreferences("LoginFile", MODE_PRIVATE);
        String timeFormat = sharedPreferences.getString("24Hours", "enable");
        return timeFormat.equals("enable");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home icon returns to MainPage with the "homeIconClicked" extra. CLEAR_TOP drops any
        // activities above it, and this screen is finished.
        if (item.getItemId() == R.id.homeIconID) {
            Intent intent = new Intent(this, MainPage.class);
            intent.putExtra("unitResponse", "homeIconClicked");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    // Limits the dropdown height by reaching into the spinner's private popup
    private void setSpinnerHeight(Spinner spinner) {

        Field popup = null;
        try {
            // Reads the private "mPopup" field by reflection. Missing fields, access errors or a
            // popup that is not a ListPopupWindow are caught and logged, and the spinner then
            // keeps its default height.
            popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(spinner);
            // The height is 500 pixels, not density-independent units.
            popupWindow.setHeight(500);
        } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirm dialog used for IVRS and delay commands. OK publishes enableStr over MQTT, and
     * Cancel flips the given switch back when one is passed.
     */
    private void alert(String strMsg, final String enableStr, final Switch switc) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(strMsg);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                MQTTConnection.publishCmdMQTT(enableStr, OtherSetting.this, "no");
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                if (switc != null) {
                    if (switc.isChecked()) {
                        switc.setChecked(false);
                    } else {
                        switc.setChecked(true);
                    }
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void progressDialog() {
        // Not cancelable, so only the response or error callback in makeServiceCall closes it.
        progressDialog.setMessage("Please wait..");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /** Keeps the open unit's GPRS and SMS pack expiry dates for View Status' General tab. */
    public static void getRechargeRemainder() {
        // Builds "GPRS <date>" and "SMS <date>" on two lines from the cached dates. A missing date
        // appears as whatever text JavaBean returns, and a Java null becomes "null" through
        // concatenation.
        JavaBean.setRechargeRemainder("GPRS " + JavaBean.getGprsExpDate() + "\nSMS " + JavaBean.getSmsExpDate());
    }
}
