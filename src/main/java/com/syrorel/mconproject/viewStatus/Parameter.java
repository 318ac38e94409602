/*
 * Shows a pump controller's stored settings by splitting three comma-separated packet strings read
 * from JavaBean (the live packet, the first packets and the second packet) and writing the chosen
 * fields into labels. onCreateView binds every view, hides cards by unit type, solar mode and
 * single phase, then fills the labels once. While the fragment is started, a Timer re-runs the
 * three parsers on the Handler's thread after 5 seconds and then every 10 seconds. A swipe
 * re-parses the packets and may publish MQTT request commands, limited by a per-unit timestamp
 * kept in SharedPreferences.
 */
package com.syrorel.mconproject.viewStatus;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syrorel.mconproject.GettingData;
import com.syrorel.mconproject.JavaBean;
import com.syrorel.mconproject.MQTTConnection;
import com.syrorel.mconproject.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment whose labels mirror packet fields; it never edits the packets and only reads them
 * through JavaBean.
 */
public class Parameter extends Fragment {

    /**
     * Used only to check the connection state before sendCmd publishes.
     */
    private MQTTConnection mqttConnection;
    /**
     * The "LoginFile" preferences; holds the time of the last request, under the key unitID +
     * "cmdDate".
     */
    private SharedPreferences sharedPreferences;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Labels filled by the packet parsers; some only show "Enabled" or "Disabled" through
     * checkEquals.
     */
    private TextView
            dryRunSensingTV,
            dryRunResumingTV,
            ohtCapacityTV,
            buzzerTV,
            lastSyncTV,
            ohtHeightTV,
            ohtOnLevelTV,
            ohtOffLevelTV,
            sumpCapacityTV,
            sumpHeightTV,
            sumpOnLevelTV,
            sumpOffLevelTV,
            sensingDelayTV,
            resumingDelayTV,
            overloadDelayTV,
            highPressureTV,
            smsModeTV,
            smsCountTV,
            smsStatusTV,
            threePhDryRunTV,
            threePhOverloadTV,
            twoPhDryRunTV,
            twoPhOverloadTV,
            twoThreePhaseTV,
            twoThreePhDelayTV,
            overloadSensingTV,
            phaseSensingTV,
            singlePhTV,
            lowPressureTV,
            modeTV,
            highTempTV,
            normalTempTV,
            lowSensingTV,
            powerFactorTV,
            logSmsTV,
            tankControlTV,
            tankModeTV,
            lowLevelSumpTV,
            highLevelSumpTV,
            lowLevelOhtTV,
            highLevelOhtTV,
            powerONDelayTV,
            motorOnDelayTV,
            wliModeTV,
            sumpModeTV,
            tankControlModeTV,
            sumpTV,
            starDeltaTV,
            onRelayTV,
            highVoltageThreePh,
            lowVoltageThreePh,
            highVoltageTwoPh,
            lowVoltageTwoPh,
            buzzerSW,
            voltageAlertTV,
            threePhaseTV,
            twoPhaseTV,
            voltageIndicationTV;

    /**
     * Cards hidden as whole groups by unit type, solar mode or the water-level flags.
     */
    CardView wliCardView, sensorCardView, powerFactorCardView, tankCardView, phaseCardView, voltageCardView;
    LinearLayout voltageIndicationLL, twoPhaseHighLL, twoPhaseLowLL;

    /**
     * Read once in onCreateView and used to build the preference key for the last request time.
     */
    private String unitID;

    /**
     * Replaced on every onStart and cancelled on onStop, so at most one refresh timer runs per
     * started period.
     */
    private Timer startTimer;
    private TimerTask timerTask;
    /**
     * Bound to the Looper of the thread that constructs the fragment; timer callbacks post through
     * it so label updates leave the Timer thread.
     */
    final Handler handler = new Handler();


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dryrun, container, false);
        swipeRefreshLayout = view.findViewById(R.id.parameterVSRefreshID);
        lastSyncTV = view.findViewById(R.id.lastSyncDryrunOverlaodTVID);
        dryRunSensingTV = view.findViewById(R.id.dryRunSensingGSTVID);
        dryRunResumingTV = view.findViewById(R.id.dryRunResumeGSTVID);
        sensingDelayTV = view.findViewById(R.id.sensingDelayGSTVID);
        resumingDelayTV = view.findViewById(R.id.resumingDelayGSTVID);
        overloadDelayTV = view.findViewById(R.id.overloadDelayGSTVID);
        threePhDryRunTV = view.findViewById(R.id.threePhDryRunGSTVID);
        threePhOverloadTV = view.findViewById(R.id.threePhOverloadGSTVID);
        twoPhDryRunTV = view.findViewById(R.id.twoPhDryRunGSTVID);
        twoPhOverloadTV = view.findViewById(R.id.twoPhOverloadGSTVID);
        overloadSensingTV = view.findViewById(R.id.overloadSensingGSTVID);
        phaseSensingTV = view.findViewById(R.id.phaseSensingGSTVID);
        twoThreePhaseTV = view.findViewById(R.id.twoThreePhaseGSTVID);
        twoThreePhDelayTV = view.findViewById(R.id.twoThreePhDelayGSTVID);
        singlePhTV = view.findViewById(R.id.singlePhaseGSTVID);
        voltageCardView = view.findViewById(R.id.voltageCVID);
        voltageIndicationLL = view.findViewById(R.id.voltageIndicationLLID);
        voltageIndicationTV = view.findViewById(R.id.voltageIndicationTSTVID);
        voltageAlertTV = view.findViewById(R.id.voltageAlertTSTVID);
        highVoltageThreePh = view.findViewById(R.id.threePhHighVoltageTSTVID);
        lowVoltageThreePh = view.findViewById(R.id.threePhLowVoltageTSTVID);
        highVoltageTwoPh = view.findViewById(R.id.twoPhHighVoltageTSTVID);
        lowVoltageTwoPh = view.findViewById(R.id.twoPhLowVoltageTSTVID);
        threePhaseTV = view.findViewById(R.id.threePhaseTextTVID);
        twoPhaseTV = view.findViewById(R.id.twoPhaseTVID);
        twoPhaseHighLL = view.findViewById(R.id.twoPhaseHiglLLID);
        twoPhaseLowLL = view.findViewById(R.id.twoPhaseLowLLID);

        modeTV = view.findViewById(R.id.modeGSID);
        highTempTV = view.findViewById(R.id.highTemperatureGSID);
        normalTempTV = view.findViewById(R.id.normalTemperatureGSID);
        highPressureTV = view.findViewById(R.id.highPressureGSID);
        lowPressureTV = view.findViewById(R.id.lowPressureGSID);
        lowSensingTV = view.findViewById(R.id.lowSensingGSID);
        powerFactorTV = view.findViewById(R.id.powerFactorGSID);
        smsModeTV = view.findViewById(R.id.smsModeGSID);
        smsCountTV = view.findViewById(R.id.smsCountGSID);
        smsStatusTV = view.findViewById(R.id.smsStatusGSID);
        logSmsTV = view.findViewById(R.id.logSmsGSTVID);
        tankControlTV = view.findViewById(R.id.tankControlStTVID);
        tankModeTV = view.findViewById(R.id.tankModeStTVID);
        lowLevelSumpTV = view.findViewById(R.id.lowLevelStTVID);

        highLevelSumpTV = view.findViewById(R.id.highLevelStTVID);
        lowLevelOhtTV = view.findViewById(R.id.lowLevelOverHeadStTVID);
        highLevelOhtTV = view.findViewById(R.id.highLevelOverHeadStTVID);
        powerONDelayTV = view.findViewById(R.id.powerOnDelayTVID);
        motorOnDelayTV = view.findViewById(R.id.motorOnDelayTVID);
        starDeltaTV = view.findViewById(R.id.starDeltaStarterTVID);
        onRelayTV = view.findViewById(R.id.onRelayTVID);

        wliModeTV = view.findViewById(R.id.wliModeStatusTVID);
        sumpModeTV = view.findViewById(R.id.sumpModeStatusTVID);
        tankControlModeTV = view.findViewById(R.id.tankModeStatusTVID);
        ohtOnLevelTV = view.findViewById(R.id.ohtOnLevelStatusTVID);
        ohtOffLevelTV = view.findViewById(R.id.ohtOffLevelStatusTVID);
        sumpOnLevelTV = view.findViewById(R.id.sumpOnLevelStatusTVID);
        sumpOffLevelTV = view.findViewById(R.id.sumpOffLevelStatusTVID);
        sumpHeightTV = view.findViewById(R.id.sumpHeightStatusTVID);
        ohtHeightTV = view.findViewById(R.id.ohtHeightStatusTVID);
        sumpCapacityTV = view.findViewById(R.id.sumpCapacityStatusTVID);
        ohtCapacityTV = view.findViewById(R.id.ohtCapacityStatusTVID);
        buzzerSW = view.findViewById(R.id.buzzerDelaySWStatusTVID);
        buzzerTV = view.findViewById(R.id.buzzerDelayStatusTVID);

        wliCardView = view.findViewById(R.id.wliCardViewID);
        sensorCardView = view.findViewById(R.id.sensorCardViewVSID);
        powerFactorCardView = view.findViewById(R.id.powerFactorCardViewVSID);
        tankCardView = view.findViewById(R.id.tankCardViewVSID);
        phaseCardView = view.findViewById(R.id.phaseCVID);

        // PGSM units have no tank section.
        if (JavaBean.getUnitType().equals("PGSM")) {
            tankCardView.setVisibility(View.GONE);
        }
        // Solar mode hides every card except the sensor card and hides the water-level card even
        // when its flags are set.
        if (JavaBean.getSolarMode().equals("1")) {
            voltageCardView.setVisibility(View.GONE);
            powerFactorCardView.setVisibility(View.GONE);
            phaseCardView.setVisibility(View.GONE);
            tankCardView.setVisibility(View.GONE);
            wliCardView.setVisibility(View.GONE);
        }
        sumpTV = view.findViewById(R.id.sumpTVID);

        mqttConnection = new MQTTConnection();
        // requireNonNull throws if the fragment is not attached to a context.
        sharedPreferences = Objects.requireNonNull(getContext()).getSharedPreferences("LoginFile", Context.MODE_PRIVATE);

        unitID = JavaBean.getUnitID();
        // Single-phase units hide the voltage-type row, the phase headings and the two-phase
        // voltage rows.
        if (JavaBean.isSinglePhase()) {
            voltageIndicationLL.setVisibility(View.GONE);
            threePhaseTV.setVisibility(View.GONE);
            twoPhaseTV.setVisibility(View.GONE);
            twoPhaseHighLL.setVisibility(View.GONE);
            twoPhaseLowLL.setVisibility(View.GONE);
        }
        // secondPacketDetails keeps wliCardView hidden for solar mode and MS1P/PGSM units, as
        // hideLayouts does.
        livePacketDetails();
        // The parsers run before hideLayouts, so the hiding for MS1P and PGSM units is applied
        // last.
        firstPacketDetails();
        secondPacketDetails();
        hideLayouts();
        setSwipeRefreshLayout();
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        stopTimer();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Matches onStop, so refreshing only runs while the fragment is visible.
        startTimer();
    }

    /**
     * A new Timer and task are made each time, because a cancelled Timer or an already scheduled
     * TimerTask cannot be scheduled again.
     */
    void startTimer() {
        startTimer = new Timer();
        initializeTimerTask();
        // First run after 5000 ms, then every 10000 ms.
        startTimer.schedule(timerTask, 5000, 10000);
    }

    void stopTimer() {
        // Clearing the field makes a second call do nothing.
        if (startTimer != null) {
            startTimer.cancel();
            startTimer = null;
        }
    }

    void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                // The task runs on the Timer thread, so the work is posted to the Handler before
                // touching views.
                handler.post(new Runnable() {
                    public void run() {
                        livePacketDetails();
                        firstPacketDetails();
                        secondPacketDetails();
                    }
                });
            }
        };
    }

    private void setSwipeRefreshLayout() {

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                livePacketDetails();
                firstPacketDetails();
                secondPacketDetails();
                // The empty default means no request has been stored for this unit, and that case
                // sends at once.
                String cmdDate = sharedPreferences.getString(unitID + "cmdDate", "");

                if (cmdDate.equals("")) {
                    sendCmd();
                } else {
                    // The pattern must match the text that GettingData.dateTime produces and that
                    // sendCmd stores.
                    DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date cmdSavedDate = null;
                    Date currentDate = null;
                    try {
                        cmdSavedDate = simpleDateFormat.parse(cmdDate);
                        currentDate = simpleDateFormat.parse(GettingData.dateTime());

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    Objects.requireNonNull(cmdSavedDate);
                    Objects.requireNonNull(currentDate);
                    String diffDateTime = GettingData.dateTimeDifference(cmdSavedDate, currentDate);
                    // Expects a "days-hours-minutes" string, e.g. "0-0-0" within the same minute
                    // skips sending, while "0-0-2" sends again.
                    String[] splitDiffDateTime = diffDateTime.split("-");
                    int dayDiff = Integer.parseInt(splitDiffDateTime[0]),
                            hrDiff = Integer.parseInt(splitDiffDateTime[1]),
                            minDiff = Integer.parseInt(splitDiffDateTime[2]);

                    if (dayDiff != 0 || hrDiff != 0 || minDiff != 0) {

                        sendCmd();
                    }

                }
                // Stops the spinner whether or not a command was sent.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Does nothing when MQTT is not connected, and then no timestamp is written either, so the
     * next swipe tries again.
     */
    private void sendCmd() {
        if (mqttConnection.mqttIsConnected(getContext())) {
            MQTTConnection.publishCmdMQTT("STA", getContext(), "no");
            MQTTConnection.publishCmdMQTT("ST?", getContext(), "no");
            MQTTConnection.publishCmdMQTT("VER", getContext(), "no");
            // The STAW request is added only when the overhead tank is enabled.
            if (JavaBean.isOhtEnable()) {
                MQTTConnection.publishCmdMQTT("STAW", getContext(), "no");
            }
            String unitId = JavaBean.getUnitID();
            // Written after publishing, so the swipe handler measures the gap from the last sent
            // request.
            sharedPreferences.edit().putString(unitId + "cmdDate", GettingData.dateTime()).apply();
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Skips a null packet and the literal text "null". Index 2 carries the sync time after "!",
     * index 17 the SMS data, indexes 13 and 14 the sump and overhead level flags, and index 23 the
     * sump control flag.
     */
    private void livePacketDetails() {
        String livePacket;
        livePacket = JavaBean.getLivePacket();
        if (livePacket != null && !livePacket.equals("null")) {
            String[] splitData = livePacket.split(",");
            // Without "!" a zero timestamp is shown in place of the sync time.
            String lastSync = "Last Sync @ " + (splitData[2].contains("!") ? splitData[2].split("!")[1] : "0000-00-00 00:00:00");
            lastSyncTV.setText(lastSync);
            // "3-0" gives "3 sms" and "Sent"; any status other than "0", e.g. "3-1", gives
            // "Failed"; "3" alone gives "3 sms sent" and leaves the status label as it was.
            if (splitData[17].contains("-")) {
                String[] splitSms = splitData[17].split("-");
                String sms = splitSms[0] + " sms";
                smsCountTV.setText(sms);
                if (splitSms[1].equals("0")) {
                    smsStatusTV.setText("Sent");
                } else {
                    smsStatusTV.setText("Failed");
                }
            } else {
                String sms = splitData[17] + " sms sent";
                smsCountTV.setText(sms);
            }
            // Needs "low-high" with at least two parts; a missing dash throws an index exception.
            String[] splitTank = splitData[13].split("-");

            lowLevelSumpTV.setText(lowLevel(splitTank[0]));
            highLevelSumpTV.setText(highLevel(splitTank[1]));

            String[] splitWli = splitData[14].split("-");

            lowLevelOhtTV.setText(lowLevel(splitWli[0]));
            highLevelOhtTV.setText(highLevel(splitWli[1]));

            String[] splitTankControlType = splitData[23].split("-");

            // Only the first part of field 23 is used here; secondPacketDetails reads the same
            // field from the live packet again.
            checkEquals(splitTankControlType[0], sumpModeTV);
        }
    }

    /**
     * Fills the dry-run, overload, phase, voltage, temperature, pressure, SMS, tank and delay
     * labels from the first packet, skipping null or "null". Most fields are dash-separated, with
     * a flag first and values after it.
     */
    private void firstPacketDetails() {
        String firstPackets;
        firstPackets = JavaBean.getFirstPackets();
        if (firstPackets != null && !firstPackets.equals("null")) {
            String[] splitPacket = firstPackets.split(",");

            // Field 20 is "flag-delay", e.g. "1-10" gives "Enabled" and "10 secs".
            String[] splitDrySensing = splitPacket[20].split("-");

            checkEquals(splitDrySensing[0], dryRunSensingTV);
            String dSensingDelay = splitDrySensing[1] + " secs";
            sensingDelayTV.setText(dSensingDelay);

            String[] splitDryResume = splitPacket[19].split("-");

            checkEquals(splitDryResume[0], dryRunResumingTV);

            // Shown as sent, with no unit added.
            resumingDelayTV.setText(splitDryResume[1]);

            // The unit is appended before splitting, so it stays on the last part: "1-30" becomes
            // "1-30 secs", which shows "Enabled" and "30 secs".
            String[] splitRunOverload = (splitPacket[25] + " secs").split("-");

            overloadDelayTV.setText(splitRunOverload[1]);
            if (splitRunOverload[0].equals("0")) {
                overloadSensingTV.setText("Disabled");
            } else {
                overloadSensingTV.setText("Enabled");
            }

            // Fields 17 and 18 hold the three-phase value first and the two-phase value second,
            // both shown in amperes.
            String[] splitDryRunCurrent = splitPacket[17].split("-");

            String th = splitDryRunCurrent[0] + " A";
            String tw = splitDryRunCurrent[1] + " A";
            threePhDryRunTV.setText(th);
            twoPhDryRunTV.setText(tw);

            String[] splitOverloadCurrent = splitPacket[18].split("-");

            String threePh = splitOverloadCurrent[0] + " A";
            String twoPh = splitOverloadCurrent[1] + " A";
            threePhOverloadTV.setText(threePh);
            twoPhOverloadTV.setText(twoPh);

            // Field 6 is "flag-delay" for two-/three-phase sensing; fields 3 and 16 are plain
            // flags.
            String[] splitPhase = splitPacket[6].split("-");

            checkEquals(splitPhase[0], twoThreePhaseTV);
            String tPhDelay = splitPhase[1] + " secs";
            twoThreePhDelayTV.setText(tPhDelay);

            checkEquals(splitPacket[3], phaseSensingTV);

            checkEquals(splitPacket[16], singlePhTV);

            String voltage;
            // Only "1" means phase to phase; any other value is shown as phase to neutral.
            if (splitPacket[33].equals("1")) {
                voltage = "Phase to Phase";
            } else {
                voltage = "Phase to neutral";
            }
            voltageIndicationTV.setText(voltage);

            // Field 32 needs five parts, "flag-low3-high3-low2-high2", shown as volts.
            String[] splitVoltage = splitPacket[32].split("-");

            checkEquals(splitVoltage[0], voltageAlertTV);
            String lThreePh = splitVoltage[1] + " V";
            String hThreePh = splitVoltage[2] + " V";
            String lTwoPh = splitVoltage[3] + " V";
            String hTwoPh = splitVoltage[4] + " V";
            lowVoltageThreePh.setText(lThreePh);
            highVoltageThreePh.setText(hThreePh);
            lowVoltageTwoPh.setText(lTwoPh);
            highVoltageTwoPh.setText(hTwoPh);

            // Field 34 is "mode-high-normal" with the temperatures in tenths, e.g. "3-452-380"
            // gives "Auto", "45.2 °C" and "38.0 °C"; an unknown mode shows "Disabled".
            String[] splitTempAuto = splitPacket[34].split("-");
            String mode;
            switch (splitTempAuto[0]) {
                case "1":
                    mode = "Manual";
                    break;
                case "2":
                    mode = "Semi Auto";
                    break;
                case "3":
                    mode = "Auto";
                    break;
                default:
                    mode = "Disabled";
            }

            modeTV.setText(mode);

            // Dividing by the double 10 keeps the decimal, and a part that is not a number throws
            // NumberFormatException.
            double inHt = (Double.parseDouble(splitTempAuto[1])) / 10;
            double chst = (Double.parseDouble(splitTempAuto[2])) / 10;
            String inHigh = inHt + " °C";
            String chstHigh = chst + " °C";
            highTempTV.setText(inHigh);
            normalTempTV.setText(chstHigh);

            // Only the second part of field 36 is used; field 37 supplies the low value (second
            // part) and the timer (third part).
            String[] splitTransHt = splitPacket[36].split("-");
            String[] splitSucLt = splitPacket[37].split("-");

            String highT = splitTransHt[1];
            String lowT = splitSucLt[1];

            // Splits field 37 again; it is the same array as splitSucLt.
            String[] splitDryTime = splitPacket[37].split("-");
            String timer = splitDryTime[2] + " Secs";

            highPressureTV.setText(highT);

            lowPressureTV.setText(lowT);

            lowSensingTV.setText(timer);

            checkEquals(splitPacket[31].split("-")[0], powerFactorTV);

            checkEquals(splitPacket[11], smsModeTV);
            checkEquals(splitPacket[14], logSmsTV);

            // Field 13 is "flag-controlType-…-sump"; with three or fewer parts the sump label
            // shows "Disabled".
            String[] splitTankControl = splitPacket[13].split("-");

            checkEquals(splitTankControl[0], tankControlTV);

            String ctrlType = tankControlType(splitTankControl[1]);
            tankModeTV.setText(ctrlType);
            if (splitTankControl.length > 3) {
                if (splitTankControl[3].equals("0")) {
                    sumpTV.setText("Disabled");
                } else {
                    sumpTV.setText("Enabled");
                }
            } else {
                sumpTV.setText("Disabled");
            }

            // Field 4 is "hours:minutes"; each part is parsed as an integer, formatted by
            // GettingData.numberFormatTwo and rejoined with ":", e.g. "5:7" goes in as 5 and 7.
            String[] splitPowerOnTime = splitPacket[4].split(":");

            String pwrOnDelay = GettingData.numberFormatTwo(Integer.parseInt(splitPowerOnTime[0])) + ":" + GettingData.numberFormatTwo(Integer.parseInt(splitPowerOnTime[1]));
            powerONDelayTV.setText(pwrOnDelay);

            // Field 39 uses the same "hours:minutes" format as field 4.
            String[] splitMotorOnDelay = splitPacket[39].split(":");

            String motorOnDelay = GettingData.numberFormatTwo(Integer.parseInt(splitMotorOnDelay[0])) + ":" + GettingData.numberFormatTwo(Integer.parseInt(splitMotorOnDelay[1]));
            motorOnDelayTV.setText(motorOnDelay);

            checkEquals(splitPacket[5], starDeltaTV);
            checkEquals(splitPacket[7], onRelayTV);

        }

    }

    /**
     * Needs both the second and live packets to be present and not "null". Live fields 22 and 23
     * hold the overhead and sump control flags that decide whether the water-level card is shown
     * and filled.
     */
    private void secondPacketDetails() {
        String secondPacket;
        secondPacket = JavaBean.getSecondPacket();
        String livePacket;
        livePacket = JavaBean.getLivePacket();
        if (secondPacket != null && livePacket != null && !secondPacket.equals("null") && !livePacket.equals("null")) {
            String[] split2ndPacket = secondPacket.split(",");
            String[] splitLive = livePacket.split(",");

            String[] splitWliAutoManual = splitLive[22].split("-");

            String[] splitSumpAutoManual = splitLive[23].split("-");

            // The water-level card is shown when either the overhead or the sump control flag is
            // "1", unless solar mode or an MS1P/PGSM unit hides it. Its fields are filled only when
            // a flag is "1", so hidden values keep their last text.
            if ((splitWliAutoManual[0].equals("1") || splitSumpAutoManual[0].equals("1")) && !JavaBean.getSolarMode().equals("1")
                    && !JavaBean.getUnitType().equals("MS1P") && !JavaBean.getUnitType().equals("PGSM")) {
                wliCardView.setVisibility(View.VISIBLE);
            } else {
                wliCardView.setVisibility(View.GONE);
            }

            if ((splitWliAutoManual[0].equals("1") || splitSumpAutoManual[0].equals("1"))) {

                // The mode label reflects only the overhead flag, even when the card is shown
                // because of the sump flag.
                checkEquals(splitWliAutoManual[0], wliModeTV);

                // Index 12 picks the mode name; an unknown code leaves the label empty.
                String ctrlType = tankControlType(split2ndPacket[12]);
                tankControlModeTV.setText(ctrlType);

                ohtOnLevelTV.setText(split2ndPacket[10]);
                ohtOffLevelTV.setText(split2ndPacket[11]);

                // The sump on level is read from index 14 and the off level from index 13, the
                // reverse of the overhead order at indexes 10 and 11.
                sumpOnLevelTV.setText(split2ndPacket[14]);
                sumpOffLevelTV.setText(split2ndPacket[13]);

                sumpHeightTV.setText(split2ndPacket[7]);
                ohtHeightTV.setText(split2ndPacket[8]);

                // Field 18 is "sump-overhead" capacity and field 15 is "flag-delay" for the
                // buzzer.
                String[] splitCapacity = split2ndPacket[18].split("-");

                sumpCapacityTV.setText(splitCapacity[0]);
                ohtCapacityTV.setText(splitCapacity[1]);

                String[] splitBuzzer = split2ndPacket[15].split("-");

                checkEquals(splitBuzzer[0], buzzerSW);

                buzzerTV.setText(splitBuzzer[1]);
            }

        }

    }


    /**
     * Only the exact text "1" shows "Enabled"; "2", "" or " 1" all show "Disabled".
     */
    private void checkEquals(String status, TextView tv) {
        if (status.equals("1")) {
            tv.setText("Enabled");
        } else {
            tv.setText("Disabled");
        }
    }

    /**
     * Maps "1", "2" and "3" to mode names; any other code gives an empty string.
     */
    private String tankControlType(String typeOfCtrl) {
        switch (typeOfCtrl) {
            case "1":
                return "Manual Mode";
            case "2":
                return "Semi Auto Mode";
            case "3":
                return "Auto Mode";
            default:
                return "";
        }
    }

    /**
     * Only "0" means above the level; any other value, including an empty part, reads as below.
     */
    private String lowLevel(String status) {
        if (status.equals("0")) {
            return "Above low level";
        } else {
            return "Below low level";
        }
    }

    /**
     * Same rule as lowLevel, with "0" meaning above the high level.
     */
    private String highLevel(String status) {
        if (status.equals("0")) {
            return "Above high level";
        } else {
            return "Below High level";
        }
    }

    /**
     * MS1P and PGSM units hide the power-factor, sensor and water-level cards, after the parsers
     * have run in onCreateView.
     */
    private void hideLayouts() {

        if (JavaBean.getUnitType().equals("MS1P") || JavaBean.getUnitType().equals("PGSM")) {
            powerFactorCardView.setVisibility(View.GONE);
            sensorCardView.setVisibility(View.GONE);
            wliCardView.setVisibility(View.GONE);
        }

    }
}
