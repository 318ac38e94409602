/*
 * Shows a device's general status by cutting the comma-separated packet strings held in JavaBean
 * into fields and writing them to text views. onCreateView binds the views, hides the IVRS and
 * light rows for PGSM units and fills everything once. onStart and onStop start and cancel a Timer
 * whose task repeats the packet refreshes through a Handler. Pull-to-refresh repeats them too, and
 * may publish status commands over MQTT, spaced out by a timestamp stored per unit in the
 * "LoginFile" preferences. Each parser depends on fixed field positions inside its packet.
 */
package com.syrorel.mconproject.viewStatus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.syrorel.mconproject.GettingData;
import com.syrorel.mconproject.JavaBean;
import com.syrorel.mconproject.MQTTConnection;
import com.syrorel.mconproject.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment that reads packet data from JavaBean and never changes it; all updates run on the
 * thread that the handler and the swipe listener deliver to.
 */
public class General extends Fragment {

    /**
     * Shared text shown by checkEquals, ctCoilType and the IVRS mode whenever a field is off or
     * has an unknown code.
     */
    private String disabled = "Disabled";
    private SwipeRefreshLayout swipeRefreshLayout;
    private SharedPreferences sharedPreferences;
    /**
     * rechargeDate is read once in onCreateView, so later refreshes redisplay the same value;
     * unitID prefixes the throttle key, e.g. unit "U1" uses "U1cmdDate".
     */
    private String rechargeDate, unitID;
    private TextView expiryDateTv, lastSyncTV, lightTV, onTimeLightTV, offTimeLightTV, ivrsModeTV, networkTImeTV, networkRangeTV, ctTypeTV, batteryPercentageTV, frequencyTV, deviceDetailTV, unitIdTV, softwareVersionTv;
    RequestQueue requestQueue;
    private MQTTConnection mqttConnection;
    /**
     * The four rows hidden for PGSM units; their text views are still bound and still written to
     * by the parsers.
     */
    LinearLayout IVRSLL, LightLL, ONTimeLL, OFTimeLL;

    public General() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_general, container, false);

        swipeRefreshLayout = root.findViewById(R.id.generalVSRefreshID);
        lastSyncTV = root.findViewById(R.id.lastSyncGeneralTVID);
        lightTV = root.findViewById(R.id.lightGSTVID);
        onTimeLightTV = root.findViewById(R.id.onTimeLightGSTVID);
        offTimeLightTV = root.findViewById(R.id.offTimeLightGSID);
        ivrsModeTV = root.findViewById(R.id.ivrsModeGSID);
        networkTImeTV = root.findViewById(R.id.networkTimeGSID);
        networkRangeTV = root.findViewById(R.id.networkRageGSID);
        ctTypeTV = root.findViewById(R.id.ctCoilGSID);
        batteryPercentageTV = root.findViewById(R.id.batteryPercentageGSID);
        frequencyTV = root.findViewById(R.id.frequencyGSID);
        deviceDetailTV = root.findViewById(R.id.deviceDetailGSID);
        unitIdTV = root.findViewById(R.id.unitIdGSID);
        softwareVersionTv = root.findViewById(R.id.softwareVersionGSID);

        IVRSLL = root.findViewById(R.id.IVRSLLID);
        LightLL = root.findViewById(R.id.lightLLID);
        OFTimeLL = root.findViewById(R.id.OFFTimeLLID);
        ONTimeLL = root.findViewById(R.id.ONTimeLLID);
        // Hiding only changes visibility, so the packet parsing below runs the same for every unit
        // type.
        if (JavaBean.getUnitType().equals("PGSM")) {
            IVRSLL.setVisibility(View.GONE);
            LightLL.setVisibility(View.GONE);
            ONTimeLL.setVisibility(View.GONE);
            OFTimeLL.setVisibility(View.GONE);
        }

        // Same preferences file read again in setLightTimes; here it backs the per-unit command
        // timestamp used by the swipe handler.
        sharedPreferences = requireContext().getSharedPreferences("LoginFile", Context.MODE_PRIVATE);
        unitID = JavaBean.getUnitID();

        expiryDateTv = root.findViewById(R.id.expiryDateTVID);
        mqttConnection = new MQTTConnection();
        // Created per view and stopped in onDestroyView, so the queue lives exactly as long as
        // this view.
        requestQueue = Volley.newRequestQueue(getContext());

        rechargeDate = JavaBean.getRechargeRemainder();
        // Fills the views right away, because the first timer tick only comes 5 seconds after
        // onStart.
        livePacketDetails();
        firstPacketDetails();
        sixthPacketDetails();
        fifthPacketDetails();
        rechargeRemainder();
        setSwipeRefreshLayout();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the queue built in onCreateView; a recreated view builds a new one.
        requestQueue.stop();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling ends further scheduled runs, but a refresh already posted to the handler may
        // still run after this.
        stopTimer();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart follows onCreateView, so every view the timer task touches is already bound.
        startTimer();
    }

    /**
     * A new Timer is made on each start; stopTimer sets it to null, so a second stop does nothing.
     */
    private Timer startTimer;
    private TimerTask timerTask;
    final Handler handler = new Handler();

    /**
     * Called from onStart and stopped from onStop, so the views refresh every 10 seconds starting
     * 5 seconds after each start.
     */
    void startTimer() {
        //set a new Timer
        startTimer = new Timer();

        //initialize the TimerTask's job
        initializeTimerTask();

        //schedule the timer, after the first 5000ms the TimerTask will run every 10000ms
        startTimer.schedule(timerTask, 5000, 10000);
    }

    /**
     * Called from onStop; pairs with startTimer so only one timer runs between a start and a stop.
     */
    void stopTimer() {
        //stop the timer, if it's not already null
        if (startTimer != null) {
            startTimer.cancel();
            startTimer = null;
        }
    }

    /**
     * A fresh TimerTask is needed on each start, since a task that was already scheduled cannot be
     * scheduled again.
     */
    void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                //use a handler to refresh the packet details on the main thread
                handler.post(new Runnable() {
                    // Unlike the swipe refresh, the timer does not call rechargeRemainder or send
                    // any MQTT commands.
                    public void run() {
                        livePacketDetails();
                        firstPacketDetails();
                        sixthPacketDetails();
                        fifthPacketDetails();
                    }
                });
            }
        };
    }

    @SuppressLint("SetTextI18n")
    private void setSwipeRefreshLayout() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                livePacketDetails();
                firstPacketDetails();
                sixthPacketDetails();
                fifthPacketDetails();
                rechargeRemainder();
                // An empty value means no commands have been sent yet for this unit, so they go
                // out at once.
                String cmdDateSP = sharedPreferences.getString(unitID + "cmdDate", "");

                if (cmdDateSP.equals("")) {
                    sendCmd();
                } else {
                    int day = 0, hour = 0, min = 0;

                    // Must match the text GettingData.dateTime produces, since both the stored
                    // stamp and the current time are parsed with it.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date1 = null, date2 = null;
                    try {
                        date1 = simpleDateFormat.parse(cmdDateSP);
                        date2 = simpleDateFormat.parse(GettingData.dateTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // If either parse failed, the date is still null and these calls throw
                    // NullPointerException.
                    Objects.requireNonNull(date1);
                    Objects.requireNonNull(date2);
                    String dateTimeDifferenceStr = GettingData.dateTimeDifference(date1, date2);
                    // The difference is read as three dash-separated numbers, day, hour and
                    // minute; "0-0-3" sends again, while "0-0-0" skips.
                    String[] split = dateTimeDifferenceStr.split("-");
                    day = Integer.parseInt(split[0]);
                    hour = Integer.parseInt(split[1]);
                    min = Integer.parseInt(split[2]);

                    // resend only when at least a minute has passed since the last commands
                    if (day != 0 || hour != 0 || min != 0) {
                        sendCmd();
                    }
                }


                // Ends the spinner once the local refresh is done; replies to the published
                // commands are not waited for.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void sendCmd() {
        // The timestamp is saved only after publishing, so a pull while disconnected leaves the
        // next pull free to try again.
        if (mqttConnection.mqttIsConnected(getContext())) {
            MQTTConnection.publishCmdMQTT("STA", getContext(), "no");
            MQTTConnection.publishCmdMQTT("ST?", getContext(), "no");
            MQTTConnection.publishCmdMQTT("VER", getContext(), "no");
            // STAW is added only for units where JavaBean reports OHT enabled.
            if(JavaBean.isOhtEnable()) {
                MQTTConnection.publishCmdMQTT("STAW", getContext(), "no");
            }
            sharedPreferences.edit().putString(unitID + "cmdDate", GettingData.dateTime()).apply();
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Shows the value captured in onCreateView, not a freshly read one.
     */
    private void rechargeRemainder() {
        expiryDateTv.setText(rechargeDate);
    }

    private void setLightTimes(String onTime, String offTime) {
        // The key "24Hours" defaults to "enable"; any other stored value switches both times to
        // 12-hour format.
        SharedPreferences sharedPreferences = requireContext().getSharedPreferences("LoginFile", Context.MODE_PRIVATE);
        String getClockValue = sharedPreferences.getString("24Hours", "enable");

        if (!getClockValue.equals("enable")) {

            onTime = GettingData.twentyFourTo12Hours(onTime);
            offTime = GettingData.twentyFourTo12Hours(offTime);
        }

        onTimeLightTV.setText(onTime);
        offTimeLightTV.setText(offTime);
    }

    private void firstPacketDetails() {
        String packetElse = JavaBean.getFirstPackets();
        if (packetElse != null && !packetElse.equals("null")) {

            // Fields are addressed by fixed position, so a packet with fewer fields than the
            // highest index used here throws.
            String[] split = packetElse.split(",");

            //light on time & off time
            String[] onOfTime = split[8].split("-");
            // Field 8 is split on "-"; its second and third parts are the on and off times.
            String onTime = onOfTime[1];
            String offTime = onOfTime[2];
            setLightTimes(onTime, offTime);

            //IVRS Mode
            String[] ivrsData = split[9].split("-");
            String ivrsMode;
            // Only "1" in the first part counts as enabled; language codes 0 to 8 add a name, and
            // any other code leaves plain "Enable".
            if (ivrsData[0].equals("1")) {
                ivrsMode = "Enable";
                String languageMode = ivrsData[1];
                switch (languageMode) {
                    case "0":
                        ivrsMode = "Enable-ENGLISH";
                        break;
                    case "1":
                        ivrsMode = "Enable-TAMIL";
                        break;
                    case "2":
                        ivrsMode = "Enable-HINDI";
                        break;
                    case "3":
                        ivrsMode = "Enable-KANNADA";
                        break;
                    case "4":
                        ivrsMode = "Enable-MALAYALAM";
                        break;
                    case "5":
                        ivrsMode = "Enable-TELUGU";
                        break;
                    case "6":
                        ivrsMode = "Enable-MARATHI";
                        break;
                    case "7":
                        ivrsMode = "Enable-GUJARATHI";
                        break;
                    case "8":
                        ivrsMode = "Enable-PUNJABI";
                        break;
                }
            } else {
                ivrsMode = disabled;
            }
            ivrsModeTV.setText(ivrsMode);

            //network time hours
            checkEquals(split[10], networkTImeTV);

            //ctCoilType
            ctCoilType(split[24]);

        }
    }

    private void livePacketDetails() {
        String livePacket = JavaBean.getLivePacket();
        // Field 2 carries the sync time after "!", field 12 the network range and field 20 the
        // light flag.
        String[] split = livePacket.split(",");

        //last sync
        String lastSync = "Last Sync @ ";
        // "a!b" gives "Last Sync @ b"; without "!" a zero timestamp is shown instead.
        if (split[2].contains("!")) {
            String[] temp = split[2].split("!");
            lastSync += temp[1];
        } else {
            lastSync += "0000-00-00 00:00:00";
        }
        lastSyncTV.setText(lastSync);

        //light status
        checkEquals(split[20], lightTV);

        //netrork Range
        networkRangeTV.setText(split[12]);

        String unitId = JavaBean.getUnitID();
        unitIdTV.setText(unitId);

        String getDeviceDetail = JavaBean.getDeviceDetail();
        // An empty detail string falls back to "No detail".
        if (!getDeviceDetail.equals("")) {
            deviceDetailTV.setText(getDeviceDetail);
        } else {
            deviceDetailTV.setText("No detail");
        }

    }

    private void fifthPacketDetails() {
        String packetEle = JavaBean.getFifthPacket();
        if (packetEle != null && !packetEle.equals("null")) {
            String[] split = packetEle.split(",");
            // Field 4 of the fifth packet is shown as the software version unchanged.
            String softwareVersion = split[4];
            softwareVersionTv.setText(softwareVersion);
        }
    }

    private void sixthPacketDetails() {
        String packetEle = JavaBean.getSixthPacket();
        if (packetEle != null && !packetEle.equals("null")) {
            String[] split = packetEle.split(",");

            // Field 14 is split on "-", and its second part is shown as the battery value with " %
            // (Voltage)" appended.
            String[] split1 = split[14].split("-");
            String batteryPercent = split1[1];
            batteryPercent += " % (Voltage)";
            batteryPercentageTV.setText(batteryPercent);
            frequencyTV.setText(split[10]);
        }
    }

    private void checkEquals(String check, TextView tv) {
        // Only the exact text "1" shows "Enabled"; "0", "", "2" and anything else show the
        // disabled text.
        if (check.equals("1")) {
            check = "Enabled";
        } else {
            check = disabled;
        }
        tv.setText(check);
    }

    private void ctCoilType(String check) {
        // Codes 0 to 5 map to coil ratings, with 5 meaning 50A rather than following the rising
        // order; any other code shows the disabled text.
        switch (check) {
            case "0":
                check = "30A";
                break;
            case "1":
                check = "100A";
                break;
            case "2":
                check = "150A";
                break;
            case "3":
                check = "200A";
                break;
            case "4":
                check = "250A";
                break;
            case "5":
                check = "50A";
                break;
            default:
                check = disabled;
        }
        ctTypeTV.setText(check);
    }

    /**
     * Writes debug output to the log with the tag "Url".
     */
    private void print(String msg) {
        Log.d("Url", msg);
    }
}
