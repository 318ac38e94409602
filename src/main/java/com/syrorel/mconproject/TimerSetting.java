/*
 * Lets the user view and change the timer modes of the unit whose id comes from JavaBean: auto
 * mode, auto mode 2, ORT, ONT, cyclic, MRT and ten schedule slots. Device values come from the
 * comma-separated third packet, which fills the time fields and, when no command is pending, the
 * switches. Each change goes through a confirmation dialog that publishes a text command over
 * MQTT, stores it as "command@date-time" in the "LoginFile" preferences under the unit id plus
 * "switch", and starts a 60-second countdown that clears it. While that stored command exists,
 * switchSharedPref rebuilds the switches from it instead of from the packet. Turning most modes on
 * first clears several other mode switches on screen.
 */
package com.syrorel.mconproject;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

/**
 * Listens for slot selection on its own spinner; the selected position becomes the slot number of
 * the next schedule command.
 */
public class TimerSetting extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Collapsible panels holding each mode's input fields; scheduleTimerExpand's open state also
     * counts as the schedule mode being in use when expandCurrentLayout decides whether to reload
     * state.
     */
    private ExpandableRelativeLayout ortExpand, ontExpand, cyclicExpand, motorRunTimeExpand, scheduleTimerExpand;

    private Switch autoModeSW, autoModeTwoSW, ortSW, ontSW, cyclicTimerSW, motorRunTimeSW, scheduleTimerSW;

    /**
     * ortED, ontED, cyclicED and mrtED hold the enable flags last read from the packet, where "1"
     * means on. They start empty so the equals checks in the click handlers work before any
     * packet, and they decide whether switching a mode off must send a disable command or only
     * close its panel.
     */
    private String unitID, ortED = "", ontED = "", cyclicED = "", mrtED = "", scheduleED = "";
    /**
     * Spinner position 0 to 9, set in onItemSelected and placed right after "ST" in the schedule
     * command.
     */
    private int scheduleTimerPosition;

    private Spinner timerListSpinner;
    /**
     * Ten labels, one per schedule slot; position i matches entry i of the on and off time lists,
     * which come from packet fields 4 to 13.
     */
    private String[] timerListArray = {"Timer 0", "Timer 1", "Timer 2", "Timer 3", "Timer 4",
            "Timer 5", "Timer 6", "Timer 7", "Timer 8", "Timer 9"};

    private EditText startTimeOrtET, runningTimeOrtET, setDurationOntET, onTimeCyclicET, offTimeCyclicET,
            setDurationMotorRunET, onTimeScheduleTimerET, offTimeScheduleTimerET;

    private Button ortSendBtn, ontSendBtn, cyclicSendBtn, motorRunTimeSendBtn, scheduleSendBtn, timerListSendBtn;

    private TextView scheduleTimerTV;

    /**
     * Per-slot on and off times as the packet gives them, refilled in slot order each time
     * thirdPacketDetails parses a packet.
     */
    private ArrayList<String> onTimeScheduleArray, offTimeScheduleArray;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Countdown for the pending command; null when none is running, and set back to null in
     * onFinish.
     */
    private CountDownTimer timer;

    /**
     * Preferences file "LoginFile"; the key unitID + "switch" holds the pending command as
     * "command@yyyy-MM-dd HH:mm:ss", or "" when none is pending.
     */
    private SharedPreferences switchSP;
    MQTTConnection mqttConnection;

    /**
     * Read once in onCreate, so a change of the setting takes effect the next time the screen is
     * created.
     */
    private boolean is24HoursFormatEnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer_setting);

        autoModeSW = findViewById(R.id.autoModeSWID);
        autoModeTwoSW = findViewById(R.id.autoModeTwoTSSWID);
        ortSW = findViewById(R.id.ortSWID);
        ontSW = findViewById(R.id.ontSWID);
        cyclicTimerSW = findViewById(R.id.cyclicTimerSWID);
        motorRunTimeSW = findViewById(R.id.motorRunTimeSWID);
        scheduleTimerSW = findViewById(R.id.scheduleTimerSWID);

        ortExpand = findViewById(R.id.ortExpandID);
        ontExpand = findViewById(R.id.ontExpandID);
        cyclicExpand = findViewById(R.id.cyclicTimerExpandID);
        motorRunTimeExpand = findViewById(R.id.motorRunTimeExpandID);
        scheduleTimerExpand = findViewById(R.id.scheduleTimerModeExpandID);

        scheduleTimerTV = findViewById(R.id.scheduleTimerModeTVID);

        timerListSpinner = findViewById(R.id.timerListSpinnerID);

        startTimeOrtET = findViewById(R.id.startTimeOrtETID);
        runningTimeOrtET = findViewById(R.id.runningTimeOrtETID);
        setDurationOntET = findViewById(R.id.setDurationOntETID);
        onTimeCyclicET = findViewById(R.id.onTimeCyclicEtID);
        offTimeCyclicET = findViewById(R.id.onOffCyclicEtID);
        setDurationMotorRunET = findViewById(R.id.setDurationMotorRunETID);
        onTimeScheduleTimerET = findViewById(R.id.onTimeScheduleETID);
        offTimeScheduleTimerET = findViewById(R.id.onOffScheduleETID);

        ortSendBtn = findViewById(R.id.ortSendBtnID);
        ontSendBtn = findViewById(R.id.ontSendBtnID);
        cyclicSendBtn = findViewById(R.id.cyclicTimerSendBtnID);
        motorRunTimeSendBtn = findViewById(R.id.motorRunSendBtnID);
        scheduleSendBtn = findViewById(R.id.scheduleTimerSendBtnID);
        timerListSendBtn = findViewById(R.id.timerListBtnID);

        swipeRefreshLayout = findViewById(R.id.timerSettingRefreshID);

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle("Timer Settings");

        switchSP = getSharedPreferences("LoginFile", MODE_PRIVATE);

        unitID = JavaBean.getUnitID();

        // Created before switchSharedPref, because thirdPacketDetails clears and refills these
        // lists and would fail on null ones.
        onTimeScheduleArray = new ArrayList<>();
        offTimeScheduleArray = new ArrayList<>();

        is24HoursFormatEnable = is24HoursFormatEnable();
        mqttConnection = new MQTTConnection();

        // Runs before switchSharedPref so a stale pending command is dropped first and a current
        // one restarts its countdown; both rely on switchSP and unitID being set above.
        clearLocalData();

        switchSharedPref();

        // Set up after the lists are filled, so the selection callback can read parsed slots when
        // a packet exists.
        timerListSpinner();
        setSpinnerHeight();

        autoModeSwClick();
        autoMode2SWClk();
        ortClick();
        ontClick();
        cyclicTimerClick();
        mrtSwClick();
        scheduleTimerTvClick();
        scheduleTimerSwClick();

        ortSendBtnClick();
        ontSendBtnClick();
        cyclicSendBtnClick();
        motorRunTimeSendBtnClick();
        scheduleSendBtnClick();
        timerListSendBtnClick();

        swipeToRefresh();

        timeFormat();

        // All panels start collapsed; panels that a restored switch shows as on are opened by
        // handlerExpandLayout's posts 800 ms later, which run after these calls and so leave them
        // open.
        ortExpand.collapse();
        ontExpand.collapse();
        cyclicExpand.collapse();
        motorRunTimeExpand.collapse();
        scheduleTimerExpand.collapse();

    }

    /**
     * Attaches time pickers to every time field. The ORT start field opens at the current time in
     * the chosen format, five other fields open at their own text through setTimeInTimePicker, and
     * the two schedule fields use scheduleTimerEtClick, which also reads AM/PM text.
     */
    private void timeFormat() {
        startTimeOrtET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar currentTime = Calendar.getInstance();
                if (is24HoursFormatEnable) {
                    GettingData.timePicker(TimerSetting.this, startTimeOrtET, currentTime.get(Calendar.HOUR_OF_DAY), currentTime.get(Calendar.MINUTE), true);
                } else {
                    GettingData.timePicker(TimerSetting.this, startTimeOrtET, currentTime.get(Calendar.HOUR_OF_DAY), currentTime.get(Calendar.MINUTE), false);
                }
            }
        });
        setTimeInTimePicker(runningTimeOrtET);
        setTimeInTimePicker(setDurationOntET);
        setTimeInTimePicker(onTimeCyclicET);
        setTimeInTimePicker(offTimeCyclicET);
        setTimeInTimePicker(setDurationMotorRunET);
        scheduleTimerEtClick(onTimeScheduleTimerET);
        scheduleTimerEtClick(offTimeScheduleTimerET);

    }

    /**
     * Opens the picker at the time already in the field, which must be digits around a ':', e.g.
     * "01:30" gives hour 1 and minute 30; an empty field opens at 0:00. The 24-hour flag is always
     * true here, whatever the user's setting.
     */
    private void setTimeInTimePicker(final EditText editText) {
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int hour, min;
                String etText = editText.getText().toString();
                if (!etText.isEmpty()) {
                    String[] timeBreak = etText.split(":");
                    hour = Integer.parseInt(timeBreak[0]);
                    min = Integer.parseInt(timeBreak[1]);
                } else {
                    hour = 0;
                    min = 0;
                }
                GettingData.timePicker(TimerSetting.this, editText, hour, min, true);
            }
        });
    }

    /**
     * Opens the picker at the field's time. With 24-hour display it splits "HH:mm" directly;
     * otherwise it turns the 12-hour text back into a 24-hour hour as described below. An empty
     * field opens at the current time.
     */
    private void scheduleTimerEtClick(final EditText editText) {
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String etText = editText.getText().toString();
                if (!etText.isEmpty()) {
                    String[] timeBreak = etText.split(":");

                    int hour = Integer.parseInt(timeBreak[0]);

                    if (is24HoursFormatEnable) {
                        int min = Integer.parseInt(timeBreak[1]);
                        GettingData.timePicker(TimerSetting.this, editText, hour, min, true);
                    } else {
                        // In 12-hour mode the text is "hh:mm AM" or "hh:mm PM"; the minutes are
                        // taken from the part before the space. A PM hour below 12 gets 12 added,
                        // so the picker receives a 24-hour value: "03:15 PM" opens at 15:15, while
                        // 12 PM stays 12 and 12 AM becomes 0.
                        int min = Integer.parseInt(timeBreak[1].split(" ")[0]);
                        if (hour < 12) {
                            if (etText.contains("PM")) {
                                hour = hour + 12;
                            }
                        } else if (etText.contains("AM")) {
                            hour = 0;
                        }
                        GettingData.timePicker(TimerSetting.this, editText, hour, min, false);
                    }
                } else {
                    Calendar calendar = Calendar.getInstance();
                    if (is24HoursFormatEnable) {
                        GettingData.timePicker(TimerSetting.this, editText, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                    } else {
                        GettingData.timePicker(TimerSetting.this, editText, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
                    }
                }
            }
        });
    }

    /**
     * Checks the MQTT connection each time the screen starts.
     */
    @Override
    protected void onStart() {
        super.onStart();
        GettingData.checkMqttConnectionOnStart(this);
    }

    /**
     * A missing "24Hours" key counts as "enable", so 24-hour display is the default; any other
     * stored value means 12-hour.
     */
    private boolean is24HoursFormatEnable() {
        SharedPreferences sharedPreferences = getSharedPreferences("LoginFile", MODE_PRIVATE);
        String is24Hours = sharedPreferences.getString("24Hours", "enable");
        return is24Hours.equals("enable");
    }

    /**
     * The switch has already flipped when the click arrives. Turning it off asks to send DAUTO.
     * Turning it on first clears auto mode 2, ORT, cyclic and MRT on screen, then asks to send
     * EAUTO; if that dialog is cancelled only autoModeSW is reset, and expandCurrentLayout then
     * restores the others from the stored command or the packet when nothing else is on.
     */
    private void autoModeSwClick() {
        autoModeSW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!autoModeSW.isChecked()) {
                    autoModeSW.setChecked(false);
                    String msg = "Do you want to Disable Auto Mode?(After power back Previous state of Motor will be resumed)";
                    alert(msg, "DAUTO", autoModeSW, null, "yes");

                    // Runs right after the dialog is shown, not after it closes, because show()
                    // does not wait for the user.
                    expandCurrentLayout();
                } else {

                    autoModeSW.setChecked(true);
                    autoModeTwoSW.setChecked(false);
                    ortSW.setChecked(false);
                    ortExpand.collapse();
                    cyclicTimerSW.setChecked(false);
                    cyclicExpand.collapse();
                    motorRunTimeSW.setChecked(false);
                    motorRunTimeExpand.collapse();
                    scheduleTimerExpand.collapse();

                    String msg = "Do you want to Enable Auto Mode?(After power back " +
                            "Previous state of Motor will be resumed)";
                    alert(msg, "EAUTO", autoModeSW, null, "yes");
                }
            }
        });
    }

    /**
     * Same flow as auto mode with DAUTO2 and EAUTO2; enabling clears auto mode, ORT, cyclic and
     * MRT on screen.
     */
    private void autoMode2SWClk() {
        autoModeTwoSW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!autoModeTwoSW.isChecked()) {
                    autoModeTwoSW.setChecked(false);
                    String msg = "Do you want to Disable Auto Mode 2?(After power back Motor will be ON automatically)";
                    alert(msg, "DAUTO2", autoModeTwoSW, null, "yes");

                    expandCurrentLayout();
                } else {
                    autoModeTwoSW.setChecked(true);
                    autoModeSW.setChecked(false);
                    ortSW.setChecked(false);
                    ortExpand.collapse();
                    cyclicTimerSW.setChecked(false);
                    cyclicExpand.collapse();
                    motorRunTimeSW.setChecked(false);
                    motorRunTimeExpand.collapse();
                    scheduleTimerExpand.collapse();
                    String msg = "Do you want to Enable Auto Mode 2?(After power back Motor will be ON automatically)";

                    alert(msg, "EAUTO2", autoModeTwoSW, null, "yes");
                }

            }
        });
    }

    /**
     * Turning ORT off sends DORT only when the last packet reported ORT on; otherwise it just
     * closes the panel and lets expandCurrentLayout restore state. Turning it on only opens the
     * panel and clears auto, auto 2, cyclic and MRT; the command itself is sent later by the send
     * button.
     */
    private void ortClick() {
        ortSW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ortSW.isChecked()) {
                    if (ortED.equals("1")) {
                        alert("Do you want to Disable ORT Mode?", "DORT", ortSW, ortExpand, "yes");
                    } else {
                        ortExpand.collapse();
                        expandCurrentLayout();
                    }
                } else {
                    ortExpand.expand();
                    autoModeSW.setChecked(false);
                    autoModeTwoSW.setChecked(false);
                    cyclicTimerSW.setChecked(false);
                    cyclicExpand.collapse();
                    motorRunTimeSW.setChecked(false);
                    motorRunTimeExpand.collapse();
                    scheduleTimerExpand.collapse();
                }
            }
        });
    }

    /**
     * Disabling sends "OFF", which is the ONT disable command, with the "yesBlink" flag. Enabling
     * clears ORT, cyclic and MRT only when their packet flags are not "1", so modes the device
     * reports as on stay shown beside ONT.
     */
    private void ontClick() {
        ontSW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ontSW.isChecked()) {
                    if (ontED.equals("1")) {
                        alert("Do you want to Disable ONT Mode?", "OFF", ontSW, ontExpand,
                                "yesBlink");
                    } else {
                        ontExpand.collapse();
                        expandCurrentLayout();
                    }
                } else {
                    ontExpand.expand();
                    if (!autoModeSW.isChecked()) {
                        autoModeSW.setChecked(false);
                    }
                    if (!autoModeTwoSW.isChecked()) {
                        autoModeTwoSW.setChecked(false);
                    }
                    if (!ortED.equals("1")) {
                        ortSW.setChecked(false);
                        ortExpand.collapse();
                    }
                    if (!cyclicED.equals("1")) {
                        cyclicTimerSW.setChecked(false);
                        cyclicExpand.collapse();
                    }
                    if (!mrtED.equals("1")) {
                        motorRunTimeSW.setChecked(false);
                        motorRunTimeExpand.collapse();
                    }
                    if (!scheduleTimerSW.isChecked()) {
                        scheduleTimerExpand.collapse();
                    }

                }
            }
        });
    }

    /**
     * Same flow as ortClick with DCYC and the "yesBlink" flag; enabling also turns off and closes
     * ONT, which ORT does not.
     */
    private void cyclicTimerClick() {
        cyclicTimerSW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!cyclicTimerSW.isChecked()) {
                    if (cyclicED.equals("1")) {
                        alert("Do you want to Disable Cyclic Timer Mode?", "DCYC", cyclicTimerSW,
                                cyclicExpand, "yesBlink");
                    } else {
                        cyclicExpand.collapse();
                        expandCurrentLayout();
                    }
                } else {
                    cyclicExpand.expand();
                    autoModeSW.setChecked(false);
                    autoModeTwoSW.setChecked(false);
                    ortSW.setChecked(false);
                    ortExpand.collapse();
                    motorRunTimeSW.setChecked(false);
                    motorRunTimeExpand.collapse();
                    ontSW.setChecked(false);
                    ontExpand.collapse();
                    scheduleTimerExpand.collapse();
                }
            }
        });
    }

    /**
     * Same flow as cyclicTimerClick with DMRT and the "yes" flag; enabling clears auto, auto 2,
     * ORT, cyclic and ONT.
     */
    private void mrtSwClick() {
        motorRunTimeSW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!motorRunTimeSW.isChecked()) {
                    if (mrtED.equals("1")) {
                        alert("Do you want to Disable MRT Mode?", "DMRT", motorRunTimeSW,
                                motorRunTimeExpand, "yes");
                    } else {
                        motorRunTimeExpand.collapse();
                        expandCurrentLayout();
                    }
                } else {
                    motorRunTimeExpand.expand();
                    autoModeSW.setChecked(false);
                    autoModeTwoSW.setChecked(false);
                    ortSW.setChecked(false);
                    ortExpand.collapse();
                    cyclicTimerSW.setChecked(false);
                    cyclicExpand.collapse();
                    ontSW.setChecked(false);
                    ontExpand.collapse();
                    scheduleTimerExpand.collapse();
                }
            }
        });
    }

    /**
     * The label toggles the schedule panel without sending anything. Opening it clears the auto,
     * auto 2, ORT, cyclic and MRT switches; closing it waits 800 ms before expandCurrentLayout, so
     * its isExpanded check runs after the collapse request rather than in the same click.
     */
    private void scheduleTimerTvClick() {
        scheduleTimerTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!scheduleTimerExpand.isExpanded()) {
                    scheduleTimerExpand.expand();
                    autoModeSW.setChecked(false);
                    autoModeTwoSW.setChecked(false);
                    ortSW.setChecked(false);
                    ortExpand.collapse();
                    cyclicTimerSW.setChecked(false);
                    cyclicExpand.collapse();
                    motorRunTimeSW.setChecked(false);
                    motorRunTimeExpand.collapse();

                } else {
                    scheduleTimerExpand.collapse();
                    scheduleTimerHandler();
                }
            }
        });
    }

    /**
     * Defers expandCurrentLayout by 800 ms on the handler of the calling thread, here the UI
     * thread.
     */
    private void scheduleTimerHandler() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                expandCurrentLayout();
            }
        }, 800);
    }

    /**
     * Unlike the other mode switches, toggling this one asks at once to send EST or DST; slot
     * times are sent separately by the schedule send button. Disabling passes the panel so that OK
     * closes it.
     */
    private void scheduleTimerSwClick() {
        scheduleTimerSW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!scheduleTimerSW.isChecked()) {
                    scheduleTimerSW.setChecked(false);
                    alert("Do you want to Disable Schedule Timer?", "DST", scheduleTimerSW,
                            scheduleTimerExpand, "yes");
                } else {
                    scheduleTimerSW.setChecked(true);
                    alert("Do you want to Enable Schedule Timer?", "EST", scheduleTimerSW,
                            null, "yes");
                }
            }
        });
    }

    /**
     * Parses the comma-separated packet from JavaBean. Fields used: 3 schedule flag, 4 to 13 the
     * ten "on-off" slots, 14 the "auto-auto2" flags, 15 ORT "flag-start-running", 16 ONT
     * "flag-duration", 17 cyclic "flag-on-off", 18 MRT "flag-duration". A null packet or the text
     * "null" changes only the lists.
     */
    private void thirdPacketDetails() {
        String packetStr = JavaBean.getThirdPacket();

        // Cleared even when no packet is present, so onItemSelected then finds empty lists and
        // leaves the schedule fields untouched.
        onTimeScheduleArray.clear();
        offTimeScheduleArray.clear();
        if (packetStr != null) {
            if (!packetStr.equals(("null"))) {
                String[] packet = packetStr.split(",");

                // For example a field "1-06:30-01:00" gives flag "1", start 06:30 and running time
                // 01:00; the times use ':' so the '-' split keeps them whole.
                String ort = packet[15];
                String[] ortArray = ort.split("-");

                String ortTiming = ortArray[1];
                // Only the ORT start time is shown in 12-hour form; a conversion error leaves the
                // 24-hour text. The other fields are shown as received.
                if (!is24HoursFormatEnable) {
                    try {
                        ortTiming = GettingData.twentyFourTo12Hours(ortTiming);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                startTimeOrtET.setText(ortTiming);
                runningTimeOrtET.setText(ortArray[2]);

                String ont = packet[16];
                String[] ontArray = ont.split("-");
                setDurationOntET.setText(ontArray[1]);

                String cyclic = packet[17];
                String[] cycArray = cyclic.split("-");
                onTimeCyclicET.setText(cycArray[1]);
                offTimeCyclicET.setText(cycArray[2]);

                String motorRunT = packet[18];
                String[] motorRunArray = motorRunT.split("-");
                setDurationMotorRunET.setText(motorRunArray[1]);

                String scheduleTimer = packet[3];

                String st0 = packet[4];
                String st1 = packet[5];
                String st2 = packet[6];
                String st3 = packet[7];
                String st4 = packet[8];
                String st5 = packet[9];
                String st6 = packet[10];
                String st7 = packet[11];
                String st8 = packet[12];
                String st9 = packet[13];

                onOffTimeScheduleTimer(st0);
                onOffTimeScheduleTimer(st1);
                onOffTimeScheduleTimer(st2);
                onOffTimeScheduleTimer(st3);
                onOffTimeScheduleTimer(st4);
                onOffTimeScheduleTimer(st5);
                onOffTimeScheduleTimer(st6);
                onOffTimeScheduleTimer(st7);
                onOffTimeScheduleTimer(st8);
                onOffTimeScheduleTimer(st9);

                String cmdSharedPref = switchSP.getString(unitID + "switch", "");
                // Switch states come from the device only when no locally sent command is pending
                if (cmdSharedPref.equals("")) {
                    print("cmd : cmd empty");
                    isSwitchEnabled(ortArray[0], ortSW, ortExpand);
                    isSwitchEnabled(ontArray[0], ontSW, ontExpand);
                    isSwitchEnabled(cycArray[0], cyclicTimerSW, cyclicExpand);
                    isSwitchEnabled(motorRunArray[0], motorRunTimeSW, motorRunTimeExpand);
                    isSwitchEnabled(scheduleTimer, scheduleTimerSW, scheduleTimerExpand);
                    // The ED flags are updated only in this branch, so while a command is pending
                    // the click handlers keep using the flags read before it was sent.
                    ortED = ortArray[0];
                    ontED = ontArray[0];
                    cyclicED = cycArray[0];
                    mrtED = motorRunArray[0];

                    String tstSw = packet[14];
                    String[] tstSwArray = tstSw.split("-");
                    // Field 14 holds two flags: auto mode before the '-' and auto mode 2 after it.
                    if (tstSwArray[0].equals("1")) {
                        autoModeSW.setChecked(true);
                    } else {
                        autoModeSW.setChecked(false);
                    }
                    if (tstSwArray[1].equals("1")) {
                        autoModeTwoSW.setChecked(true);
                    } else {
                        autoModeTwoSW.setChecked(false);
                    }
                }
            }
        }
        // Always stops a pull-to-refresh spinner, whether or not a packet was parsed.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Appends one slot; calling it in field order keeps list index equal to slot number.
     */
    private void onOffTimeScheduleTimer(String time) {
        String[] onOffTime = time.split("-");
        onTimeScheduleArray.add(onOffTime[0]);
        offTimeScheduleArray.add(onOffTime[1]);

    }

    /**
     * Mirrors one packet flag on a switch: "1" checks it and opens its panel after 800 ms,
     * anything else unchecks it and closes the panel at once.
     */
    private void isSwitchEnabled(String flag, Switch aSwitch,
                                 ExpandableRelativeLayout expandableRelativeLayout) {
        if (flag.equals("1")) {
            aSwitch.setChecked(true);
            handlerExpandLayout(expandableRelativeLayout);
        } else {
            aSwitch.setChecked(false);
            expandableRelativeLayout.collapse();
        }
    }

    /**
     * Delays the expand by 800 ms; onCreate's collapse calls at its end run before these posts, so
     * panels opened here stay open.
     */
    private void handlerExpandLayout(final ExpandableRelativeLayout expandableRelativeLayout) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                expandableRelativeLayout.expand();
            }
        }, 800);
    }

    /**
     * Builds "ORT HH MM HH MM" from the two fields, e.g. 06:30 and 01:00 give "ORT 06 30 01 00";
     * switchSharedPref reads the same layout back. A start time holding AM or PM is converted to
     * 24-hour first.
     */
    private void ortSendBtnClick() {
        ortSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String startTime = startTimeOrtET.getText().toString();
                String runningTime = runningTimeOrtET.getText().toString();
                if (!startTime.isEmpty() && !runningTime.isEmpty()) {

                    try {
                        if (startTime.contains("M")) {
                            startTime = GettingData.twelveTo24Hours(startTime);
                        }
                        // The running time always goes through the 12-to-24 conversion; any
                        // exception is printed and the text is then used as typed.
                        runningTime = GettingData.twelveTo24Hours(runningTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    startTime = startTime.replace(":", " ");
                    runningTime = runningTime.replace(":", " ");
                    String cmd = "ORT " + startTime + " " + runningTime;
                    alert("Do you want to Enable ORT Mode?", cmd, null, null, "yes");
                } else {
                    GettingData.normalToast(TimerSetting.this, "Set Time");
                }
            }
        });
    }

    /**
     * Sends "ONT HH MM"; because the dialog message contains "Enable ONT", confirming also sets
     * JavaBean's cyclic/ONT flag and closes the screen.
     */
    private void ontSendBtnClick() {
        ontSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String duration = setDurationOntET.getText().toString();
                if (!duration.isEmpty()) {
                    duration = duration.replace(":", " ");
                    String cmd = "ONT " + duration;
                    alert("Do you want to Enable ONT Mode?", cmd, null, null, "yesBlink");
                } else {
                    GettingData.normalToast(TimerSetting.this, "Set Time");
                }

            }
        });
    }

    /**
     * Builds "CYC" with the on and off times, e.g. 00:10 and 00:20 give "CYC 00 10 00 20";
     * confirming closes the screen as for ONT.
     */
    private void cyclicSendBtnClick() {
        cyclicSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String onTime = onTimeCyclicET.getText().toString();
                String offTime = offTimeCyclicET.getText().toString();
                if (!onTime.isEmpty() && !offTime.isEmpty()) {
                    onTime = onTime.replace(":", " ");
                    offTime = offTime.replace(":", " ");
                    String cmd = "CYC " + onTime + " " + offTime;
                    alert("Do you want to Enable Cyclic Timer Mode?", cmd, null, null, "yesBlink");
                } else {
                    GettingData.normalToast(TimerSetting.this, "Set Time");
                }
            }
        });
    }

    /**
     * Sends "MRT HH MM" with the "yes" flag; unlike ONT and cyclic, the screen stays open after
     * confirming.
     */
    private void motorRunTimeSendBtnClick() {
        motorRunTimeSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String runningTime = setDurationMotorRunET.getText().toString();
                if (!runningTime.isEmpty()) {
                    runningTime = runningTime.replace(":", " ");
                    String cmd = "MRT " + runningTime;
                    alert("Do you want to Enable MRT Mode?", cmd, null, null, "yes");
                } else {
                    GettingData.normalToast(TimerSetting.this, "Set Time");
                }

            }
        });
    }

    /**
     * Sends one slot as "ST<slot> HH MM HH MM". 12-hour text is detected by the M of AM/PM in the
     * on time only, and both times are then converted.
     */
    private void scheduleSendBtnClick() {
        scheduleSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String onTime = onTimeScheduleTimerET.getText().toString();
                String offTime = offTimeScheduleTimerET.getText().toString();
                if (!onTime.isEmpty() && !offTime.isEmpty()) {
                    try {
                        if (onTime.contains("M")) {
                            onTime = GettingData.twelveTo24Hours(onTime);
                            offTime = GettingData.twelveTo24Hours(offTime);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    onTime = onTime.replace(":", " ");
                    offTime = offTime.replace(":", " ");

                    String[] onSplit = onTime.split(" ");
                    String[] offSplit = offTime.split(" ");
                    int onTimeHour = Integer.parseInt(onSplit[0]);
                    int offTimeHour = Integer.parseInt(offSplit[0]);
                    int onTimeMin = Integer.parseInt(onSplit[1]);
                    int offTimeMin = Integer.parseInt(offSplit[1]);

                    // The on time must be strictly before the off time within one day: 06:00 to
                    // 07:30 on slot 3 sends "ST3 06 00 07 30", while 22:00 to 06:00 or two equal
                    // times only show a toast. The flag passed here is "no".
                    if (onTimeHour < offTimeHour || (onTimeHour == offTimeHour && onTimeMin < offTimeMin)) {
                        String cmd = "ST" + scheduleTimerPosition + " " + onTime + " " + offTime;
                        alert("Do you want to Add Schedule Timer Mode?", cmd, null, null, "no");
                    } else {
                        GettingData.normalToast(TimerSetting.this, "Time format must be with in a day");
                    }
                } else {
                    GettingData.normalToast(TimerSetting.this, "Set All fields");
                }
            }
        });
    }

    /**
     * Runs one 60-second countdown whose ticks do nothing. On finish it re-reads the packet and
     * then clears the pending command; the packet is read while the command is still stored, so
     * that pass refreshes the time fields but leaves the switches as they are.
     */
    void countTimer() {
        // Cancelling first keeps at most one countdown, so each new command restarts the full 60
        // seconds.
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                timer = null;
                thirdPacketDetails();
                switchSP.edit().putString(unitID + "switch","").apply();

            }
        };
        timer.start();
    }

    /**
     * Opens the TimerList screen; nothing is sent.
     */
    private void timerListSendBtnClick() {
        timerListSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent timerList = new Intent(TimerSetting.this, TimerList.class);
                startActivity(timerList);
            }
        });
    }

    /**
     * Registers this activity as the selection listener before the adapter is set.
     */
    private void timerListSpinner() {
        timerListSpinner.setOnItemSelectedListener(this);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, timerListArray);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timerListSpinner.setAdapter(arrayAdapter);
    }

    private void setSpinnerHeight() {
        // Limits the dropdown height through the spinner's private popup field
        try {
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            ListPopupWindow window = (ListPopupWindow) popup.get(timerListSpinner);
            // The height is in pixels; a popup that is not a ListPopupWindow raises
            // ClassCastException, which is caught and leaves the default height.
            window.setHeight(500);
        } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the slot and, once a packet has filled the lists, shows that slot's times, converted
     * to 12-hour text when that format is chosen. Before any packet the lists are empty, so only
     * the position is kept.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        scheduleTimerPosition = i;
        if (onTimeScheduleArray.size() != 0 && offTimeScheduleArray.size() != 0) {
            String onScheduleTime = onTimeScheduleArray.get(i);
            String offScheduleTime = offTimeScheduleArray.get(i);
            if (!is24HoursFormatEnable) {
                onScheduleTime = GettingData.twentyFourTo12Hours(onScheduleTime);
                offScheduleTime = GettingData.twentyFourTo12Hours(offScheduleTime);
            }
            // A slot whose on and off times are both "00:00", or both "12:00 AM", is treated as
            // unset. The fields are cleared and the time is shown only as a hint.
            if ((onScheduleTime.equals("00:00") && offScheduleTime.equals("00:00")) ||
                    (onScheduleTime.equals("12:00 AM") && offScheduleTime.equals("12:00 AM"))) {
                onTimeScheduleTimerET.getText().clear();
                offTimeScheduleTimerET.getText().clear();
                onTimeScheduleTimerET.setHint(onScheduleTime);
                offTimeScheduleTimerET.setHint(offScheduleTime);
            } else {
                onTimeScheduleTimerET.setText(onScheduleTime);
                offTimeScheduleTimerET.setText(offScheduleTime);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Shows a dialog that cannot be dismissed without a button. cmd is the exact text published
     * and storeAndBlinkCmd is passed straight to publishCmdMQTT. allSwitch is the switch the user
     * already flipped, reverted on Cancel or on OK without a connection; it and the panel may be
     * null when the dialog comes from a send button.
     */
    private void alert(final String msg, final String cmd, final Switch allSwitch,
                       final ExpandableRelativeLayout expandableRelativeLayout,
                       final String storeAndBlinkCmd) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(msg);
        alert.setCancelable(false);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (mqttConnection.mqttIsConnected(TimerSetting.this)) {
                    MQTTConnection.publishCmdMQTT(cmd, TimerSetting.this, storeAndBlinkCmd);
                    if (expandableRelativeLayout != null) {
                        expandableRelativeLayout.collapse();
                    }
                    // finish() does not end this handler, so the command is still stored and the
                    // countdown started below.
                    if (msg.contains("Enable Cyclic Timer") || msg.contains("Enable ONT")) {
                        JavaBean.setCyclicOntEnable(true);
                        finish();
                    }

                    // Stores the command with the current time so switchSharedPref keeps showing
                    // it until countTimer clears it, and clearLocalData can judge its age on the
                    // next start or refresh.
                    switchSP.edit().putString(unitID + "switch", cmd + "@" +
                            GettingData.dateTime()).apply();

                    countTimer();
                } else {
                    // Without a connection nothing is stored; the switch flips back and a
                    // reconnect starts, so the user must confirm again.
                    if (allSwitch != null) {
                        if (allSwitch.isChecked()) {
                            allSwitch.setChecked(false);
                        } else {
                            allSwitch.setChecked(true);
                        }
                    }
                    MQTTConnection.mqttConnect();
                    GettingData.normalToast(TimerSetting.this, "Resend");
                }
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // A checked switch here means the user had just turned it on, so Cancel unchecks
                // it and lets expandCurrentLayout restore the rest; an unchecked one is checked
                // again.
                if (allSwitch != null) {
                    if (allSwitch.isChecked()) {
                        allSwitch.setChecked(false);
                        expandCurrentLayout();
                    } else {
                        allSwitch.setChecked(true);
                    }
                }
                // The panel is toggled to the opposite of its present state, undoing what the
                // click did.
                if (expandableRelativeLayout != null) {
                    if (expandableRelativeLayout.isExpanded()) {
                        expandableRelativeLayout.collapse();
                    } else {
                        expandableRelativeLayout.expand();
                    }
                }
            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * The up arrow closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps or drops the stored command by its age. The part after '@' and the current time are
     * parsed with the same pattern and passed to GettingData.dateTimeDifference, whose result is
     * read as "h-m-s". Only 0-0-0 keeps the command and restarts the countdown; any other result,
     * e.g. "0-1-5", clears it.
     */
    private void clearLocalData() {
        String cmdSharedPref = switchSP.getString(unitID + "switch", "");

        if (!cmdSharedPref.equals("")) {
            String[] cmdBreak = cmdSharedPref.split("@");

            Date date1 = null;
            Date date2 = null;

            DateFormat dates = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            try {
                date1 = dates.parse(cmdBreak[1]);
                date2 = dates.parse(GettingData.dateTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // If either parse failed its date is null and these calls throw NullPointerException.
            Objects.requireNonNull(date1);
            Objects.requireNonNull(date2);
            String dateTimeDifference = GettingData.dateTimeDifference(date1, date2);
            String[] breakDateTime = dateTimeDifference.split("-");
            int h = Integer.parseInt(breakDateTime[0]);
            int m = Integer.parseInt(breakDateTime[1]);
            int s = Integer.parseInt(breakDateTime[2]);

            if (h == 0 && m == 0 && s == 0) {
                countTimer();
            } else {
                switchSP.edit().putString(unitID + "switch", "").apply();
            }

        }
    }

    /**
     * Rebuilds the switches from the stored command when there is one, then always calls
     * thirdPacketDetails. EAUTO and EAUTO2 turn the other modes off; ORT, ONT, CYC and MRT
     * commands also refill their fields from the space-separated numbers; any command containing
     * "ST" other than DST, such as EST or "ST3 ...", turns the schedule switch on.
     */
    private void switchSharedPref() {
        String cmdSharedPref = switchSP.getString(unitID + "switch", "");
        print("cmd : " + cmdSharedPref);
        if (!cmdSharedPref.equals("")) {
            String[] cmd = cmdSharedPref.split("@");
            if (cmd[0].equals("EAUTO")) {
                autoModeSW.setChecked(true);
                autoModeTwoSW.setChecked(false);
                ortSW.setChecked(false);
                ortExpand.collapse();
                cyclicTimerSW.setChecked(false);
                cyclicExpand.collapse();
                motorRunTimeSW.setChecked(false);
                motorRunTimeExpand.collapse();
                scheduleTimerSW.setChecked(false);
                scheduleTimerExpand.collapse();
            }
            if (cmd[0].equals("EAUTO2")) {
                autoModeTwoSW.setChecked(true);
                autoModeSW.setChecked(false);
                ortSW.setChecked(false);
                ortExpand.collapse();
                cyclicTimerSW.setChecked(false);
                cyclicExpand.collapse();
                motorRunTimeSW.setChecked(false);
                motorRunTimeExpand.collapse();
                scheduleTimerSW.setChecked(false);
                scheduleTimerExpand.collapse();
            }
            // The stored text "ORT 06 30 01 00" splits so indices 1 to 4 give 06:30 and 01:00.
            if (cmd[0].contains("ORT ")) {
                ortSW.setChecked(true);
                handlerExpandLayout(ortExpand);
                String[] value = cmd[0].split(" ");
                String startTime = value[1] + ":" + value[2];
                String runningTime = value[3] + ":" + value[4];
                startTimeOrtET.setText(startTime);
                runningTimeOrtET.setText(runningTime);
                autoModeSW.setChecked(false);
                autoModeTwoSW.setChecked(false);
                cyclicTimerSW.setChecked(false);
                cyclicExpand.collapse();
                motorRunTimeSW.setChecked(false);
                motorRunTimeExpand.collapse();
                scheduleTimerSW.setChecked(false);
                scheduleTimerExpand.collapse();
            }
            if (cmd[0].contains("ONT ")) {
                ontSW.setChecked(true);
                String[] value = cmd[0].split(" ");
                String duration = value[1] + ":" + value[2];
                setDurationOntET.setText(duration);
                handlerExpandLayout(ontExpand);
                autoModeSW.setChecked(false);
                autoModeTwoSW.setChecked(false);
                ortSW.setChecked(false);
                ortExpand.collapse();
                cyclicTimerSW.setChecked(false);
                cyclicExpand.collapse();
                motorRunTimeSW.setChecked(false);
                motorRunTimeExpand.collapse();
                scheduleTimerSW.setChecked(false);
                scheduleTimerExpand.collapse();
            }
            if (cmd[0].contains("CYC ")) {
                cyclicTimerSW.setChecked(true);
                String[] value = cmd[0].split(" ");
                String onTime = value[1] + ":" + value[2];
                String offTime = value[3] + ":" + value[4];
                onTimeCyclicET.setText(onTime);
                offTimeCyclicET.setText(offTime);
                handlerExpandLayout(cyclicExpand);
                autoModeSW.setChecked(false);
                autoModeTwoSW.setChecked(false);
                ortSW.setChecked(false);
                ortExpand.collapse();
                motorRunTimeSW.setChecked(false);
                motorRunTimeExpand.collapse();
                scheduleTimerSW.setChecked(false);
                scheduleTimerExpand.collapse();
            }
            if (cmd[0].contains("MRT ")) {
                motorRunTimeSW.setChecked(true);
                String[] value = cmd[0].split(" ");
                String duration = value[1] + ":" + value[2];
                setDurationMotorRunET.setText(duration);
                handlerExpandLayout(motorRunTimeExpand);
                autoModeSW.setChecked(false);
                autoModeTwoSW.setChecked(false);
                ortSW.setChecked(false);
                ortExpand.collapse();
                cyclicTimerSW.setChecked(false);
                cyclicExpand.collapse();
                scheduleTimerSW.setChecked(false);
                scheduleTimerExpand.collapse();
            }
            if (cmd[0].contains("ST") && !cmd[0].equals("DST")) {
                scheduleTimerSW.setChecked(true);
                handlerExpandLayout(scheduleTimerExpand);
                autoModeSW.setChecked(false);
                autoModeTwoSW.setChecked(false);
                ortSW.setChecked(false);
                ortExpand.collapse();
                cyclicTimerSW.setChecked(false);
                cyclicExpand.collapse();
                motorRunTimeSW.setChecked(false);
                motorRunTimeExpand.collapse();
            }
            // Disable commands all begin with D, except "OFF", which disables ONT; each case only
            // turns off its own switch and panel.
            if (cmd[0].split("")[0].equals("D") || cmd[0].equals("OFF")) {
                switch (cmd[0]) {
                    case "OFF":
                        ontSW.setChecked(false);
                        ontExpand.collapse();
                        break;
                    case "DCYC":
                        cyclicTimerSW.setChecked(false);
                        cyclicExpand.collapse();
                        break;
                    case "DMRT":
                        motorRunTimeSW.setChecked(false);
                        motorRunTimeExpand.collapse();
                        break;
                    case "DST":
                        scheduleTimerSW.setChecked(false);
                        scheduleTimerExpand.collapse();
                        break;
                    case "DAUTO":
                        autoModeSW.setChecked(false);
                        break;
                    case "DAUTO2":
                        autoModeTwoSW.setChecked(false);
                        break;
                    case "DORT":
                        ortSW.setChecked(false);
                        ortExpand.collapse();
                        break;
                }
            }
            // A running countdown restarts from 60 s; none is started when timer is null.
            if (timer != null) {
                countTimer();
            }
        }
        // Runs last and, when a packet exists, sets the time fields from it, replacing the times
        // restored above; the switches set above stay because a command is stored.
        thirdPacketDetails();
    }

    /**
     * Called after a mode is switched off or closed: when no mode switch is on and the schedule
     * panel is shut, it reloads the screen from the stored command and the packet's flags.
     */
    private void expandCurrentLayout() {
        if (!autoModeSW.isChecked() && !autoModeTwoSW.isChecked() && !ortSW.isChecked()
                && !ontSW.isChecked() && !cyclicTimerSW.isChecked()
                && !motorRunTimeSW.isChecked() && !scheduleTimerExpand.isExpanded()) {
            switchSharedPref();
        }
    }

    /**
     * Pull-to-refresh first re-checks the stored command's age, then rebuilds the screen;
     * thirdPacketDetails stops the spinner.
     */
    private void swipeToRefresh() {
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                clearLocalData();
                switchSharedPref();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the pending-command countdown with the screen; it goes on while the screen is hidden.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Debug log under the tag "timerSetting".
     */
    private void print(String logT) {
        Log.d("timerSetting", logT);
    }

}
