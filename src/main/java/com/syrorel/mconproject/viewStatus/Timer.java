/*
 * Shows a device's timer and auto-mode settings by splitting comma-separated packets held in
 * JavaBean into TextViews, along with the last sync time. Between onStart and onStop, a
 * java.util.Timer re-reads the packets every 10 seconds and posts the view updates through a
 * Handler. Pull-to-refresh re-reads the packets at once and may publish status commands over MQTT.
 * The time of the last send is kept in shared preferences under a key prefixed by the unit ID, so
 * commands go out at most about once a minute per unit.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syrorel.mconproject.GettingData;
import com.syrorel.mconproject.JavaBean;
import com.syrorel.mconproject.MQTTConnection;
import com.syrorel.mconproject.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.TimerTask;

public class Timer extends Fragment {
    private TextView autoModeTV, autoMode2TV, lastSyncTV, ortTV, cyclicTimerTV, scheduledTimerTV, mrtTV, ontTV;
    private TextView onTimeOrtTV, runTimeOrtTV, onTimeCyclicTV, offTimeCyclicTV, runTimeMrtTV, runTimeOntTV;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MQTTConnection mqttConnection;
    private SharedPreferences sharedPreferences;
    private String unitID;
    /**
     * The no-arg Handler binds to the Looper of the thread that constructs the fragment, so posted
     * work runs there and not on the Timer's background thread.
     */
    final Handler handler = new Handler();
    private TimerTask timerTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_timer, container, false);
        swipeRefreshLayout = view.findViewById(R.id.timerVSRefreshID);
        lastSyncTV = view.findViewById(R.id.lastSyncTimerVoltageTVID);
        autoModeTV = view.findViewById(R.id.autoModeTSTVID);
        autoMode2TV = view.findViewById(R.id.autoMode2TSTVID);
        ortTV = view.findViewById(R.id.ortTSTVID);
        onTimeOrtTV = view.findViewById(R.id.ortOnTimeTSTVID);
        runTimeOrtTV = view.findViewById(R.id.ortOffTimeTSTVID);
        ontTV = view.findViewById(R.id.ontTSTVID);
        runTimeOntTV = view.findViewById(R.id.ontRunTimeTSTVID);
        scheduledTimerTV = view.findViewById(R.id.scheduleTimerTSTVID);
        cyclicTimerTV = view.findViewById(R.id.cyclicTimerTSTVID);
        onTimeCyclicTV = view.findViewById(R.id.cyclicOnTimeTSTVID);
        offTimeCyclicTV = view.findViewById(R.id.cyclicOffTimeTSTVID);
        mrtTV = view.findViewById(R.id.motorRunTimerTSTVID);
        runTimeMrtTV = view.findViewById(R.id.mrtRunTimeTSTVID);
        mqttConnection = new MQTTConnection();

        sharedPreferences = requireContext().getSharedPreferences("LoginFile", Context.MODE_PRIVATE);
        // The unit ID prefixes the "cmdDate" preference key, so each unit keeps its own throttle
        // timestamp.
        unitID = JavaBean.getUnitID();

        // Filling the views here shows data straight away instead of waiting 5 seconds for the
        // timer's first run.
        setSwipeRefreshLayout();
        livePacketDetails();
        thirdPacketDetails();

        return view;
    }


    private void setSwipeRefreshLayout() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                livePacketDetails();
                thirdPacketDetails();
                // Only resend the status commands if none were sent within the last minute
                String cmdDate = sharedPreferences.getString(unitID + "cmdDate", "");
                if (cmdDate.equals("")) sendCmd();
                else {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date currentDate = null, cmdSavedDate = null;
                    try {
                        cmdSavedDate = simpleDateFormat.parse(cmdDate);
                        currentDate = simpleDateFormat.parse(GettingData.dateTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // If either date fails to parse, the exception is only printed, and these
                    // checks then throw NullPointerException instead of sending.
                    Objects.requireNonNull(cmdSavedDate);
                    Objects.requireNonNull(currentDate);
                    // The difference string is read as day-hour-minute. For example, "0-0-45"
                    // leaves all three at zero, so nothing is sent, while "0-0-1" passes the check
                    // below and resends.
                    String[] dateTime = GettingData.dateTimeDifference(cmdSavedDate, currentDate).split("-");
                    int day = Integer.parseInt(dateTime[0]);
                    int hour = Integer.parseInt(dateTime[1]);
                    int minute = Integer.parseInt(dateTime[2]);
                    if (day != 0 || hour != 0 || minute != 0)
                        sendCmd();
                }
                // The spinner is cleared at once; it does not wait for any MQTT reply.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void sendCmd() {
        // The timestamp is saved only inside this check, so a refresh while disconnected does not
        // start the one-minute wait.
        if (mqttConnection.mqttIsConnected(getContext())) {
            MQTTConnection.publishCmdMQTT("STA", getContext(), "no");
            MQTTConnection.publishCmdMQTT("ST?", getContext(), "no");
            MQTTConnection.publishCmdMQTT("VER", getContext(), "no");
            // STAW is added to the three base commands only when OHT is enabled.
            if (JavaBean.isOhtEnable())
                MQTTConnection.publishCmdMQTT("STAW", getContext(), "no");
            sharedPreferences.edit().putString(unitID + "cmdDate", GettingData.dateTime()).apply();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopTimer();
    }

    @Override
    public void onStart() {
        super.onStart();
        startTimer();
    }

    /**
     * Holds the running timer; it is non-null only between startTimer and stopTimer.
     */
    private java.util.Timer startTimer;

    void startTimer() {
        // A new Timer is made on each start because a cancelled java.util.Timer cannot take new
        // tasks.
        startTimer = new java.util.Timer();
        initializeTimerTask();
        // The first run comes 5000 ms after onStart, then it repeats every 10000 ms at fixed
        // delay.
        startTimer.schedule(timerTask, 5000, 10000);
    }


    /**
     * The null check means that calling stop twice, or before any start, does nothing.
     */
    void stopTimer() {
        if (startTimer != null) {
            startTimer.cancel();
            startTimer = null;
        }
    }

    void initializeTimerTask() {
        // A fresh TimerTask is needed each time, because a TimerTask can be scheduled only once.
        timerTask = new TimerTask() {
            public void run() {
                // run() fires on the Timer thread; posting to the handler moves the TextView
                // updates onto the handler's thread.
                handler.post(new Runnable() {
                    public void run() {
                        livePacketDetails();
                        thirdPacketDetails();
                    }
                });
            }
        };
    }

    /**
     * Only the exact string "1" shows Enabled; "0", an empty string or any other value shows
     * Disabled.
     */
    private void checkEquals(String status, TextView tView) {
        if (status.equals("1"))
            tView.setText("Enabled");
        else
            tView.setText("Disabled");
    }

    private void livePacketDetails() {
        String livePacket = JavaBean.getLivePacket();
        // The packet may be the literal text "null" as well as a real null, and both skip the
        // update.
        if (livePacket != null && !livePacket.equals("null")) {
            String[] livePacketSpilt = livePacket.split(",");
            String lastUpdatedDateTime = "Last Sync @ ";
            // Field 2 carries the timestamp after a "!"; for example, "abc!T" is shown as "Last
            // Sync @ T", and a field with no "!" shows the zero placeholder.
            if (livePacketSpilt[2].contains("!"))
                lastUpdatedDateTime += livePacketSpilt[2].split("!")[1];
            else lastUpdatedDateTime += "0000-00-00 00:00:00";
            lastSyncTV.setText(lastUpdatedDateTime);
        }
    }

    private void thirdPacketDetails() {
        String thirdPacket = JavaBean.getThirdPacket();
        if (thirdPacket != null && !thirdPacket.equals("null")) {
            // The fields read here are index 3 and indexes 14 to 18; all but 3 are split into
            // hyphen-separated parts.
            String[] thirdPacketSpilt = thirdPacket.split(",");

            // If field 14 has no second part, the error is logged and both auto-mode views keep
            // their previous text.
            try {
                String[] tsAutoMode = thirdPacketSpilt[14].split("-");
                checkEquals(tsAutoMode[0], autoModeTV);
                checkEquals(tsAutoMode[1], autoMode2TV);
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            // The ORT field is flag-onTime-runTime; for example, "1-10-20" gives Enabled, 10 and
            // 20.
            String[] TS_ORT = thirdPacketSpilt[15].split("-");
            checkEquals(TS_ORT[0], ortTV);
            onTimeOrtTV.setText(TS_ORT[1]);
            runTimeOrtTV.setText(TS_ORT[2]);

            String[] TS_ONT = thirdPacketSpilt[16].split("-");
            checkEquals(TS_ONT[0], ontTV);
            runTimeOntTV.setText(TS_ONT[1]);

            // The schedule timer is a single flag at index 3 and is not split.
            String TS_ScheduleTimer = thirdPacketSpilt[3];
            checkEquals(TS_ScheduleTimer, scheduledTimerTV);

            // The cyclic timer field is flag-onTime-offTime.
            String[] TS_CyclicTimer = thirdPacketSpilt[17].split("-");
            checkEquals(TS_CyclicTimer[0], cyclicTimerTV);
            onTimeCyclicTV.setText(TS_CyclicTimer[1]);
            offTimeCyclicTV.setText(TS_CyclicTimer[2]);

            // The MRT field is flag-runTime; for example, "0-15" gives Disabled and 15.
            String[] TS_MRT = thirdPacketSpilt[18].split("-");
            checkEquals(TS_MRT[0], mrtTV);
            runTimeMrtTV.setText(TS_MRT[1]);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
