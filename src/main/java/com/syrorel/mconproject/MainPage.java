/*
 * Shows the state of one remote unit, named by JavaBean's unit ID, and lets the user switch its
 * motor. Comma-separated packets come as JSON, from the "unitResponse" extra or a dash URL
 * response, which splitPackets unpacks, or one at a time over MQTT through packetResponse. Each
 * packet is stored in a JavaBean slot and drawn by livePacketDetails, packet1Details,
 * secondPacketDetails, packet4Details or packet6Details. onStart redraws every slot in a fixed
 * order, because packet6Details reads electricityStatus and dispPhaseFailTxt, which
 * livePacketDetails sets. Motor commands go out over MQTT, or by SMS when offline, and a blink
 * timer runs until the command status is confirmed.
 */
package com.syrorel.mconproject;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.syrorel.mconproject.logReport.FlowLog;
import com.syrorel.mconproject.logReport.MotorLog;
import com.syrorel.mconproject.logReport.PowerFactorAndTempLog;
import com.syrorel.mconproject.logReport.VoltageAmpsLog;
import com.syrorel.mconproject.settings.MainSetting;
import com.syrorel.mconproject.settings.OtherSetting;
import com.syrorel.mconproject.viewStatus.ViewStatus;

import devlight.io.library.ArcProgressStackView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;
import java.util.Set;

import me.itangqi.waveloadingview.WaveLoadingView;

import org.json.JSONException;
import org.json.JSONObject;

import static com.syrorel.mconproject.GettingData.normalToast;
import static com.syrorel.mconproject.GettingData.showSimpleAlert;
import static com.syrorel.mconproject.GettingData.toastMsg;
import static com.syrorel.mconproject.MQTTConnection.mqttConnect;
import static com.syrorel.mconproject.MQTTConnection.mqttDisconnect;
import static com.syrorel.mconproject.MQTTConnection.mqttUnSubscribe;
import static com.syrorel.mconproject.MQTTConnection.publishCmdMQTT;

public class MainPage extends AppCompatActivity implements MainPageInterface {

    /**
     * normalFont is applied by setNormalFont when the "Phase Fail" label replaces an amps reading.
     * digitalFont is loaded from the app assets in onCreate and applied by setDigitalFont.
     */
    Typeface normalFont, digitalFont;
    /**
     * electricityStatus, phaseStatus and motorStatus are live-packet fields 5, 6 and 7; "0" in
     * field 5 means no power. ohtPercent and sumpPercent are live fields 22 and 23, forced to "0"
     * when both contain "-". isSumpEnable is second-packet field 6. is24hoursEnable is the
     * "24Hours" preference, "enable" by default.
     */
    private String getIpAddress, electricityStatus, phaseStatus, motorStatus, is24hoursEnable, isSumpEnable, ohtPercent, sumpPercent;
    /**
     * dryRunResumeTime is live field 29 in "flag-time" form, and motorOnDelayTime is live field
     * 32. showOnOffDialog compares it with "0:0". voltageEDPtoN is the per-unit
     * "voltageIndication" preference, either "enablePtoN" or "enablePtoP".
     */
    String dryRunResumeTime, motorOnDelayTime, voltageEDPtoN;
    private TextView kWhTV, pfTV, redAmpsTV, redVoltageTV, yellowVoltageTV, yellowAmpsTV, blueVoltageTv, blueAmpsTV;
    private TextView date, onTimeStatusTv, offTimeStatusTv, electricityStatusTimeTv, motorOnTimeTV, electricityTimeTV;
    private TextView onOffStatusTv, lastControlTv, lastMotorRunTimeTv, powerAvailableTV, wattsText, wattsTV, motorRunTimeTV, temperatureTV, tempText, powerFactorTV;
    /**
     * dispPhaseFailTxt holds "R", "Y" or "B" while the live packet reports a phase failure,
     * otherwise "No".
     */
    String phaseFailTxt = "Phase Fail", dispPhaseFailTxt = "No", motorONTxt = "ON", motorOffTxt = "OFF", motorNotOffTxt = "Not OFF", motorNotONTxt = "Not ON", motorOnOffTimer = "";
    private View electricityVW, motorVW, redPhaseVW, yellowPhaseVW, bluePhaseVW;
    private LinearLayout graphDataLL, smartViewLL, motorLL, ohtSumpLL, redPhaseLL, yellowPhaseLL, bluePhaseLL, voltageLinearLayout, presfield;
    /**
     * Set to 1 only when the settings menu item is chosen and never reset here, so after that
     * every onStart fetches the dash URL again to refresh the SMS and GPRS expiry dates.
     */
    Integer settingsOpened = 0;
    /**
     * Summed three- plus two-phase totals in "HH:MM" form. They are written only by
     * setAndLoadGraph and shown by setSmartView, so they stay null until a sixth packet has been
     * graphed.
     */
    private String twoThreePhPowerTime, twoThreePhMotorTime;
    String unitID;
    private TextView motorOnNormal, motorOnFlow, motorOff;
    private RadioButton threePhaseRBtn, twoPhaseRBtn, bothRBtn;
    private RadioGroup radioGroup;
    private Dialog onOffDialog, capacityDialog;
    /**
     * Instance used for setupMqttConnection and mqttIsConnected. Connecting, publishing and
     * disconnecting go through the static MQTTConnection imports.
     */
    private MQTTConnection mqttConnection;
    private EditText flowCapacityET;
    /**
     * The single blink timer started by countTimer. It is cancelled in onPause, when a new command
     * starts a fresh one, and when randomNumStatus sees a final status.
     */
    private CountDownTimer timer;
    private ImageView motorImg, bulbOnImg, onImg, offImg;
    private SharedPreferences sharedPreferences;
    private TextView lastSyncTV;
    String deviceID;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RequestQueue requestQueue;
    private Menu menu;
    private ArcProgressStackView arcProgressStackView;
    /**
     * loadGraph lets packet6Details redraw the arc graph once. setAndLoadGraph clears it, and a
     * new sixth packet, a first packet with a solar field or a radio click sets it again.
     * isRefreshCmdSent stops a second "?" refresh command for 10 seconds. communicationStatus
     * records the last isUnitCommunication result for showOnOffDialog.
     */
    private boolean loadGraph = true, isRefreshCmdSent, communicationStatus;
    /**
     * Shared blink phase: each tick of countTimer flips it between 0 and 1 and picks the on or off
     * motor image.
     */
    static int count;
    private WaveLoadingView ohtSumpWaveLoad, sumpWaveLoad;
    private LinearLayout ohtrflayout, sumprflayout;
    private LinearLayout wliDisplayLLID1, wliDisplayLLID2;
    private TextView wliLevelTVID1, wliLevelTVID2, ohtrfvalue, sumprfvalue;
    private ImageView ohtrfimg, sumprfimg;
    /**
     * Set by secondPacketDetails from second-packet fields 3, 4, 7, 9 and 10. ohth and sumph are
     * the divisors that meter() and feet() use to turn a level into a percent, and the heights
     * sent to Lconlog. All stay null while the second packet is missing or too short.
     */
    private String isOhtEnable,
            ohth,
            sumph,
            modeindi,
            levelindi;
    /**
     * onoht and offoht are the two parts of second-packet field 5. onsump and offsump come from
     * field 8 in the reverse order: the part after "-" is on and the part before is off. dispmode
     * is field 10, where "1" picks percentage(), "2" meter() and "3" feet().
     */
    String onoht,
            offoht,
            onsump,
            offsump,
            dispmode;
    /**
     * Set just before Lconlog is launched: 100 in percent mode, otherwise the parsed tank divisor.
     */
    float theight;
    /**
     * The unit IDs opened in view-only mode, reloaded from preferences in onCreate.
     */
    ArrayList<String> viewOnlyDevices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);
        swipeRefreshLayout = findViewById(R.id.mainPageRefreshID);
        arcProgressStackView = findViewById(R.id.motorLogARCID);
        motorLL = findViewById(R.id.motorLLID);
        graphDataLL = findViewById(R.id.graphDateLLID);
        smartViewLL = findViewById(R.id.smartViewLLID);
        ohtSumpLL = findViewById(R.id.ohtSumpLLID);
        presfield = findViewById(R.id.presfield);
        yellowPhaseLL = findViewById(R.id.yellowPhaseLLID);
        bluePhaseLL = findViewById(R.id.bluePhaseLLID);
        redPhaseLL = findViewById(R.id.redPhaseLLID);
        redPhaseVW = findViewById(R.id.redPhaseViewID);
        yellowPhaseVW = findViewById(R.id.yellowPhaseViewID);
        bluePhaseVW = findViewById(R.id.bluePhaseViewID);
        voltageLinearLayout = findViewById(R.id.voltageLayoutID);
        motorImg = findViewById(R.id.motorImgMPID);
        bulbOnImg = findViewById(R.id.bulbOnImgID);
        redVoltageTV = findViewById(R.id.redVolID);
        redAmpsTV = findViewById(R.id.redAmpsId);
        yellowVoltageTV = findViewById(R.id.yellowVolID);
        yellowAmpsTV = findViewById(R.id.yellowAmpsID);
        blueVoltageTv = findViewById(R.id.blueVolID);
        blueAmpsTV = findViewById(R.id.blueAmpsID);
        electricityTimeTV = findViewById(R.id.electricityTvMLID);
        motorOnTimeTV = findViewById(R.id.motorTvMLID);
        date = findViewById(R.id.dateMainPageTV);
        onOffStatusTv = findViewById(R.id.lastStatusID);
        onTimeStatusTv = findViewById(R.id.onStatusID);
        offTimeStatusTv = findViewById(R.id.OffStatusID);
        lastControlTv = findViewById(R.id.lastControlID);
        electricityStatusTimeTv = findViewById(R.id.powerBackID);
        lastMotorRunTimeTv = findViewById(R.id.lastMotorRunTimeID);
        powerAvailableTV = findViewById(R.id.powerAvailableTv);
        motorRunTimeTV = findViewById(R.id.motorRunTimeTvID);
        kWhTV = findViewById(R.id.kWhTvID);
        pfTV = findViewById(R.id.pfTvID);
        powerFactorTV = findViewById(R.id.powerFactorTvID);
        temperatureTV = findViewById(R.id.temperatureTvID);
        tempText = findViewById(R.id.tempTextID);
        wattsTV = findViewById(R.id.wattsTvID);
        wattsText = findViewById(R.id.wattsTextID);
        ohtSumpWaveLoad = findViewById(R.id.ohtSumpWaveID);
        sumpWaveLoad = findViewById(R.id.sumpWaveID);
        wliDisplayLLID1 = findViewById(R.id.wliDisplayLLID1);
        wliDisplayLLID2 = findViewById(R.id.wliDisplayLLID2);
        wliLevelTVID1 = findViewById(R.id.wliLevelTVID1);
        wliLevelTVID2 = findViewById(R.id.wliLevelTVID2);
        ohtrfimg = findViewById(R.id.ohtcomsignal);
        ohtrfvalue = findViewById(R.id.ohtrfrangevalue);
        sumprfimg = findViewById(R.id.sumpcomsignal);
        sumprfvalue = findViewById(R.id.sumprfrangevalue);
        radioGroup = findViewById(R.id.radioGroupLayoutID);
        bothRBtn = findViewById(R.id.bothRBtnID);
        threePhaseRBtn = findViewById(R.id.threePhaseRBtnID);
        twoPhaseRBtn = findViewById(R.id.twoPhaseRBtnID);
        motorVW = findViewById(R.id.motorVwMLID);
        electricityVW = findViewById(R.id.electricityVwMLID);
        lastSyncTV = findViewById(R.id.lastUpdateID);
        // requireNonNull throws at once if the theme gives no action bar, rather than failing
        // later on the up button.
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
        requestQueue = Volley.newRequestQueue(MainPage.this);
        normalFont = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        digitalFont = Typeface.createFromAsset(getAssets(), "font/digital_7.ttf");
        // The unit ID must be read before any per-unit key, because every preference key below
        // starts with it.
        unitID = JavaBean.getUnitID();
        getIpAddress = JavaBean.getIpAddress(this);
        mqttConnection = new MQTTConnection();
        sharedPreferences = getSharedPreferences("LoginFile", MODE_PRIVATE);
        is24hoursEnable = sharedPreferences.getString("24Hours", "enable");
        voltageEDPtoN = sharedPreferences.getString(unitID + "voltageIndication", "enablePtoN");
        // "homeIconClicked" marks an entry without JSON, and the packets already in JavaBean are
        // reused. Otherwise splitPackets must run first: navigateToOtherSetting reads the SIM
        // detail it stores.
        String unitResponse = getIntent().getStringExtra("unitResponse");
        if (!TextUtils.equals(unitResponse, "homeIconClicked")) {
            splitPackets(unitResponse);
            navigateToOtherSetting();
            // Uses the expiry dates already held in JavaBean. On this screen they are written only
            // by getUrlResponseForDash, so they may come from an earlier fetch.
            rechargeRemainder();
        }
        // View-only mode comes from the "viewOnlyDevices" string set. When the unit is in it,
        // isViewOnly becomes 1, which hides the timer and settings menus and turns a motor tap
        // into a toast.
        Set<String> viewOnlyDeviceSet = sharedPreferences.getStringSet("viewOnlyDevices", null);
        if (viewOnlyDeviceSet != null) {
            JavaBean.setViewOnlyDevices(new ArrayList<>(viewOnlyDeviceSet));
        } else {
            JavaBean.getViewOnlyDevices().clear();
        }
        JavaBean.setIsViewOnly(0);
        viewOnlyDevices = JavaBean.getViewOnlyDevices();
        if (viewOnlyDevices.contains(unitID)) {
            JavaBean.setIsViewOnly(1);
        }
        // Fetches the motor log while the activity is created. The response is only cached in
        // preferences under the unit ID plus "motorLog".
        motorLogUrl();
        voltageChangeClick();
        radioGroupClick();
        hideAndShowGraph();
    }

    /**
     * Raises a stale-data alert when the last unit timestamp is an hour or more behind the server
     * time. The "null" cmd makes its OK button only close the dialog.
     */
    private void warning() {
        if (!isUnitCommunication()) {
            String msg = "Warning \nNo data received from the unit for past few hours\nSo please check the unit";
            alert(msg, "null");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Solar mode is reset to "0" before the packets are redrawn. livePacketDetails runs before
        // packet1Details reads field 51, so the electricity text drawn in this pass always says
        // "Electricity", and only later live packets use the solar wording.
        loadGraph = true;
        JavaBean.setSolarMode("0");
        // The order matters: livePacketDetails sets electricityStatus and dispPhaseFailTxt, which
        // packet6Details reads, and secondPacketDetails writes the "spvalforcheck" flag that picks
        // display() or displaye() below.
        livePacketDetails();
        mqttSetupConnection();
        swipeRefresh();
        packet1Details();
        packet6Details();
        secondPacketDetails();
        packet4Details();
        motorLLClick();
        presclick();
        startBlink();
        // "0" means the second packet parsed, so the level panels can be drawn. Any other value,
        // including the empty default when it was never written, hides both panels.
        SharedPreferences sh = getSharedPreferences("Secondpacket", MODE_PRIVATE);
        if (sh.getString("spvalforcheck", "").equals("0")) {
            display();
        } else {
            displaye();
        }
        if (settingsOpened == 1) {
            dashurl();
        }
        // modeindi and levelindi are second-packet fields 9 and 10 and are null when that packet
        // failed. commit() writes them at once, before onStart returns.
        SharedPreferences.Editor editor = getSharedPreferences("MySharedPref", MODE_PRIVATE).edit();
        editor.putString("modval", modeindi);
        editor.putString("displval", levelindi);
        editor.commit();

    }

    /**
     * The click listener keeps the first packet as it was split during this onStart. A first
     * packet that arrives later over MQTT reaches it only after the next onStart. The pressure log
     * opens only when field 36 begins with flag "1".
     */
    private void presclick() {
        String firstPacket = JavaBean.getFirstPackets();
        if (firstPacket != null && !firstPacket.equals("null")) {
            final String[] firstPacketArray = firstPacket.split(",");
            presfield.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String Sp37A = firstPacketArray[36];
                    if (Sp37A.split("-")[0].equals("1")) {
                        Log.d("pressclick", "presclick: " + Sp37A.split("-")[0]);
                        Intent spress = new Intent(getApplication(), pressureLog.class);
                        spress.putExtra("deviceid", deviceID);
                        startActivity(spress);
                    } else {
                        Log.d("pressclick", "presclick: " + Sp37A.split("-")[0]);
                    }

                }
            });
        }
    }

    /**
     * Fetches the dash URL after settings have been opened, so that changed SMS and GPRS expiry
     * dates are picked up.
     */
    private void dashurl() {
        String expiredUrl = JavaBean.getDashUrl();
        makeServiceCallForDash(expiredUrl);
    }

    /**
     * Uses a separate handler from makeServiceCall, since this response holds only expiry data. A
     * failed request is ignored and the old dates stay.
     */
    private void makeServiceCallForDash(String expiredUrl) {
        Log.d("TAG", "makeServiceCall: " + expiredUrl);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, expiredUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                getUrlResponseForDash(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Expects an object keyed by the unit ID with "sms_ex" and "gprs_ex". Both dates are stored
     * before OtherSetting.getRechargeRemainder reads them. A missing key throws JSONException, and
     * the dates are left unchanged.
     */
    private void getUrlResponseForDash(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject deviceJsonObject = jsonObject.getJSONObject(JavaBean.getUnitID());
            String smsExp = deviceJsonObject.getString("sms_ex");
            String gprsExp = deviceJsonObject.getString("gprs_ex");
            JavaBean.setSmsExpDate(smsExp);
            JavaBean.setGprsExpDate(gprsExp);
            OtherSetting.getRechargeRemainder();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the blink when the screen leaves the foreground. If the pending command is still
     * fresh, startBlink in the next onStart restarts it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        JavaBean.setCyclicOntEnable(false);
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Expects "device_id", "server_time", "sim" and a "packets" object with "live", "1" to "6" and
     * "users". Every packet is read before any slot is written, so a missing key leaves all packet
     * slots as they were, although the device ID, server time and SIM may already be updated.
     */
    private void splitPackets(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            deviceID = jsonObject.getString("device_id");
            JavaBean.setServerDateTime(jsonObject.getString("server_time"));
            JavaBean.setDeviceDetail(jsonObject.getString("sim"));

            JSONObject deviceJsonObject = jsonObject.getJSONObject("packets");
            String liveP = deviceJsonObject.getString("live");
            String p1 = deviceJsonObject.getString("1");
            String p2 = deviceJsonObject.getString("2");
            String p3 = deviceJsonObject.getString("3");
            String p4 = deviceJsonObject.getString("4");
            String p5 = deviceJsonObject.getString("5");
            String p6 = deviceJsonObject.getString("6");
            String users = deviceJsonObject.getString("users");
            JavaBean.setUsersName(users);
            JavaBean.setLivePacket(liveP);
            JavaBean.setFirstPackets(p1);
            JavaBean.setSixthPacket(p6);
            JavaBean.setSecondPacket(p2);
            JavaBean.setThirdPacket(p3);
            JavaBean.setFourthPacket(p4);
            JavaBean.setFifthPacket(p5);
            // Only the live, second and sixth packets are drawn here. The first and fourth are
            // drawn in onStart.
            livePacketDetails();
            secondPacketDetails();
            packet6Details();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * A SIM detail that is the literal text "null" sends the user to OtherSetting with "noSimNum".
     * A real null, or any other value, stays on this screen.
     */
    private void navigateToOtherSetting() {
        String simNum = JavaBean.getDeviceDetail();
        if (simNum != null && TextUtils.equals(simNum, "null")) {
            Intent intent = new Intent(this, OtherSetting.class);
            intent.putExtra("simNum", "noSimNum");
            startActivity(intent);
        }
    }

    /**
     * The preference is read again on each tap, because changeVoltageIndication may have flipped
     * it since. Taps on single-phase units do nothing, since those always show phase-to-neutral
     * voltages.
     */
    void voltageChangeClick() {
        voltageLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voltageEDPtoN = sharedPreferences.getString(unitID + "voltageIndication", "enablePtoN");
                if (!JavaBean.isSinglePhase()) {
                    if (voltageEDPtoN.equals("enablePtoN")) {
                        alert("Enable Phase to Phase?", "voltageED");
                    } else {
                        alert("Enable Phase to Neutral?", "voltageED");
                    }
                }
            }
        });
    }

    /**
     * cmd decides what OK does. The check for "Dryrun Resume Time " in the message makes the
     * dry-run warning from showOnOffDialog open the on/off dialog when confirmed.
     */
    private void alert(String message, String cmd) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(true);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (message.contains("Dryrun Resume Time ")) {
                    onOffImageDialog();
                }
                // "voltageED" toggles the voltage display, and "ON", "ON-<capacity>" and "OFF" go
                // out by SMS. Any other cmd only closes the dialog.
                if (cmd.equals("voltageED")) {
                    changeVoltageIndication();
                } else if (cmd.startsWith("ON") || cmd.equals("OFF")) {
                    smsCommand(cmd);

                }
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.create().show();
    }

    /**
     * Flips the stored mode, reads it back into voltageEDPtoN, then calls packet6Details so the
     * voltages are redrawn from sixth-packet field 4 (phase to neutral) or field 5 (phase to
     * phase).
     */
    private void changeVoltageIndication() {
        if (voltageEDPtoN.equals("enablePtoN")) {
            storeSharedPreference(unitID + "voltageIndication", "enablePtoP");
        } else {
            storeSharedPreference(unitID + "voltageIndication", "enablePtoN");
        }
        voltageEDPtoN = sharedPreferences.getString(unitID + "voltageIndication", "enablePtoN");
        packet6Details();
    }

    void storeSharedPreference(String key, String value) {
        // apply() writes to disk in the background, but the in-memory value changes at once, so
        // the getString that follows already sees the new value.
        sharedPreferences.edit().putString(key, value).apply();
    }

    /**
     * The response has no "action" key, so getUrlResponse passes its unit entry to splitPackets
     * and the whole screen is redrawn.
     */
    private void httpUrl() {
        String urlValue = JavaBean.getDashUrl() + "&serial_no=" + unitID;
        makeServiceCall(urlValue);
    }

    private void motorLogUrl() {
        // The date range runs from GettingData.fromDate(-12) to the date part of the current
        // date-time text.
        String fromDate = GettingData.fromDate(-12);
        String toDate = GettingData.dateTime().split(" ")[0];
        String url = getIpAddress + "logs&method=motor_log&serial_no=" + unitID + "&from=" + fromDate + "&to=" + toDate;
        makeServiceCall(url);
    }

    /**
     * Shared by the dashboard, motor-log and command-status requests. The spinner is stopped on
     * success and on error, so a swipe refresh never stays spinning after its request ends.
     */
    private void makeServiceCall(String urlValue) {
        Log.d("TAG", "makeServiceCall: " + urlValue);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, urlValue, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                getUrlResponse(response);
                swipeRefreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Responses are routed by "action": "motor_log" is cached, and "cmd_status" passes its "sent"
     * value to randomNumStatus. Without "action", the response is taken as a dashboard keyed by
     * unit ID.
     */
    private void getUrlResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("action")) {
                String action = jsonObject.getString("action");
                if (action.equals("motor_log")) {
                    sharedPreferences.edit().putString(unitID + "motorLog", response).apply();
                } else if (action.equals("cmd_status")) {
                    randomNumStatus(jsonObject.getString("sent"));
                }
            } else {
                String unitJson = jsonObject.getString(unitID);
                splitPackets(unitJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A packet of 11 characters or fewer, or the literal "null", counts as failed. The
     * "spvalforcheck" flag is set to "0" before any field is read, so a parse error in the try
     * block overwrites it with "1", and any fields assigned before the error keep their new
     * values.
     */
    private void secondPacketDetails() {
        String secondPacket = JavaBean.getSecondPacket();
        if (secondPacket != null) {
            if (secondPacket.equals("null") || secondPacket.length() <= 11) {
                iffailed();
            } else {
                try {
                    String[] stringArray = secondPacket.split(",");
                    SharedPreferences.Editor editor = getSharedPreferences("Secondpacket", MODE_PRIVATE).edit();
                    editor.putString("spvalforcheck", "0");
                    editor.commit();
                    String Sp3 = stringArray[3];
                    String Sp6 = stringArray[6];
                    isOhtEnable = Sp3;
                    isSumpEnable = Sp6;
                    String Sp10 = stringArray[10];
                    String Sp9 = stringArray[9];
                    modeindi = Sp9;
                    levelindi = Sp10;
                    String Sp4 = stringArray[4];
                    String Sp7 = stringArray[7];
                    ohth = Sp4;
                    sumph = Sp7;
                    // Field 5 must contain "-", or split gives a single part and the [1] index
                    // throws. The catch then marks the packet as failed.
                    String onLevel = stringArray[5].split("-")[0];
                    String offLevel = stringArray[5].split("-")[1];
                    onoht = onLevel;
                    offoht = offLevel;
                    String sumpOn = stringArray[8].split("-")[1];
                    String sumpOff = stringArray[8].split("-")[0];
                    onsump = sumpOn;
                    offsump = sumpOff;
                    dispmode = stringArray[10];
                } catch (Exception e) {
                    iffailed();
                    e.printStackTrace();
                }
            }

        } else {
            iffailed();
        }
    }

    /**
     * Marks the second packet as unusable, so onStart calls displaye() and hides both level
     * panels.
     */
    private void iffailed() {
        SharedPreferences.Editor editor = getSharedPreferences("Secondpacket", MODE_PRIVATE).edit();
        editor.putString("spvalforcheck", "1");
        editor.commit();
    }

    private void livePacketDetails() {
        String livePacket = JavaBean.getLivePacket();
        Log.d("TAG", "livePacket : " + livePacket);
        if (livePacket != null && !livePacket.equals("null")) {
            // Field 1 has the form "a-b". The part before "-" becomes JavaBean's unit type, which
            // packet6Details and the menu compare with "MS1P". The part after it is the local
            // unitType, used only for the "MMCON" test below.
            String[] stringArray = livePacket.split(",");
            JavaBean.setUnitType(stringArray[1].split("-")[0]);
            String fieldName = stringArray[4];
            JavaBean.setFieldName(fieldName);
            setTitle(fieldName);
            String unitType = stringArray[1].split("-")[1];
            // Level fields that carry "-" hold no reading. Only when both do are the levels set to
            // "0"; otherwise both raw fields are used.
            if (stringArray[22].contains("-") && stringArray[23].contains("-")) {
                ohtPercent = "0";
                sumpPercent = "0";
            } else {
                ohtPercent = stringArray[22];
                sumpPercent = stringArray[23];
            }

            // Field 2 carries the unit time after "!". Without it the all-zero text is shown, and
            // JavaBean keeps its previous unit time, which isUnitCommunication then compares.
            String unitDateTime = "0000-00-00 00:00:00";
            if (stringArray[2].contains("!")) {
                unitDateTime = stringArray[2].split("!")[1];
                JavaBean.setUnitDateTime(unitDateTime);
            }
            String lastSyncDateTime = GettingData.dateTimeFormatConversion(unitDateTime);
            if (is24hoursEnable.equals("enable")) {
                lastSyncTV.setText("Last Sync @ " + lastSyncDateTime);
            } else {
                String lastSyncDate = lastSyncDateTime.split(" ")[0];
                String lastSyncTime = GettingData.twentyFourTo12Hours(lastSyncDateTime.split(" ")[1]);
                lastSyncTime = lastSyncTime.split(" ")[0] + ":" + lastSyncDateTime.split(":")[2] + " " + lastSyncTime.split(" ")[1];
                lastSyncTV.setText("Last Sync @ " + lastSyncDate + " " + lastSyncTime);
            }
            date.setText("Date : " + lastSyncDateTime.split(" ")[0]);
            motorStatus = stringArray[7];
            phaseStatus = stringArray[6];
            electricityStatus = stringArray[5];
            // Live field 20 "1" shows the bulb image; any other value hides it without freeing its
            // space.
            if (stringArray[20].equals("1")) {
                bulbOnImg.setVisibility(View.VISIBLE);
                bulbOnImg.setImageResource(R.drawable.bulb);
            } else {
                bulbOnImg.setVisibility(View.INVISIBLE);
            }
            String motorOn24Time = stringArray[15];
            String motorOFf24Time = stringArray[16];
            // Fields 15 and 16 are the last motor on and off timestamps. The run time is shown
            // only when the motor status is "0".
            lastMotorRunTime(motorOn24Time, motorOFf24Time, motorStatus);
            String controlMode = stringArray[8];
            String voltage = stringArray[27];
            String powerFactor = stringArray[26];
            String schedule = stringArray[10];
            String current = stringArray[11];
            String pressure = stringArray[30];
            // The text is produced before the "2ph-" prefix is added, so the prefix goes on the
            // readable name. PWR in lastControlBy reads electricityStatus and motorStatus, which
            // are set above.
            controlMode = lastControlBy(controlMode, voltage, powerFactor, schedule, current, pressure);
            // On three-phase units without phase sensing, a running motor with phase status "1--"
            // or "1-B" is marked as running on two phases.
            if (!JavaBean.isPhaseSensing()) {
                if (!JavaBean.isSinglePhase()) {
                    if (motorStatus.equals("1")) {
                        if (phaseStatus.equals("1--") || phaseStatus.equals("1-B")) {
                            controlMode = "2ph-" + controlMode;
                        }
                    }
                }
            }
            lastControlTv.setText(controlMode);
            // Reset on each live packet, so a phase failure shows only while the current packet
            // reports one. Must come before setVolAmpsLayoutNormal, which calls packet6Details.
            dispPhaseFailTxt = "No";
            // Motor statuses "1", "3" and "2" take priority. A phase failure is drawn only when
            // the status is none of them, for example "0" with "1-R".
            if (motorStatus.equals("1")) {
                motorImgType("motorOn");
            } else if (motorStatus.equals("3")) {
                motorImgType("motorNotOff");
            } else if (motorStatus.equals("2")) {
                motorImgType("motorNotOn");
            } else if (phaseStatus.equals("1-B") || phaseStatus.equals("1--") || phaseStatus.equals("1-R") || phaseStatus.equals("1-Y")) {
                isPhaseFail(phaseStatus);
                onOffStatusTv.setText(motorOffTxt);
            } else {
                motorImgType("motorOff");
            }
            // Power off is checked after the motor status, so its image and "OFF" text replace
            // whatever was set above.
            if (electricityStatus.equals("0")) {
                motorImgType("powerOff");
                setVolAmpsLayoutGray();
            } else {
                setVolAmpsLayoutNormal();
            }
            // A stale unit replaces the motor image last, so the no-communication image wins over
            // power and motor states.
            if (isUnitCommunication()) {
                communicationStatus = true;
            } else {
                motorImg.setImageResource(R.drawable.motor_comm);
                communicationStatus = false;
            }
            String onTimeStatus24 = GettingData.timeConversion24To12(this, stringArray[15]);
            onTimeStatusTv.setText("ON @ " + onTimeStatus24);
            String offResumeInExt = " ";
            // While the motor runs or failed to stop, the OFF line shows run details instead.
            // Field 36 is passed as the flow capacity only when the packet has at least 40 fields;
            // otherwise "0", which is not flag "1".
            if (motorStatus.equals("1") || motorStatus.equals("3")) {
                String flowCapacity = "0";
                if (stringArray.length >= 40) {
                    flowCapacity = stringArray[36];
                }
                runningSinceTvLogic(stringArray[15], unitDateTime, stringArray[8], stringArray[10], stringArray[9], flowCapacity);
            } else {
                String offTimeStatus24 = GettingData.timeConversion24To12(this, stringArray[16]);
                // The converted off time has two or three space-separated parts. The parts after
                // the first become offResumeInExt.
                String[] offSepTime = offTimeStatus24.split(" ");
                if (offSepTime.length == 2) {
                    offResumeInExt = offSepTime[1];
                } else {
                    offResumeInExt = offSepTime[1] + " " + offSepTime[2];
                }
                String thirdPacket = JavaBean.getThirdPacket();
                if (thirdPacket != null && !thirdPacket.equals("null")) {
                    // Third-packet field 17 with flag "1" shows the off time without its last
                    // part, followed by "Will ON in :" and live field 9.
                    thirdPacket = thirdPacket.split(",")[17];
                    if (thirdPacket.split("-")[0].equals("1")) {
                        if (offSepTime.length == 2) {
                            offTimeStatus24 = offSepTime[0];
                        } else {
                            offTimeStatus24 = offSepTime[0] + " " + offSepTime[1];
                        }
                        offTimeStatusTv.setText("OFF @ " + offTimeStatus24 + "\nWill ON in : " + stringArray[9]);
                    } else if ("DRY".equals(stringArray[8])) {
                        // For a dry-run stop, field 29 "1-time" adds a "Resumed in" line. For
                        // example, with "1-00:15", "Resumed in 00:15" is shown after the off time.
                        String[] dryRunResTime = stringArray[29].split("-");
                        if (dryRunResTime[0].equals("1") && stringArray[8].equals("DRY")) {
                            if (offSepTime.length == 2) {
                                offResumeInExt = offSepTime[0];
                            } else {
                                offResumeInExt = offSepTime[0] + " " + offSepTime[1];
                            }
                            offTimeStatusTv.setText("OFF @ " + offResumeInExt + "\nResumed in " + dryRunResTime[1]);
                        } else {
                            offTimeStatusTv.setText("OFF @ " + GettingData.timeConversion24To12(this, stringArray[16]));
                        }
                    } else {
                        offTimeStatusTv.setText("OFF @ " + GettingData.timeConversion24To12(this, stringArray[16]));
                    }
                } else {
                    offTimeStatusTv.setText("");
                }
            }
            // Fields 18 and 19 are the "date time" of the last power return and failure;
            // electricityStatus picks which one is shown. In 12-hour mode only the time part is
            // converted and the date is put back in front.
            String electricityStatusTime = "", s18 = stringArray[18], s19 = stringArray[19];
            if (JavaBean.getSolarMode().equals("0")) {
                if (electricityStatus.equals("1")) {
                    if (is24hoursEnable.equals("enable")) {
                        electricityStatusTime = "Electricity resume @ " + s18;
                    } else {
                        electricityStatusTime = GettingData.twentyFourTo12Hours(s18.split(" ")[1]);
                        electricityStatusTime = "Electricity resume @ " + s18.split(" ")[0] + " " + electricityStatusTime;
                    }
                } else {
                    if (is24hoursEnable.equals("enable")) {
                        electricityStatusTime = "Electricity fail @ " + s19;
                    } else {
                        electricityStatusTime = GettingData.twentyFourTo12Hours(s19.split(" ")[1]);
                        electricityStatusTime = "Electricity fail @ " + s19.split(" ")[0] + " " + electricityStatusTime;
                    }
                }
            } else {
                if (electricityStatus.equals("1")) {
                    if (is24hoursEnable.equals("enable")) {
                        electricityStatusTime = "Solar power resume @ " + s18;
                    } else {
                        electricityStatusTime = GettingData.twentyFourTo12Hours(s18.split(" ")[1]);
                        electricityStatusTime = "Solar power resume @ " + s18.split(" ")[0] + " " + electricityStatusTime;
                    }
                } else {
                    if (is24hoursEnable.equals("enable")) {
                        electricityStatusTime = "Solar power fail @ " + s19;
                    } else {
                        electricityStatusTime = GettingData.twentyFourTo12Hours(s19.split(" ")[1]);
                        electricityStatusTime = "Solar power fail @ " + s19.split(" ")[0] + " " + electricityStatusTime;
                    }
                }
            }
            electricityStatusTimeTv.setText(electricityStatusTime);
            motorOnDelayTime = stringArray[32];
            dryRunResumeTime = stringArray[29];
            // The pending command is stored as "number@timestamp". Each live packet asks the
            // server for its status until randomNumStatus clears it.
            String randomNum = sharedPreferences.getString(unitID + "randomNum", "");
            if (!randomNum.equals("")) {
                checkRandomNumUrl(randomNum.split("@")[0]);
            }

            // RF link fields 38 and 39 are read only from packets with more than 40 fields and
            // only when the model part lacks "MMCON". Each is "flag-value": flag "1" shows the
            // value and the OK icon, and anything else shows "0". A field without "-" leaves the
            // old display.
            if (stringArray.length > 40) {
                if (!unitType.contains("MMCON")) {
                    if (stringArray[38].contains("-")) {
                        String[] link = stringArray[38].split("-");
                        if (link[0].equals("1")) {
                            ohtrfimg.setImageResource(R.drawable.comok);
                            ohtrfvalue.setText(link[1]);
                        } else {
                            ohtrfimg.setImageResource(R.drawable.nocomm);
                            ohtrfvalue.setText("0");
                        }
                    }
                    if (stringArray[39].contains("-")) {
                        String[] link = stringArray[39].split("-");
                        if (link[0].equals("1")) {
                            sumprfimg.setImageResource(R.drawable.comok);
                            sumprfvalue.setText(link[1]);
                        } else {
                            sumprfimg.setImageResource(R.drawable.nocomm);
                            sumprfvalue.setText("0");
                        }
                    }
                }
            }
        }
    }

    /**
     * Used when the second packet failed, since no tank data is then known.
     */
    private void displaye() {
        wliDisplayLLID1.setVisibility(View.GONE);
        wliDisplayLLID2.setVisibility(View.GONE);
    }

    /**
     * Reads isOhtEnable, isSumpEnable and dispmode, so it must run after a successful
     * secondPacketDetails. In "MyShared", "value" mirrors the tank flag and "values" the sump
     * flag; neither is written when both are off. A dispmode other than "1" to "3" leaves the
     * level views as they were.
     */
    private void display() {
        if (isOhtEnable.equals("1") && isSumpEnable.equals("1")) {
            SharedPreferences sharedPref = getSharedPreferences("MyShared", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("values", "1");
            editor.putString("value", "1");
            editor.commit();
            wliDisplayLLID1.setVisibility(View.VISIBLE);
            wliDisplayLLID2.setVisibility(View.VISIBLE);
            JavaBean.setOhtEnable(true);
            if (dispmode.equals("1")) {
                percentage();

            } else if (dispmode.equals("2")) {
                meter();
            } else if (dispmode.equals("3")) {
                feet();
            }
        } else if (isOhtEnable.equals("1")) {
            SharedPreferences sharedPref = getSharedPreferences("MyShared", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("values", "0");
            editor.putString("value", "1");
            editor.commit();
            wliDisplayLLID1.setVisibility(View.VISIBLE);
            wliDisplayLLID2.setVisibility(View.GONE);
            JavaBean.setOhtEnable(true);
            if (dispmode.equals("1")) {
                percentage();

            } else if (dispmode.equals("2")) {
                meter();
            } else if (dispmode.equals("3")) {
                feet();
            }
        } else if (isSumpEnable.equals("1")) {
            SharedPreferences sharedPref = getSharedPreferences("MyShared", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("values", "1");
            editor.putString("value", "0");
            editor.commit();
            wliDisplayLLID1.setVisibility(View.GONE);
            wliDisplayLLID2.setVisibility(View.VISIBLE);
            JavaBean.setOhtEnable(false);
            if (dispmode.equals("1")) {
                percentage();

            } else if (dispmode.equals("2")) {
                meter();
            } else if (dispmode.equals("3")) {
                feet();
            }
        } else {
            wliDisplayLLID1.setVisibility(View.GONE);
            wliDisplayLLID2.setVisibility(View.GONE);
            JavaBean.setOhtEnable(false);
        }
    }

    /**
     * A unit counts as communicating when its last time is under one hour behind the server and on
     * the same day count. For example, a 45-minute gap gives days 0 and hours 0, so true; a gap of
     * 1 hour 10 minutes gives false.
     */
    private boolean isUnitCommunication() {
        String serverDateTime = JavaBean.getServerDateTime();
        String unitDateTime = JavaBean.getUnitDateTime();
        boolean communicationStatus = false;
        int days, hours;
        String[] differenceTime = checkCommunication(serverDateTime, unitDateTime);
        days = Integer.parseInt(differenceTime[0]);
        hours = Integer.parseInt(differenceTime[1]);
        if (days == 0 && hours < 1) {
            communicationStatus = true;
        }
        return communicationStatus;
    }

    /**
     * Shows the last on-to-off span as HH:MM; days are dropped. For example, on at 08:15:00 and
     * off at 10:45:30 gives 2 h 30 min, "02:30", and a 26-hour span gives "02:00". An off time
     * before the on time shows "00:00". Parse errors leave the old text.
     */
    private void lastMotorRunTime(String startTime, String endTime, String motorStat) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            if (motorStat.equals("0")) {
                lastMotorRunTimeTv.setVisibility(View.VISIBLE);
                Date date1 = simple.parse(startTime);
                Date date2 = simple.parse(endTime);
                if (date2.before(date1)) {
                    lastMotorRunTimeTv.setText("Last Motor Run Time : 00:00");
                } else {

                    long difference = date2.getTime() - date1.getTime();
                    long days = difference / (1000 * 60 * 60 * 24);
                    long hours = (difference - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60);
                    long min = (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)) / (1000 * 60);
                    StringBuilder buildString = new StringBuilder();
                    String timeString = "";
                    int hoursNew = Math.abs(Integer.parseInt(String.valueOf(hours)));
                    int minNew = Math.abs(Integer.parseInt(String.valueOf(min)));
                    buildString.append(GettingData.numberFormatTwo(hoursNew));
                    buildString.append(":");
                    buildString.append(GettingData.numberFormatTwo(minNew));
                    timeString = buildString.toString();
                    if (!timeString.equals("")) {
                        timeString = "Last Motor Run Time : " + timeString;
                        lastMotorRunTimeTv.setText(timeString);
                    }
                }

            } else {
                lastMotorRunTimeTv.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes into the OFF status view while the motor runs. MRT, CYC, ONT and ORT show "Run For"
     * with live field 9. SCH shows the part of field 10 after "-" as the stop time. Every other
     * mode shows the remaining flow when the capacity flag is "1", or else the time since it
     * started.
     */
    private void runningSinceTvLogic(String onTime, String currentDateAndTime, String motorControlMode, String schedule, String runFor, String remainCapacity) {
        String runningSince;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d1 = sdf.parse(onTime);
            Date d2 = sdf.parse(currentDateAndTime);
            // dateTimeDifference returns "days-hours-minutes". For example, "0-1-5" is padded to
            // "00", "01", "05" and, in the default branch, gives "Running Since :\n01 : 05 mins".
            String totalTime = GettingData.dateTimeDifference(d1, d2);
            String[] sepTotalTime = totalTime.split("-");
            String day, hours, min;
            day = sepTotalTime[0];
            hours = sepTotalTime[1];
            min = sepTotalTime[2];
            int Day = Integer.parseInt(day);
            int Hours = Integer.parseInt(hours);
            int Min = Integer.parseInt(min);
            day = GettingData.numberFormatTwo(Day);
            hours = GettingData.numberFormatTwo(Hours);
            min = GettingData.numberFormatTwo(Min);
            if (motorControlMode != null) {
                runningSince = "";
                switch (motorControlMode) {
                    case "MRT":
                    case "CYC":
                    case "ONT":
                    case "ORT":
                        runningSince = "Run For : " + runFor;
                        break;
                    case "SCH":
                        String[] offKoParse = schedule.split("-");
                        String offKo = offKoParse[1];
                        if (is24hoursEnable.equals("enable")) {
                            runningSince = "Will OFF @ " + offKo;
                        } else {
                            offKo = GettingData.twentyFourTo12Hours(offKo);
                            runningSince = "Will OFF @ " + offKo;
                        }
                        break;
                    default:
                        String[] remainCapacityParse = remainCapacity.split("-");
                        if (remainCapacityParse[0].equals("1")) {
                            remainCapacity = remainCapacityParse[1];
                            runningSince = "Remaining Flow : " + remainCapacity;
                        } else if (day.equals("00") && hours.equals("00") && min.equals("00")) {
                            runningSince = "Running Since :\n few secs ago";
                        } else if (day.equals("00") && hours.equals("00")) {
                            runningSince = "Running Since :\n00:" + min + " mins";
                        } else if (day.equals("00")) {
                            runningSince = "Running Since :\n" + hours + " : " + min + " mins";
                        } else {
                            runningSince = "Running Since :\n" + day + "D  " + hours + " : " + min + " mins";
                        }
                        break;
                }
            } else {
                runningSince = "";
            }
            offTimeStatusTv.setText(runningSince);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * With no power, the three phase rows get the failure background and their readings are
     * blanked; packet6Details then skips refilling them while electricityStatus is "0".
     */
    private void setVolAmpsLayoutGray() {
        redPhaseLL.setBackground(ContextCompat.getDrawable(this, R.drawable.electricity_fail_backgound));
        bluePhaseLL.setBackground(ContextCompat.getDrawable(this, R.drawable.electricity_fail_backgound));
        yellowPhaseLL.setBackground(ContextCompat.getDrawable(this, R.drawable.electricity_fail_backgound));
        redVoltageTV.setText("");
        redAmpsTV.setText("");
        yellowVoltageTV.setText("");
        yellowAmpsTV.setText("");
        blueVoltageTv.setText("");
        blueAmpsTV.setText("");
        redPhaseVW.setVisibility(View.GONE);
        yellowPhaseVW.setVisibility(View.GONE);
        bluePhaseVW.setVisibility(View.GONE);
    }

    /**
     * Restores the phase colours and calls packet6Details, because setVolAmpsLayoutGray may have
     * blanked the readings.
     */
    private void setVolAmpsLayoutNormal() {
        redPhaseLL.setBackground(ContextCompat.getDrawable(this, R.drawable.background_red_phase));
        yellowPhaseLL.setBackground(ContextCompat.getDrawable(this, R.drawable.background_yellow_phase));
        bluePhaseLL.setBackground(ContextCompat.getDrawable(this, R.drawable.background_blue_phase));
        redPhaseVW.setVisibility(View.VISIBLE);
        yellowPhaseVW.setVisibility(View.VISIBLE);
        bluePhaseVW.setVisibility(View.VISIBLE);
        packet6Details();
    }

    /**
     * Sets the status text and the motor image together. An unknown type changes neither.
     */
    private void motorImgType(String statusType) {
        switch (statusType) {
            case "motorNotOff":
                onOffStatusTv.setText(motorNotOffTxt);
                motorImg.setImageResource(R.drawable.motor_on);
                break;
            case "motorNotOn":
                onOffStatusTv.setText(motorNotONTxt);
                motorImg.setImageResource(R.drawable.motor_off);
                break;
            case "motorOn":
                onOffStatusTv.setText(motorONTxt);
                motorImg.setImageResource(R.drawable.motor_on);
                break;
            case "motorOff":
                onOffStatusTv.setText(motorOffTxt);
                motorImg.setImageResource(R.drawable.motor_off);
                break;
            case "powerOff":
                onOffStatusTv.setText(motorOffTxt);
                motorImg.setImageResource(R.drawable.power_off);
                break;
        }
    }

    /**
     * The users JSON maps a control code to an object with a "name". When the live control code is
     * a key there, that name is returned and the code table is skipped. "[]" or "null" means no
     * users, and bad JSON falls through to the table.
     */
    private String lastControlBy(String controlMode, String voltage, String powerFactor, String schedule, String current, String pressure) {
        String controlBy;
        String usersName = JavaBean.getUsersName();
        if (usersName != null && !usersName.equals("null")) {
            if (!usersName.equals("[]")) {
                try {
                    JSONObject jsonObject = new JSONObject(usersName);
                    if (jsonObject.has(controlMode)) {
                        JSONObject userObject = jsonObject.getJSONObject(controlMode);
                        return userObject.getString("name");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        switch (controlMode) {
            case "MM":
                controlBy = "Manual Mode";
                break;
            case "AUT":
                controlBy = "Auto";
                break;
            case "MR":
                controlBy = "Master";
                break;
            case "MT":
                controlBy = "Manual Timer";
                break;
            case "A0":
            case "A1":
            case "A2":
            case "A3":
            case "A4":
            case "A5":
            case "A6":
            case "A7":
            case "A8":
            case "A9":
                // For example, "A3" gives "Admin 3".
                controlBy = "Admin " + controlMode.charAt(1);
                break;
            case "TM":
                controlBy = "Timer Mode";
                break;
            case "SR":
                controlBy = "Server";
                break;
            case "PH":
                controlBy = "Phase Fail";
                break;
            case "MRT":
            case "ORT":
            case "CYC":
                controlBy = controlMode;
                break;
            case "MAN":
                controlBy = "Manual";
                break;
            case "DRR":
                controlBy = "Dry Run Resume";
                break;
            case "ONT":
                controlBy = controlMode;
                break;
            case "OVR":
                // Overload and dry run show the current from live field 11.
                controlBy = "Overload(" + current + " A)";
                break;
            case "PWR":
                if (electricityStatus.equals("1") && (motorStatus.equals("1") || motorStatus.equals("3"))) {
                    controlBy = "Electricity Resume";
                } else {
                    controlBy = "Electricity Fail";
                }
                break;
            case "DRY":
                controlBy = "Dry Run(" + current + " A)";
                break;
            case "TPN":// this case is for temperature control
                controlBy = "Temperature ON";
                break;
            case "TPF":// this case is for temperature control
                controlBy = "Temperature OFF";
                break;
            case "LVF":
                // The voltage for LVF and HVF is live field 27, and the power factor for PFD is
                // field 26.
                controlBy = "Low Voltage: " + voltage + " V";
                break;
            case "HVF":
                controlBy = "High Voltage: " + voltage + " V";
                break;
            case "PFD":
                controlBy = "Power Factor: " + powerFactor;
                break;
            case "SCH":
                String scheduleStatus = schedule.split("-")[0];
                controlBy = "Timer : " + scheduleStatus;
                break;
            case "PRS":
                controlBy = "Pressure";
                break;
            case "PRH":
                // Live field 30 carries pressure in tenths: "253" becomes 25.3. Double.parseDouble
                // throws NumberFormatException on non-numeric text, and this method does not catch
                // it.
                double pr1 = Double.parseDouble(pressure);
                double pr2 = pr1 / 10;
                controlBy = "Pressure High(" + pr2 + ")";
                break;
            case "PRL":
                double pr4 = Double.parseDouble(pressure);
                double pr3 = pr4 / 10;
                controlBy = "Pressure Low(" + pr3 + ")";
                break;
            case "TET":
                controlBy = "Tank Empty";
                break;
            case "TFL":
                controlBy = "Tank Full";
                break;
            case "SFL":
                controlBy = "Sump Full";
                break;
            case "SET":
                controlBy = "Sump Empty";
                break;
            // Codes not in the table are shown as they are when shorter than 6 characters; longer
            // ones, such as a "2ph-" text, show nothing.
            default:
                if (controlMode.length() < 6) {
                    controlBy = controlMode;
                } else {
                    controlBy = "";
                }
                break;
        }
        return controlBy;
    }

    /**
     * "1--" is treated as a blue-phase failure. setNormalFont writes "Phase Fail" into that
     * phase's amps view, and the dispPhaseFailTxt value keeps packet6Details from overwriting it.
     */
    private void isPhaseFail(String phaseStatus) {
        switch (phaseStatus) {
            case "1-B":
            case "1--":
                dispPhaseFailTxt = "B";
                setNormalFont(blueAmpsTV);
                break;
            case "1-R":
                dispPhaseFailTxt = "R";
                setNormalFont(redAmpsTV);
                break;
            case "1-Y":
                dispPhaseFailTxt = "Y";
                setNormalFont(yellowAmpsTV);
                break;
        }
        motorImg.setImageResource(R.drawable.phase_fail);
    }

    /**
     * First-packet field 3 "1" turns on phase sensing, forces the three-phase graph and hides the
     * phase choice; the choice is not saved to preferences. Field 16 "1" marks a single-phase unit
     * and hides the yellow and blue rows. Field 51, present from 54 fields up, sets solar mode and
     * forces a graph redraw.
     */
    private void packet1Details() {

        String firstP = JavaBean.getFirstPackets();
        if (firstP != null) {
            if (!firstP.equals("null")) {
                String[] stringArray = firstP.split(",");
                String Sp3 = stringArray[3];
                String Sp16 = stringArray[16];
                if (Sp3.equals("1")) {
                    JavaBean.setPhaseSensing(true);
                    threePhaseRBtn.setChecked(true);
                    radioGroup.setVisibility(View.GONE);
                    packet6Details();
                } else {
                    JavaBean.setPhaseSensing(false);
                    radioGroup.setVisibility(View.VISIBLE);
                }
                if (Sp16.equals("1")) {
                    JavaBean.setSinglePhase(true);
                    yellowPhaseLL.setVisibility(View.GONE);
                    bluePhaseLL.setVisibility(View.GONE);
                    radioGroup.setVisibility(View.GONE);
                } else {
                    JavaBean.setSinglePhase(false);
                }
                if (stringArray.length >= 54) {
                    String Sp51 = stringArray[51];
                    JavaBean.setSolarMode(Sp51);
                    loadGraph = true;
                    packet6Details();
                }

            }
        }
    }

    /**
     * Finds the login number inside fields 3 to 11, which give A1 to A9, or field 13, which gives
     * MR; the first match wins and field 12 is not checked. The match is a substring test. No
     * match leaves "AA". A missing packet or number, or a short packet, gives "NA".
     */
    void packet4Details() {
        String fourthPa = JavaBean.getFourthPacket();
        String mobileNo = JavaBean.getLoginNumber();
        if (fourthPa != null) {
            if (mobileNo != null) {
                if (!fourthPa.equals("null")) {

                    String[] stringArray = fourthPa.split(",");
                    String currentUser = "AA";
                    try {
                        if (stringArray[3].contains(mobileNo)) {
                            currentUser = "A1";
                        } else if (stringArray[4].contains(mobileNo)) {
                            currentUser = "A2";
                        } else if (stringArray[5].contains(mobileNo)) {
                            currentUser = "A3";
                        } else if (stringArray[6].contains(mobileNo)) {
                            currentUser = "A4";
                        } else if (stringArray[7].contains(mobileNo)) {
                            currentUser = "A5";
                        } else if (stringArray[8].contains(mobileNo)) {
                            currentUser = "A6";
                        } else if (stringArray[9].contains(mobileNo)) {
                            currentUser = "A7";
                        } else if (stringArray[10].contains(mobileNo)) {
                            currentUser = "A8";
                        } else if (stringArray[11].contains(mobileNo)) {
                            currentUser = "A9";
                        } else if (stringArray[13].contains(mobileNo)) {
                            currentUser = "MR";
                        }
                        JavaBean.setCurrentUser(currentUser);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Toast.makeText(this, "Packet 4 Error", Toast.LENGTH_SHORT).show();
                        JavaBean.setCurrentUser("NA");
                    }
                } else {
                    JavaBean.setCurrentUser("NA");
                }
            } else {
                JavaBean.setCurrentUser("NA");
            }
        } else {
            JavaBean.setCurrentUser("NA");
        }

    }

    /**
     * Sixth-packet fields: 4 and 5 are "r-y-b" voltages (phase to neutral, phase to phase), 6 are
     * amps, 7 power factor, 8 and 9 three- and two-phase times, 10 and 11 frequency and
     * temperature, 12 kWh and 13 watts. It reads electricityStatus and the live packet, so
     * livePacketDetails must have run before it.
     */
    void packet6Details() {
        String sixthP = JavaBean.getSixthPacket();
        if (sixthP != null) {
            if (!sixthP.equals("null")) {
                String[] stringArray = sixthP.split(",");
                String s4[] = stringArray[4].split("-");
                String s5[] = stringArray[5].split("-");
                if (!electricityStatus.equals("0")) {
                    String v1, v2, v3;

                    // Single-phase units always use phase-to-neutral values, whatever the stored
                    // preference says.
                    if (voltageEDPtoN.equals("enablePtoN") || JavaBean.isSinglePhase()) {
                        v1 = s4[0] + "V";
                        v2 = s4[1] + "V";
                        v3 = s4[2] + "V";
                    } else {
                        v1 = s5[0] + "V";
                        v2 = s5[1] + "V";
                        v3 = s5[2] + "V";
                    }
                    redVoltageTV.setText(v1);
                    yellowVoltageTV.setText(v2);
                    blueVoltageTv.setText(v3);

                    // In solar mode only the red voltage is shown; on "MS1P" units only the red
                    // amps.
                    if (JavaBean.getSolarMode().equals("1")) {
                        yellowVoltageTV.setText("-");
                        blueVoltageTv.setText("-");
                    }
                    String[] sAmps = stringArray[6].split("-");
                    String a1 = sAmps[0] + "A";
                    String a2 = sAmps[1] + "A";
                    String a3 = sAmps[2] + "A";
                    if (JavaBean.getUnitType().equals("MS1P")) {
                        a2 = "-";
                        a3 = "-";
                    }
                    if (!dispPhaseFailTxt.equals("R")) {
                        redAmpsTV.setText(a1);
                    }
                    if (!dispPhaseFailTxt.equals("Y")) {
                        yellowAmpsTV.setText(a2);
                    }
                    if (!dispPhaseFailTxt.equals("B")) {
                        blueAmpsTV.setText(a3);
                    }
                }
                kWhTV.setText(stringArray[12]);
                String livePacket = JavaBean.getLivePacket();
                String[] livePacketArray = livePacket.split(",");
                String remainingFlow = "0";
                String firstP = JavaBean.getFirstPackets();
                if (firstP != null) {
                    if (!firstP.equals("null")) {
                        String[] firstPacket = firstP.split(",");
                        // Flow mode is first-packet field 50, read when the packet has more than
                        // 50 fields. "1" replaces Watts with today's flow, taken from the part of
                        // live field 33 before "-".
                        if (firstPacket.length > 50) {
                            String fp;
                            fp = firstPacket[50];
                            if (fp.equals("1")) {
                                wattsText.setText("Today Flow");
                                remainingFlow = livePacketArray[33].split("-")[0];
                                wattsTV.setText(remainingFlow);
                            } else {
                                wattsText.setText("Watts");
                                wattsTV.setText(stringArray[13]);
                            }
                        } else {
                            wattsText.setText("Watts");
                            wattsTV.setText(stringArray[13]);
                        }
                        // When either pressure flag in first-packet field 36 or 37 is "1", the
                        // power-factor slot shows pressure from live field 31.
                        String Sp37A = firstPacket[36];
                        String Sp38A = firstPacket[37];
                        if (Sp37A.split("-")[0].equals("1") || Sp38A.split("-")[0].equals("1")) {
                            pfTV.setText("Pressure");
                            String pr = livePacketArray[31];
                            powerFactorTV.setText(pr);
                        } else {
                            pfTV.setText("PowerFactor");
                            powerFactorTV.setText(stringArray[7].split("-")[0]);
                        }
                    }
                }

                // The graph is animated only when loadGraph was set, so repeated calls for the
                // same data do not restart the animation. Smart view is updated on every call.
                if (loadGraph) {
                    setAndLoadGraph(stringArray[8], stringArray[9]);
                }
                setSmartView(stringArray[11], stringArray[10]);

            }
        }
    }

    /**
     * Both inputs are "power-motor" pairs of "HH.MM" times. The dots become colons for display.
     * The checked radio button picks three-phase, two-phase or the summed totals, which are worked
     * out on every call.
     */
    private void setAndLoadGraph(String threePhaseTime, String twoPhaseTime) {
        loadGraph = false;
        String[] sArray1 = threePhaseTime.split("-");
        String threePhasePowerAvailable = sArray1[0];
        String threePhaseMotorRunTime = sArray1[1];
        String[] sArray2 = twoPhaseTime.split("-");
        String twoPhasePowerAvailable = sArray2[0];
        String twoPhaseMotorRunTime = sArray2[1];
        String temp3PP, temp3MR, temp2PP, temp2MR;
        if (JavaBean.getSolarMode().equals("0")) {
            temp3PP = "Electricity: \n" + threePhasePowerAvailable.replace(".", ":");
            temp3MR = "Motor ON: \n" + threePhaseMotorRunTime.replace(".", ":");
            temp2PP = "Electricity: \n" + twoPhasePowerAvailable.replace(".", ":");
            temp2MR = "Motor ON: \n" + twoPhaseMotorRunTime.replace(".", ":");
        } else {
            temp3PP = "Solar power: \n" + threePhasePowerAvailable.replace(".", ":");
            temp3MR = "Motor ON: \n" + threePhaseMotorRunTime.replace(".", ":");
            temp2PP = "Solar power: \n" + twoPhasePowerAvailable.replace(".", ":");
            temp2MR = "Motor ON: \n" + twoPhaseMotorRunTime.replace(".", ":");
        }
        // For example, "03.45" and "01.30" add up to "05:15".
        twoThreePhPowerTime = addTwoTime(threePhasePowerAvailable, twoPhasePowerAvailable);
        twoThreePhMotorTime = addTwoTime(threePhaseMotorRunTime, twoPhaseMotorRunTime);
        if (threePhaseRBtn.isChecked()) {
            electricityTimeTV.setText(temp3PP);
            motorOnTimeTV.setText(temp3MR);
            createGraph(graphData(threePhasePowerAvailable), graphData(threePhaseMotorRunTime));
        } else if (twoPhaseRBtn.isChecked()) {
            electricityTimeTV.setText(temp2PP);
            motorOnTimeTV.setText(temp2MR);
            createGraph(graphData(twoPhasePowerAvailable), graphData(twoPhaseMotorRunTime));
        } else {
            String temp1 = "";
            if (JavaBean.getSolarMode().equals("0")) {
                temp1 = "Electricity: \n" + twoThreePhPowerTime;
            } else {
                temp1 = "Solar power: \n" + twoThreePhPowerTime;
            }
            String temp2 = "Motor ON: \n" + twoThreePhMotorTime;
            electricityTimeTV.setText(temp1);
            motorOnTimeTV.setText(temp2);
            // The summed totals are "HH:MM", so the colon is turned back into a dot here, because
            // graphData splits at the dot.
            createGraph(graphData(twoThreePhPowerTime.replace(":", ".")), graphData(twoThreePhMotorTime.replace(":", ".")));
        }
    }

    /**
     * In flow mode (first-packet field 50 "1") the temperature slot shows the flow rate from live
     * field 34. Otherwise first-packet field 34 chooses temperature or frequency. The summed
     * totals come from the last setAndLoadGraph call.
     */
    private void setSmartView(String Sp11, String Sp10) {
        String firstP = JavaBean.getFirstPackets();
        String livePacket = JavaBean.getLivePacket();
        if (firstP != null) {
            if (!firstP.equals("null")) {
                String[] firstPacket = firstP.split(",");
                String flowRate = livePacket.split(",")[34];
                // the packet sends the flow rate without its decimal point
                flowRate = new StringBuffer(flowRate).insert(flowRate.length() - 1, ".").toString();
                if (firstPacket.length > 50) {
                    String fp = firstPacket[50];
                    if (fp.equals("1")) {
                        tempText.setText("Rate of Flow");
                        temperatureTV.setText(flowRate);
                        // A one-digit "0" becomes ".0" after the insert, so it is shown as "0.0".
                        // "125" is shown as "12.5".
                        if (flowRate.equals(".0")) {
                            temperatureTV.setText("0.0");
                        }
                    } else {
                        setTempFrequency(firstPacket[34], Sp11, Sp10);
                    }
                } else {
                    setTempFrequency(firstPacket[34], Sp11, Sp10);
                }
            }
        }
        powerAvailableTV.setText(twoThreePhPowerTime);
        motorRunTimeTV.setText(twoThreePhMotorTime);
    }

    /**
     * A mode part of "1", "2" or "3" shows temperature. The JavaBean flag it sets also decides the
     * log menu title in onCreateOptionsMenu.
     */
    private void setTempFrequency(String frequencyMode, String temperatureValue, String frequencyValue) {
        String fr[] = frequencyMode.split("-");
        String temperature = "";
        if (fr[0].equals("1") || fr[0].equals("2") || fr[0].equals("3")) {
            temperature = "Temperature(\u00B0c)";
            temperatureTV.setText(temperatureValue);
            JavaBean.setTemperatureEnable(true);
        } else {
            JavaBean.setTemperatureEnable(false);
            temperature = "Frequency";
            temperatureTV.setText(frequencyValue);
        }
        tempText.setText(temperature);
    }

    /**
     * Adds two "HH.MM" times field by field without carrying. addSeconds then carries the excess
     * minutes into hours. A time without a "." throws at the [1] index.
     */
    String addTwoTime(String time1, String time2) {
        String[] sArray1 = time1.split("\\.");
        String[] sArray2 = time2.split("\\.");
        int tempHour = 0, tempMin = 0, tempTime1Hour, tempTime1Min, tempTime2Hour, tempTime2Min;
        tempTime1Hour = Integer.parseInt(sArray1[0]);
        tempTime1Min = Integer.parseInt(sArray1[1]);
        tempTime2Hour = Integer.parseInt(sArray2[0]);
        tempTime2Min = Integer.parseInt(sArray2[1]);

        tempHour = tempHour + tempTime1Hour + tempTime2Hour;
        tempMin = tempMin + tempTime1Min + tempTime2Min;
        return addSeconds(tempHour, tempMin);
    }

    /**
     * Turns hours and minutes into seconds, then back to "HH:MM". For example, 4 h and 75 min give
     * 315 min, that is 18900 s, so 5 h and 15 min: "05:15". Hours are not wrapped, so 30 h gives
     * "30:00".
     */
    String addSeconds(int time1, int time2) {
        int totalMin = time1 * 60 + time2;
        totalMin = totalMin * 60;
        int hours = totalMin / 3600;
        int minutes = (totalMin / 60) % 60;
        return GettingData.numberFormatTwo(hours) + ":" + GettingData.numberFormatTwo(minutes);
    }

    /**
     * Restores the per-unit graph choice, "threePhase" by default. Any stored value other than
     * "twoPhase" or "threePhase" selects "both". Each button then saves its value and redraws the
     * graph.
     */
    private void radioGroupClick() {
        String radioGroupResult = sharedPreferences.getString(unitID + "radioGroup", "threePhase");
        switch (radioGroupResult) {
            case "twoPhase":
                changeViewColor("twoPhase");
                twoPhaseRBtn.setChecked(true);
                break;
            case "threePhase":
                changeViewColor("threePhase");
                threePhaseRBtn.setChecked(true);
                break;
            default:
                changeViewColor("both");
                bothRBtn.setChecked(true);
                break;
        }
        loadGraph = true;
        radioBtbClick(threePhaseRBtn, "threePhase");
        radioBtbClick(twoPhaseRBtn, "twoPhase");
        radioBtbClick(bothRBtn, "both");
    }

    private void radioBtbClick(RadioButton radioButton, final String value) {
        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharedPreferences.edit().putString(unitID + "radioGroup", value).apply();
                changeViewColor(value);
                loadGraph = true;
                packet6Details();
            }
        });
    }

    /**
     * Only two-phase has its own colours; "both" and "threePhase" share the same pair, as in
     * createGraph.
     */
    private void changeViewColor(String value) {
        if (value.equals("twoPhase")) {
            electricityVW.setBackgroundColor(Color.parseColor("#db6c0e"));
            motorVW.setBackgroundColor(Color.parseColor("#8085e9"));
        } else {
            electricityVW.setBackgroundColor(Color.parseColor("#0084d6"));
            motorVW.setBackgroundColor(Color.parseColor("#3daf2c"));
        }
    }

    /**
     * Builds two arcs, electricity and then motor run, with values from graphData. The colour pair
     * follows the two-phase button.
     */
    private void createGraph(float electricity, float motorRun) {
        ArrayList<ArcProgressStackView.Model> models = new ArrayList<>();
        int electricityBc, electricityFc, motorOnBc, motorOnFc;
        electricityBc = Color.parseColor("#c7d8e2");
        motorOnBc = Color.parseColor("#D4EDD1");
        electricityFc = Color.parseColor("#0084d6");
        motorOnFc = Color.parseColor("#3daf2c");
        if (twoPhaseRBtn.isChecked()) {
            electricityBc = Color.parseColor("#e1b997");
            motorOnBc = Color.parseColor("#c0c2ee");
            electricityFc = Color.parseColor("#db6c0e");
            motorOnFc = Color.parseColor("#8085e9");
        }
        models.add(new ArcProgressStackView.Model("", electricity, electricityBc, electricityFc));
        models.add(new ArcProgressStackView.Model("", motorRun, motorOnBc, motorOnFc));
        arcProgressStackView.setModels(models);
        arcProgressStackView.setAnimationDuration(1000);
        arcProgressStackView.animateProgress();
    }

    /**
     * Turns an "HH.MM" time into the arc value: hours count 100 and minutes 100/60 each, as in the
     * motor log graph. For example, "05.30" becomes 550, then (550 + 24) / 24 ≈ 23.92. Only the
     * exact text "00.00" skips the shift and stays 0; without the check it would draw as 1.
     */
    private float graphData(String time) {
        float electrictyValue;
        electrictyValue = Float.parseFloat(time.split("\\.")[0]) * 100 + Float.parseFloat(time.split("\\.")[1]) * 100 / 60;
        if (!time.equals("00.00")) {
            electrictyValue += 24;
            electrictyValue = electrictyValue / 24;
        }
        return electrictyValue;
    }

    /**
     * Changes font and size as well as text. Only setDigitalFont sets the digital font and size
     * again.
     */
    void setNormalFont(TextView textView) {
        textView.setTypeface(normalFont);
        textView.setText(phaseFailTxt);
        textView.setTextSize(18);
    }

    void setDigitalFont(TextView textView) {
        textView.setTypeface(digitalFont);
        textView.setTextSize(34);
    }

    /**
     * Returns days and hours from dateTimeDifference. If either time fails to parse, it returns
     * "0" and "0", so isUnitCommunication reports the unit as communicating.
     */
    private String[] checkCommunication(String serverDateTime, String unitDateTime) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String[] returnString = new String[2];
        returnString[0] = "0";
        returnString[1] = "0";
        try {
            Date date1 = simpleDateFormat.parse(serverDateTime);
            Date date2 = simpleDateFormat.parse(unitDateTime);
            String differenceTimeByMax = GettingData.dateTimeDifference(date1, date2);
            returnString = differenceTimeByMax.split("-");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return returnString;
    }

    private void motorLLClick() {
        motorLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // View-only users get a toast instead of the on/off dialog.
                if (JavaBean.getIsViewOnly() == 0) {
                    showOnOffDialog();
                } else {
                    String msg = "In View Only     Mode!";
                    toastMsg(MainPage.this, msg);
                }
            }
        });
    }

    /**
     * MQTT callback. Only packets whose flag is "0" are handled. The packet number picks the
     * JavaBean slot. Types 2, 3, 5 and 8 are only stored and read later: 2 on the next onStart, 3
     * inside livePacketDetails, 5 by View Status.
     */
    @Override
    public void packetResponse(String packet) {
        if (packet != null) {
            if (!packet.equals("null")) {
                String[] stringArray = packet.split(",");
                // third field is "<packet number>-<flag>"
                String[] numberAndFlag = stringArray[2].split("-");
                if (numberAndFlag[1].equals("0")) {
                    switch (numberAndFlag[0]) {
                        case "0":
                            // A live packet that contains "$##" also carries a sixth packet: the
                            // text before the first "$" plus ",$" becomes the live packet, and the
                            // text after it becomes the sixth. packet6Details runs before
                            // livePacketDetails, so it reads the previous electricityStatus.
                            if (packet.contains("$##")) {
                                String[] dualPackets = packet.split("\\$");
                                JavaBean.setLivePacket(dualPackets[0] + ",$");
                                JavaBean.setSixthPacket(dualPackets[1]);
                                loadGraph = true;
                                packet6Details();
                            } else {
                                JavaBean.setLivePacket(packet);
                            }
                            livePacketDetails();
                            break;
                        case "1":
                            JavaBean.setFirstPackets(packet);
                            packet1Details();
                            break;
                        case "2":
                            JavaBean.setSecondPacket(packet);
                            break;
                        case "3":
                            JavaBean.setThirdPacket(packet);
                            break;
                        case "4":
                            JavaBean.setFourthPacket(packet);
                            packet4Details();
                            break;
                        case "5":
                            JavaBean.setFifthPacket(packet);
                            break;
                        case "6":
                            loadGraph = true;
                            JavaBean.setSixthPacket(packet);
                            packet6Details();
                            break;
                        case "8":
                            JavaBean.setEighthPacket(packet);
                            break;
                    }
                }
            }
        }
    }

    /**
     * When online, a refresh sends the "?" command, fetches the dashboard again and reconnects
     * MQTT if needed. The Volley callbacks stop the spinner; offline, it is stopped here.
     */
    private void swipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (GettingData.isNetworkConnected(MainPage.this)) {
                    refreshCmd();
                    httpUrl();
                    if (!mqttConnection.mqttIsConnected(MainPage.this)) {
                        mqttConnection.setupMqttConnection(MainPage.this);
                        mqttConnect();
                    }
                } else {
                    String msg = "No  Internet Connection";
                    toastMsg(MainPage.this, msg);
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Sends "?" only when MQTT is connected and no refresh was sent in the last 10 seconds.
     */
    private void refreshCmd() {
        if (!isRefreshCmdSent && mqttConnection.mqttIsConnected(this)) {
            isRefreshCmdSent = true;
            publishCmdMQTT("?", this, "");
            refreshTimer();
        }
    }

    private void refreshTimer() {
        new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                isRefreshCmdSent = false;
            }
        }.start();
    }

    /**
     * Runs on each onStart, so the MQTT link is set up again whenever the screen returns.
     */
    private void mqttSetupConnection() {
        if (GettingData.isNetworkConnected(this)) {
            mqttConnection.setupMqttConnection(this);
            mqttConnect();
        } else {
            String msg = "No Internet Connection";
            toastMsg(this, msg);
        }
    }

    /**
     * Acts only when power is on or the unit is stale; with power off on a communicating unit a
     * tap does nothing. A pending on-delay or dry-run time gives an alert first. With phase
     * sensing, any of the four phase-fail values blocks; without it, only "1-R" and "1-Y" do, so
     * "1-B" and "1--" still allow it.
     */
    private void showOnOffDialog() {
        if (electricityStatus.equals("1") || !communicationStatus) {
            if (motorOnDelayTime.equals("0:0")) {
                String[] motorDryrunResTime = dryRunResumeTime.split("-");
                if ((motorDryrunResTime[0].equals("1") && motorDryrunResTime[1].equals("00:00")) || (motorDryrunResTime[0].equals("0"))) {
                    if (JavaBean.isPhaseSensing() && (!phaseStatus.equals("1-B") && !phaseStatus.equals("1--") && !phaseStatus.equals("1-R") && !phaseStatus.equals("1-Y"))) {
                        onOffImageDialog();
                    } else if (!JavaBean.isPhaseSensing() && (!phaseStatus.equals("1-R") && !phaseStatus.equals("1-Y"))) {
                        onOffImageDialog();
                    } else {
                        Toast.makeText(MainPage.this, "Phase Fail can't switch ON", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    String msg = "Dryrun Resume Time " + motorDryrunResTime[1] + ". Press OK to switch ON.";
                    alert(msg, "");
                }
            } else {
                String msg = "Motor ON Delay Time " + motorOnDelayTime + ". Please wait";
                alert(msg, "");
            }
        }
    }

    /**
     * Flow units, with first-packet field 50 equal to "1", get the options dialog with a
     * flow-limited ON. Every other case, including a missing or short first packet, gets the plain
     * on/off dialog.
     */
    private void onOffImageDialog() {
        String firstPacket = JavaBean.getFirstPackets();
        if (firstPacket != null) {
            if (!firstPacket.equals("null")) {
                String[] sArray = firstPacket.split(",");
                if (sArray.length > 50) {
                    String fp50 = sArray[50];
                    if (fp50.equals("1")) {
                        motorOnOffOptionsClk();
                    } else {
                        motorOnOffLayoutClk();
                    }
                } else {
                    motorOnOffLayoutClk();
                }
            } else {
                motorOnOffLayoutClk();
            }
        } else {
            motorOnOffLayoutClk();
        }
    }

    private void motorOnOffLayoutClk() {
        View layout = getLayoutInflater().inflate(R.layout.motor_on_off_layout, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(layout);
        onOffDialog = dialog.create();
        onOffDialog.show();
        // The images are looked up after show(), when the dialog's content view is in place.
        onImg = onOffDialog.findViewById(R.id.onImgID);
        offImg = onOffDialog.findViewById(R.id.offImgID);
        onImgClick();
        offImgClick();
    }

    /**
     * A command over MQTT starts the blink timer and closes the dialog. Offline, the user is asked
     * whether to send "ON" by SMS instead. The dialog closes in every case.
     */
    private void onImgClick() {
        onImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GettingData.isNetworkConnected(MainPage.this)) {
                    if (mqttConnection.mqttIsConnected(MainPage.this)) {
                        publishCmdMQTT("ON", MainPage.this, "yesBlink");
                        countTimer();
                        motorOnOffTimer = "on";
                    } else {
                        String msg = "Command not sent please try again";
                        Toast.makeText(MainPage.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    String msg = "Data Connection not available";
                    Toast.makeText(MainPage.this, msg, Toast.LENGTH_SHORT).show();
                    msg = "Data Connection not available.\nTry out in sms?";
                    alert(msg, "ON");
                }
                onOffDialog.cancel();
            }
        });
    }

    /**
     * Same as onImgClick, but sends "OFF".
     */
    private void offImgClick() {
        offImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GettingData.isNetworkConnected(MainPage.this)) {
                    if (mqttConnection.mqttIsConnected(MainPage.this)) {
                        publishCmdMQTT("OFF", MainPage.this, "yesBlink");
                        countTimer();
                        motorOnOffTimer = "off";
                    } else {
                        String msg = "Command not sent please try again";
                        Toast.makeText(MainPage.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    String msg = "Data Connection not available";
                    Toast.makeText(MainPage.this, msg, Toast.LENGTH_SHORT).show();
                    msg = "Data Connection not available.\nTry out in sms?";
                    alert(msg, "OFF");

                }
                onOffDialog.cancel();
            }
        });
    }

    /**
     * Reached only when the first packet has more than 50 fields, so the fp[50] read has a value.
     * The flow option is shown only when it is "1".
     */
    private void motorOnOffOptionsClk() {
        View layout = getLayoutInflater().inflate(R.layout.motoronoff_options, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(layout);
        onOffDialog = dialog.create();
        onOffDialog.show();
        String firstPacketSt = JavaBean.getFirstPackets();
        if (firstPacketSt != null) {
            if (!firstPacketSt.equals("null")) {
                String fp[] = firstPacketSt.split(",");
                motorOnNormal = onOffDialog.findViewById(R.id.motorOnNormalTvID);
                motorOnFlow = onOffDialog.findViewById(R.id.motorOnFlowTvID);
                motorOff = onOffDialog.findViewById(R.id.motorOffTvID);
                TextView cancel = onOffDialog.findViewById(R.id.motorCancelTvID);
                View view = onOffDialog.findViewById(R.id.motorOnFlowVWID);
                if (fp[50].equals("1")) {
                    motorOnFlow.setVisibility(View.VISIBLE);
                    view.setVisibility(View.VISIBLE);
                } else {
                    motorOnFlow.setVisibility(View.GONE);
                    view.setVisibility(View.GONE);
                }
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onOffDialog.cancel();
                    }
                });
                motorOnNormalClk();
                motorOnFlowClk();
                motorOffClk();
            }
        }
    }

    private void motorOnNormalClk() {
        motorOnNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GettingData.isNetworkConnected(MainPage.this)) {
                    if (mqttConnection.mqttIsConnected(MainPage.this)) {
                        publishCmdMQTT("ON", MainPage.this, "yesBlink");
                        countTimer();
                        motorOnOffTimer = "on";
                    } else {
                        String msg = "Command not sent please try again";
                        Toast.makeText(MainPage.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    String msg = "Data Connection not available";
                    Toast.makeText(MainPage.this, msg, Toast.LENGTH_SHORT).show();
                    msg = "Data Connection not available.\nTry out in sms?";
                    alert(msg, "ON");
                }
                onOffDialog.cancel();
            }
        });

    }

    /**
     * Opens a second dialog for a capacity. The number is formatted by GettingData.numberFormatSix
     * and sent as "ON-<number>". Text that is not an integer makes Integer.parseInt throw. An
     * empty entry shows a toast, but the OK button still closes the dialog, so the user opens it
     * again.
     */
    private void motorOnFlowClk() {
        motorOnFlow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View layout = getLayoutInflater().inflate(R.layout.edit_text, null);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainPage.this);
                alertDialog.setView(layout);
                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // capacityDialog is assigned before the dialog is shown, so it is set when
                        // this listener runs.
                        flowCapacityET = capacityDialog.findViewById(R.id.flowCapacityETID);
                        String flowCapacity = flowCapacityET.getText().toString();
                        if (!flowCapacity.isEmpty()) {
                            int cap = Integer.parseInt(flowCapacity);
                            flowCapacity = GettingData.numberFormatSix(cap);
                            flowCapacity = "ON-" + flowCapacity;
                            if (GettingData.isNetworkConnected(MainPage.this)) {
                                if (mqttConnection.mqttIsConnected(MainPage.this)) {
                                    publishCmdMQTT(flowCapacity, MainPage.this, "yesBlink");
                                    countTimer();
                                    motorOnOffTimer = "on";
                                } else {
                                    String msg = "Command not sent please try again";
                                    Toast.makeText(MainPage.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                String msg = "Data Connection not available";
                                Toast.makeText(MainPage.this, msg, Toast.LENGTH_SHORT).show();
                                msg = "Data Connection not available.\nTry out in sms?";
                                alert(msg, flowCapacity);
                            }
                            onOffDialog.cancel();
                            capacityDialog.cancel();
                        } else {
                            String msg = "Please enter capacity";
                            Toast.makeText(MainPage.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                alertDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onOffDialog.cancel();
                        capacityDialog.cancel();
                    }
                });
                capacityDialog = alertDialog.create();
                capacityDialog.show();
            }
        });
    }

    /**
     * Same flow as offImgClick in the options dialog: MQTT when connected, otherwise an offer to
     * send "OFF" by SMS.
     */
    private void motorOffClk() {
        motorOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GettingData.isNetworkConnected(MainPage.this)) {
                    if (mqttConnection.mqttIsConnected(MainPage.this)) {
                        publishCmdMQTT("OFF", MainPage.this, "yesBlink");
                        countTimer();
                        motorOnOffTimer = "off";
                    } else {
                        String msg = "Command not sent please try again";
                        Toast.makeText(MainPage.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    String msg = "Data Connection not available.\nTry out in sms?";
                    alert(msg, "OFF");
                    msg = "Data Connection not available";
                    Toast.makeText(MainPage.this, msg, Toast.LENGTH_SHORT).show();
                }
                onOffDialog.cancel();
            }
        });
    }

    /**
     * Runs for 60 seconds, ticking every 500 ms, so the image changes about 120 times. On finish
     * it clears the pending command keys, so later live packets stop checking its status, and
     * livePacketDetails redraws the real motor image.
     */
    private void countTimer() {
        if (timer != null) {
            timer.cancel();
        }
        // blinks the motor image while waiting for the command result
        timer = new CountDownTimer(60000, 500) {
            @Override
            public void onTick(long l) {
                if (count == 1) {
                    count = 0;
                    motorImg.setImageResource(R.drawable.motor_on);
                } else {
                    motorImg.setImageResource(R.drawable.motor_off);
                    count = 1;
                }
            }

            @Override
            public void onFinish() {
                sharedPreferences.edit().putString(unitID + "randomNumBlink", "").apply();
                sharedPreferences.edit().putString(unitID + "randomNum", "").apply();
                livePacketDetails();
            }
        }.start();
    }

    /**
     * Later checks override earlier ones. Power factor log is hidden when the tank is enabled or
     * smart view is off. Smart view is hidden for "MS1P", "PGSM" or solar units. The flow log is
     * shown only when first-packet field 50 is "1"; with no first packet it keeps the menu
     * resource's default. View-only hides timer and settings.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_page_menu, menu);
        this.menu = menu;
        if (!JavaBean.isTemperatureEnable()) {
            menu.findItem(R.id.powerFactorTempMenuID).setTitle("Power Factor Log");
        }
        if (JavaBean.isOhtEnable()) {
            menu.findItem(R.id.powerFactorTempMenuID).setVisible(false);
        }
        if (JavaBean.getUnitType().equals("MS1P") || JavaBean.getUnitType().equals("PGSM") || JavaBean.getSolarMode().equals("1")) {
            menu.findItem(R.id.smartViewMenuID).setVisible(false);
        }
        if (sharedPreferences.getString(unitID + "isSmartViewEnable", "no").equals("no")) {
            menu.findItem(R.id.smartViewMenuID).setChecked(false);
            menu.findItem(R.id.powerFactorTempMenuID).setVisible(false);
        } else {
            menu.findItem(R.id.smartViewMenuID).setChecked(true);
        }

        String firstPacket = JavaBean.getFirstPackets();
        if (firstPacket != null) {
            if (!firstPacket.equals("null")) {
                String[] sArray = firstPacket.split(",");
                if (sArray.length > 50) {
                    String fp50 = sArray[50];
                    if (fp50.equals("1")) {
                        menu.findItem(R.id.flowLogMenuID).setVisible(true);
                    } else {
                        menu.findItem(R.id.flowLogMenuID).setVisible(false);
                    }
                } else {
                    menu.findItem(R.id.flowLogMenuID).setVisible(false);
                }
            }
        }
        if (JavaBean.getIsViewOnly() == 1) {
            menu.findItem(R.id.TimerSettingMenuID).setVisible(false);
            menu.findItem(R.id.settingsMenuID).setVisible(false);
        }
        return true;
    }

    /**
     * Every branch falls through to the superclass call. The smart view toggle saves its state per
     * unit and shows or hides the power factor log with it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    break;
                case R.id.TimerSettingMenuID:
                    Intent timerSettingIntent = new Intent(MainPage.this, TimerSetting.class);
                    startActivity(timerSettingIntent);
                    break;
                case R.id.viewStatusMenuID:
                    Intent viewStatusIntent = new Intent(MainPage.this, ViewStatus.class);
                    startActivity(viewStatusIntent);
                    break;
                case R.id.motorLogMenuID:
                    Intent motorLogIntent = new Intent(this, MotorLog.class);
                    startActivity(motorLogIntent);
                    break;
                case R.id.voltageAmpsMenuID:
                    Intent voltageAmpsIntent = new Intent(MainPage.this, VoltageAmpsLog.class);
                    startActivity(voltageAmpsIntent);
                    break;
                case R.id.powerFactorTempMenuID:
                    Intent powerFactorTemperatureIntent = new Intent(MainPage.this, PowerFactorAndTempLog.class);
                    startActivity(powerFactorTemperatureIntent);
                    break;
                case R.id.flowLogMenuID:
                    Intent flowLogIntent = new Intent(MainPage.this, FlowLog.class);
                    startActivity(flowLogIntent);
                    break;
                case R.id.settingsMenuID:
                    Intent settingIntent = new Intent(MainPage.this, MainSetting.class);
                    settingsOpened = 1;
                    startActivity(settingIntent);
                    break;

                case R.id.smartViewMenuID:
                    if (item.isChecked()) {
                        item.setChecked(false);
                        smartViewLL.setVisibility(View.GONE);
                        graphDataLL.setVisibility(View.VISIBLE);
                        menu.findItem(R.id.powerFactorTempMenuID).setVisible(false);
                        sharedPreferences.edit().putString(unitID + "isSmartViewEnable", "no").apply();
                    } else {
                        item.setChecked(true);
                        smartViewLL.setVisibility(View.VISIBLE);
                        graphDataLL.setVisibility(View.GONE);
                        menu.findItem(R.id.powerFactorTempMenuID).setVisible(true);
                        sharedPreferences.edit().putString(unitID + "isSmartViewEnable", "yes").apply();
                    }
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Restores the per-unit smart view choice, off by default, when the screen is created.
     */
    private void hideAndShowGraph() {
        if (sharedPreferences.getString(unitID + "isSmartViewEnable", "no").equals("no")) {
            smartViewLL.setVisibility(View.GONE);
            graphDataLL.setVisibility(View.VISIBLE);
        } else {
            smartViewLL.setVisibility(View.VISIBLE);
            graphDataLL.setVisibility(View.GONE);
        }
    }

    /**
     * The device detail is "x-number", and the part after the first "-" is used. ACTION_SENDTO
     * with a "smsto:" URI opens a messaging app with the command as the body, and the user still
     * has to send it. If no app can handle it, the exception is caught.
     */
    private void smsCommand(String str) {
        String json = JavaBean.getDeviceDetail();
        if (json != null && !TextUtils.equals(json, "") && !TextUtils.equals(json, "null")) {
            String[] deviceDetail = json.split("-");
            String num = deviceDetail[1];

            Uri sms_uri = Uri.parse("smsto:" + num);
            Intent sms_intent = new Intent(Intent.ACTION_SENDTO, sms_uri);
            sms_intent.putExtra("sms_body", str);
            try {
                startActivity(sms_intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            String msg = "No device number";
            normalToast(this, msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The MQTT link is torn down only if it is still connected, and any failure during
            // teardown is caught.
            if (mqttConnection.mqttIsConnected(this)) {
                mqttUnSubscribe();
                mqttDisconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for the status of the pending command; the answer arrives in getUrlResponse
     * as "cmd_status".
     */
    private void checkRandomNumUrl(String randomNum) {
        String baseUrl = JavaBean.getIpAddress(this) + "cmd_status&random_no=" + randomNum + "&serial_no=" + unitID;
        makeServiceCall(baseUrl);
    }

    /**
     * "2" and "0" are final: the pending keys are cleared, so livePacketDetails stops checking,
     * and a running blink is stopped and the real state redrawn. Any other value keeps the command
     * pending until the next live packet checks again.
     */
    private void randomNumStatus(String sent) {
        if (sent.equals("2") || sent.equals("0")) {
            sharedPreferences.edit().putString(unitID + "switch", "").apply();
            sharedPreferences.edit().putString(unitID + "randomNum", "").apply();
            sharedPreferences.edit().putString(unitID + "randomNumBlink", "").apply();
            if (timer != null) {
                timer.cancel();
                livePacketDetails();
            }
        }
    }

    /**
     * The stored "number@timestamp" restarts the blink only when the difference from now is 0
     * days, 0 hours and 0 minutes; otherwise the key is cleared. If either time fails to parse,
     * requireNonNull throws.
     */
    private void startBlink() {
        String randomNumBlink = sharedPreferences.getString(unitID + "randomNumBlink", "");
        if (!randomNumBlink.equals("")) {
            String sArray[] = randomNumBlink.split("@");
            Date date1 = null, date2 = null;
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                date1 = dateFormat.parse(sArray[1]);
                date2 = dateFormat.parse(GettingData.dateTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Objects.requireNonNull(date1);
            Objects.requireNonNull(date2);
            String difference = GettingData.dateTimeDifference(date1, date2);
            String splitDiff[] = difference.split("-");
            int day, hour, min;
            day = Integer.parseInt(splitDiff[0]);
            hour = Integer.parseInt(splitDiff[1]);
            min = Integer.parseInt(splitDiff[2]);
            if (day == 0 && hour == 0 && min == 0) {
                countTimer();
            } else {
                sharedPreferences.edit().putString(unitID + "randomNumBlink", "").apply();
            }
        }
    }

    /**
     * A count of days left above 3, including the default of 4 used when a date is missing, gives
     * no reminder. 1 to 3 days warns of expiry, 0 means it expires today, and a negative count
     * means it has expired. For example, SMS at 2 days and GPRS at 0 shows "GPRS pack expires
     * today" and the SMS date.
     */
    private void rechargeRemainder() {
        String smsExpDate = JavaBean.getSmsExpDate();
        String gprsExpDate = JavaBean.getGprsExpDate();
        long gprsRemaining = 4;
        long smsRemaining = 4;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            String currentDate = GettingData.dateTime().split(" ")[0];
            Date date1 = simpleDateFormat.parse(currentDate);
            if (smsExpDate != null && !smsExpDate.equals("null")) {
                Date smsExpDateD = simpleDateFormat.parse(smsExpDate);
                smsRemaining = dateTimeDifference(smsExpDateD, date1);
            }
            if (gprsExpDate != null && !gprsExpDate.equals("null")) {
                Date gprsExpDateD = simpleDateFormat.parse(gprsExpDate);
                gprsRemaining = dateTimeDifference(gprsExpDateD, date1);
            }
            if ((smsRemaining <= 3 && smsRemaining > 0) && (gprsRemaining <= 3 && gprsRemaining > 0)) {
                String msg = "GPRS pack will expire on \n" + gprsExpDate + ".\nSMS pack will expire on \n" + smsExpDate + ".";
                showSimpleAlert(this, "Reminder..!!", msg);
            } else if (smsRemaining <= 3 && smsRemaining > 0) {
                String msg;
                if (gprsRemaining == 0) {
                    msg = "GPRS pack expires today.\nSMS pack will expire on " + smsExpDate + ".";
                    showSimpleAlert(this, "Reminder..!!", msg);
                } else if (gprsRemaining < 0) {
                    msg = "GPRS pack expired on " + gprsExpDate + "\nSMS pack will expire on " + smsExpDate + ".";
                    showSimpleAlert(this, "Reminder..!!", msg);
                } else {
                    msg = "SMS pack will expire on " + smsExpDate + ".";
                    showSimpleAlert(this, "Reminder..!!", msg);
                }
            } else if (gprsRemaining <= 3 && gprsRemaining > 0) {
                String msg;
                if (smsRemaining == 0) {
                    msg = "GPRS pack will expire on " + gprsExpDate + "\nSMS pack expires today.";
                    showSimpleAlert(this, "Reminder..!!", msg);
                } else if (smsRemaining < 0) {
                    msg = "GPRS pack will expire on " + gprsExpDate + "\nSms pack expired on " + smsExpDate + ".";
                    showSimpleAlert(this, "Reminder..!!", msg);
                } else {
                    msg = "GPRS pack will expire on " + gprsExpDate + ".";
                    showSimpleAlert(this, "Reminder..!!", msg);
                }
            } else {
                String msg;
                if (smsRemaining == 0 && gprsRemaining == 0) {
                    msg = "GPRS and SMS pack expires today.";
                    showSimpleAlert(this, "Reminder..!!", msg);
                } else if (gprsRemaining == 0 && smsRemaining < 0) {
                    msg = "GPRS pack expires today.\nSMS pack expired on " + smsExpDate + ".";
                    showSimpleAlert(this, "Reminder..!!", msg);
                } else if (gprsRemaining < 0 && smsRemaining == 0) {
                    msg = "GPRS pack expired on " + gprsExpDate + "\nSms pack expires today.";
                    showSimpleAlert(this, "Reminder..!!", msg);
                } else if (gprsRemaining < 0 && smsRemaining < 0) {
                    msg = "GPRS pack expired on " + gprsExpDate + "\nSms pack expired on " + smsExpDate + ".";
                    showSimpleAlert(this, "Reminder..!!", msg);
                } else {
                    if (smsRemaining == 0) {
                        msg = "SMS pack expires today.";
                        showSimpleAlert(this, "Reminder..!!", msg);
                    } else if (smsRemaining < 0) {
                        msg = "Sms pack expired on " + smsExpDate + ".";
                        showSimpleAlert(this, "Reminder..!!", msg);
                    } else {
                        if (gprsRemaining == 0) {
                            msg = "GPRS pack expires today.";
                            showSimpleAlert(this, "Reminder..!!", msg);
                        } else if (gprsRemaining < 0) {
                            msg = "GPRS pack expired on " + gprsExpDate + ".";
                            showSimpleAlert(this, "Reminder..!!", msg);
                        }
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Whole days from d2 to d1, with integer division cutting toward zero: 36 hours give 1, and
     * minus 36 hours give -1.
     */
    private long dateTimeDifference(Date d1, Date d2) {
        long remaining = d1.getTime() - d2.getTime();
        return (remaining / (24 * 60 * 60 * 1000));
    }

    /**
     * The wave progress takes the whole-number part, so "45.7" draws 45 while both labels keep
     * "45.7 %".
     */
    public void percentage() {
        int ohtsumppsn;
        int ohtsumpsn;
        if (isOhtEnable.equals("1") && isSumpEnable.equals("1")) {
            ohtsumppsn = (int) Float.parseFloat(ohtPercent);
            ohtSumpWaveLoad.setProgressValue(ohtsumppsn);
            ohtSumpWaveLoad.setBottomTitle(ohtPercent + " %");
            wliLevelTVID1.setText(ohtPercent + " %");
            ohtsumpsn = (int) Float.parseFloat(sumpPercent);
            sumpWaveLoad.setProgressValue(ohtsumpsn);
            sumpWaveLoad.setBottomTitle(sumpPercent + " %");
            wliLevelTVID2.setText(sumpPercent + " %");
        } else if (isSumpEnable.equals("1")) {
            ohtsumpsn = (int) Float.parseFloat(sumpPercent);
            sumpWaveLoad.setProgressValue(ohtsumpsn);
            sumpWaveLoad.setBottomTitle(sumpPercent + " %");
            wliLevelTVID2.setText(sumpPercent + " %");
        } else if (isOhtEnable.equals("1")) {
            ohtsumppsn = (int) Float.parseFloat(ohtPercent);
            ohtSumpWaveLoad.setProgressValue(ohtsumppsn);
            ohtSumpWaveLoad.setBottomTitle(ohtPercent + " %");
            wliLevelTVID1.setText(ohtPercent + " %");
        }
    }

    /**
     * A level is turned into a percent as level × 3.18 ÷ divisor × 100, truncated and capped at
     * 100. For example, 1.5 with a divisor of 10 gives 47.7, so 47. A divisor of "0" gives
     * infinity, which the int cast turns into the largest int, so it is capped to 100.
     */
    public void meter() {
        int ohtsumppsn;
        int ohtsumpsn;
        if (isOhtEnable.equals("1") && isSumpEnable.equals("1")) {
            if (ohtPercent.equals("0.0") && sumpPercent.equals("0.0")) {
                ohtSumpWaveLoad.setProgressValue(0);
                ohtSumpWaveLoad.setBottomTitle("0 %");
                wliLevelTVID1.setText(ohtPercent + " m");
                sumpWaveLoad.setProgressValue(0);
                sumpWaveLoad.setBottomTitle("0 %");
                wliLevelTVID2.setText(sumpPercent + " m");
            } else {
                float granDiaFeet1 = (float) (Float.parseFloat(ohtPercent) * 3.18);
                float tankHeightInFeet = Float.parseFloat(ohth);
                float ohtfeet = granDiaFeet1 / tankHeightInFeet * 100;
                float granDiaFeetSump = (float) (Float.parseFloat(sumpPercent) * 3.18);
                float sumpheightft = Float.parseFloat(sumph);
                float sumpfeet = granDiaFeetSump / sumpheightft * 100;
                ohtsumppsn = (int) ohtfeet;
                ohtsumpsn = (int) sumpfeet;
                if (ohtsumpsn > 100) {
                    ohtsumpsn = 100;
                }
                if (ohtsumppsn > 100) {
                    ohtsumppsn = 100;
                }
                ohtSumpWaveLoad.setProgressValue(ohtsumppsn);
                ohtSumpWaveLoad.setBottomTitle(ohtsumppsn + " %");
                wliLevelTVID1.setText(ohtPercent + " m");
                sumpWaveLoad.setProgressValue(ohtsumpsn);
                sumpWaveLoad.setBottomTitle(ohtsumpsn + " %");
                wliLevelTVID2.setText(sumpPercent + " m");
            }
        } else if (isOhtEnable.equals("1")) {
            // This block does not return, so the calculation below runs as well and, with a
            // non-zero divisor, again draws 0 for a "0.0" level.
            if (ohtPercent.equals("0.0")) {
                ohtSumpWaveLoad.setProgressValue(0);
                ohtSumpWaveLoad.setBottomTitle("0 %");
                wliLevelTVID1.setText(ohtPercent + " m");
            }
            float granDiaFeet = (float) (Float.parseFloat(ohtPercent) * 3.18);
            float tankHeightInFeet = Float.parseFloat(ohth);
            float ohtfeet = granDiaFeet / tankHeightInFeet * 100;
            ohtsumpsn = (int) ohtfeet;
            if (ohtsumpsn > 100) {
                ohtsumpsn = 100;
            }
            ohtSumpWaveLoad.setProgressValue(ohtsumpsn);
            ohtSumpWaveLoad.setBottomTitle(ohtsumpsn + " %");
            wliLevelTVID1.setText(ohtPercent + " m");
        } else if (isSumpEnable.equals("1")) {
            if (sumpPercent.equals("0.0")) {
                sumpWaveLoad.setProgressValue(0);
                sumpWaveLoad.setBottomTitle("0 %");
                wliLevelTVID2.setText(sumpPercent + " m");
            } else {
                float granDiaFeetSump = (float) (Float.parseFloat(sumpPercent) * 3.18);
                float sumpheightft = Float.parseFloat(sumph);
                float sumpfeet = granDiaFeetSump / sumpheightft * 100;
                ohtsumppsn = (int) sumpfeet;
                if (ohtsumppsn > 100) {
                    ohtsumppsn = 100;
                }
                sumpWaveLoad.setProgressValue(ohtsumppsn);
                sumpWaveLoad.setBottomTitle(ohtsumppsn + " %");
                wliLevelTVID2.setText(sumpPercent + " m");
            }
        }
    }

    /**
     * Here the percent is level ÷ divisor × 100, with no extra factor. For example, 6.0 with a
     * divisor of 12 gives 50. Results are truncated and capped at 100, and the labels keep the raw
     * level in feet.
     */
    public void feet() {
        int ohtsumppsn;
        int ohtsumpsn;
        if (isOhtEnable.equals("1") && isSumpEnable.equals("1")) {
            if (ohtPercent.equals("0.0") && sumpPercent.equals("0.0")) {
                ohtSumpWaveLoad.setProgressValue(0);
                ohtSumpWaveLoad.setBottomTitle("0 %");
                wliLevelTVID1.setText(ohtPercent + " ft");
                sumpWaveLoad.setProgressValue(0);
                sumpWaveLoad.setBottomTitle("0 %");
                wliLevelTVID2.setText(sumpPercent + " ft");
            } else {
                float ohtfeet = Float.parseFloat(ohtPercent) / Float.parseFloat(ohth) * 100;
                float sumpfeet = Float.parseFloat(sumpPercent) / Float.parseFloat(sumph) * 100;

                ohtsumppsn = (int) ohtfeet;
                ohtsumpsn = (int) sumpfeet;
                if (ohtsumpsn > 100) {
                    ohtsumpsn = 100;
                }
                if (ohtsumppsn > 100) {
                    ohtsumppsn = 100;
                }
                ohtSumpWaveLoad.setProgressValue(ohtsumppsn);
                ohtSumpWaveLoad.setBottomTitle(ohtsumppsn + " %");
                wliLevelTVID1.setText(ohtPercent + " ft");
                sumpWaveLoad.setProgressValue(ohtsumpsn);
                sumpWaveLoad.setBottomTitle(ohtsumpsn + " %");
                wliLevelTVID2.setText(sumpPercent + " ft");
            }
        } else if (isOhtEnable.equals("1")) {
            if (ohtPercent.equals("0.0")) {
                ohtSumpWaveLoad.setProgressValue(0);
                ohtSumpWaveLoad.setBottomTitle("0 %");
                wliLevelTVID1.setText(ohtPercent + " ft");
            }
            float ohtfeet = Float.parseFloat(ohtPercent) / Float.parseFloat(ohth) * 100;
            ohtsumpsn = (int) ohtfeet;
            if (ohtsumpsn > 100) {
                ohtsumpsn = 100;
            }
            ohtSumpWaveLoad.setProgressValue(ohtsumpsn);
            ohtSumpWaveLoad.setBottomTitle(ohtsumpsn + " %");
            wliLevelTVID1.setText(ohtPercent + " ft");
        } else if (isSumpEnable.equals("1")) {
            if (sumpPercent.equals("0.0")) {
                sumpWaveLoad.setProgressValue(0);
                sumpWaveLoad.setBottomTitle("0 %");
                wliLevelTVID2.setText(sumpPercent + " ft");
            } else {
                float sumpfeet = Float.parseFloat(sumpPercent) / Float.parseFloat(sumph) * 100;
                ohtsumppsn = (int) sumpfeet;
                if (ohtsumppsn > 100) {
                    ohtsumppsn = 100;
                }
                sumpWaveLoad.setProgressValue(ohtsumppsn);
                sumpWaveLoad.setBottomTitle(ohtsumppsn + " %");
                wliLevelTVID2.setText(sumpPercent + " ft");
            }
        }
    }

    /**
     * Public with a View parameter, the form Android requires for a layout onClick handler. It
     * opens Lconlog for the tank with its shown level, RF value, a height of 100 in percent mode
     * or the divisor otherwise, the display mode and the device ID.
     */
    public void ohtclick(View v) {
        if (dispmode.equals("1")) {
            theight = Float.parseFloat("100");
        } else {
            theight = Float.parseFloat(ohth);
        }

        Intent OHTIntent = new Intent(getApplicationContext(), Lconlog.class);
        OHTIntent.putExtra("wlilevel", wliLevelTVID1.getText().toString());
        OHTIntent.putExtra("wlirf", ohtrfvalue.getText().toString());
        OHTIntent.putExtra("wlimode", "OHT");
        OHTIntent.putExtra("wlitheight", theight);
        OHTIntent.putExtra("wliunit", dispmode);
        OHTIntent.putExtra("deviceid", deviceID);
        startActivity(OHTIntent);
    }

    /**
     * Same as ohtclick for the sump, with the sump level, RF value and divisor.
     */
    public void sumpclick(View v) {
        if (dispmode.equals("1")) {
            theight = Float.parseFloat("100");
        } else {
            theight = Float.parseFloat(sumph);
        }
        Intent OHTIntent = new Intent(getApplicationContext(), Lconlog.class);
        OHTIntent.putExtra("wlilevel", wliLevelTVID2.getText().toString());
        OHTIntent.putExtra("wlirf", sumprfvalue.getText().toString());
        OHTIntent.putExtra("wlimode", "SUMP");
        OHTIntent.putExtra("wlitheight", theight);
        OHTIntent.putExtra("wliunit", dispmode);
        OHTIntent.putExtra("deviceid", deviceID);
        startActivity(OHTIntent);
    }
}
