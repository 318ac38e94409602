/*
 * Shows ten timer slots, each with an on time and an off time, taken from the third packet that
 * JavaBean holds. packetThreeScheduleTimer splits that packet by commas and hands fields 4 to 13,
 * in order, to setTime. setTime splits each "on-off" pair and writes it to one pair of TextViews,
 * either in 24-hour form or converted to 12-hour form. Pull-to-refresh only re-reads the stored
 * packet and sends nothing. The toolbar's refresh icon sends "ST?" over MQTT, and the delete icon
 * sends "ST-" after a confirmation dialog.
 */
package com.syrorel.mconproject;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class TimerList extends AppCompatActivity {
    /**
     * One on TextView and one off TextView for each slot 0 to 9; slot n is filled from packet
     * field n + 4.
     */
    private TextView onTimeZeroTV, onTimeOneTV, onTimeTwoTV, onTimeThreeTV, onTimeFourTV, onTimeFiveTV, onTimeSixTV, onTimeSevenTV, onTimeEightTV, onTimeNineTV,
            offTimeZeroTV, offTimeOneTV, offTimeTwoTV, offTimeThreeTV, offTimeFourTV, offTimeFiveTV, offTimeSixTV, offTimeSevenTV, offTimeEightTV, offTimeNineTV;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Read once in onCreate, so a change to the "24Hours" setting shows only when the activity is
     * created again.
     */
    private boolean is24HoursFormatEnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer_list);

        onTimeZeroTV = findViewById(R.id.onTimeZeroTVID);
        onTimeOneTV = findViewById(R.id.onTimeOneTVID);
        onTimeTwoTV = findViewById(R.id.onTimeTwoTVID);
        onTimeThreeTV = findViewById(R.id.onTimeThreeTVID);
        onTimeFourTV = findViewById(R.id.onTimeFourTVID);
        onTimeFiveTV = findViewById(R.id.onTimeFiveTVID);
        onTimeSixTV = findViewById(R.id.onTimeSixTVID);
        onTimeSevenTV = findViewById(R.id.onTimeSevenTVID);
        onTimeEightTV = findViewById(R.id.onTimeEightTVID);
        onTimeNineTV = findViewById(R.id.onTimeNineTVID);

        offTimeZeroTV = findViewById(R.id.offTimeZeroTVID);
        offTimeOneTV = findViewById(R.id.offTimeOneTVID);
        offTimeTwoTV = findViewById(R.id.offTimeTwoTVID);
        offTimeThreeTV = findViewById(R.id.offTimeThreeTVID);
        offTimeFourTV = findViewById(R.id.offTimeFourTVID);
        offTimeFiveTV = findViewById(R.id.offTimeFiveTVID);
        offTimeSixTV = findViewById(R.id.offTimeSixTVID);
        offTimeSevenTV = findViewById(R.id.offTimeSevenTVID);
        offTimeEightTV = findViewById(R.id.offTimeEightTVID);
        offTimeNineTV = findViewById(R.id.offTimeNineTVID);

        swipeRefreshLayout = findViewById(R.id.timerListRefreshID);

        is24HoursFormatEnable = is24HoursFormatEnable();

        packetThreeScheduleTimer();
        swipeRefresh();
    }

    // Swipe refresh in list
    private void swipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Again getting the timer
                packetThreeScheduleTimer();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every return to the screen, not only on the first start.
        GettingData.checkMqttConnectionOnStart(this);
    }

    // for toolbar Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.timer_list_delete_menu, menu);
        return true;
    }

    // Delete and refresh icons
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.deleteIconID:
                deleteAllTimerAlert();
                break;

            case R.id.refreshIconID:
                refreshIconClick();
                break;
        }
        // Both handled items still fall through to super, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    private boolean is24HoursFormatEnable() {
        SharedPreferences loginSP = getSharedPreferences("LoginFile", MODE_PRIVATE);
        // A missing "24Hours" value counts as "enable", so 24-hour form is the default; any value
        // other than "enable" selects 12-hour form.
        String format24Hours = loginSP.getString("24Hours", "enable");

        return format24Hours.equals("enable");
    }

    // packet Three
    private void packetThreeScheduleTimer() {

        String packetThreeValues = JavaBean.getThirdPacket();
        // A null packet, or the literal text "null", leaves every slot unchanged. Indexes 4 to 13
        // are read, so the packet needs at least 14 comma fields. Example:
        // "a,b,c,d,06:00-07:30,..." gives slot 0 the on time "06:00" and the off time "07:30".
        if (packetThreeValues != null && !packetThreeValues.equals("null")) {
            String[] splitPacketThree = packetThreeValues.split(",");

            setTime(splitPacketThree[4], onTimeZeroTV, offTimeZeroTV);
            setTime(splitPacketThree[5], onTimeOneTV, offTimeOneTV);
            setTime(splitPacketThree[6], onTimeTwoTV, offTimeTwoTV);
            setTime(splitPacketThree[7], onTimeThreeTV, offTimeThreeTV);
            setTime(splitPacketThree[8], onTimeFourTV, offTimeFourTV);
            setTime(splitPacketThree[9], onTimeFiveTV, offTimeFiveTV);
            setTime(splitPacketThree[10], onTimeSixTV, offTimeSixTV);
            setTime(splitPacketThree[11], onTimeSevenTV, offTimeSevenTV);
            setTime(splitPacketThree[12], onTimeEightTV, offTimeEightTV);
            setTime(splitPacketThree[13], onTimeNineTV, offTimeNineTV);
        }

        // Runs whether or not the packet was present, so the pull-to-refresh spinner always stops.
        swipeRefreshLayout.setRefreshing(false);
    }

    private void setTime(String slot, TextView txOn, TextView txOff) {

        // Only the first two parts are used, so a slot needs a "-" between its two times.
        String[] splitSlot = slot.split("-");
        String onTime = splitSlot[0];
        String offTime = splitSlot[1];

        if (!is24HoursFormatEnable) {
            // If either time contains "00:00", neither is converted, even in 12-hour mode.
            if (!onTime.contains("00:00") && !offTime.contains("00:00")) {
                onTime = GettingData.twentyFourTo12Hours(onTime);
                offTime = GettingData.twentyFourTo12Hours(offTime);
            }

            txOn.setText(onTime);
            txOff.setText(offTime);
        } else {
            txOn.setText(onTime);
            txOff.setText(offTime);
        }

    }

    // Delete all the timers over MQTT
    private void deleteAllTimerAlert() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage("Delete All Timer?");
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // "ST-" goes out only on OK; Cancel just closes the dialog.
                MQTTConnection.publishCmdMQTT("ST-", TimerList.this, "no");
            }
        });
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Do nothing
            }
        });

        AlertDialog alert = dialog.create();
        alert.show();
    }

    private void refreshIconClick() {
        // MQTT Connection
        MQTTConnection mqttConnection = new MQTTConnection();
        // When MQTT is not connected, nothing is sent: the user sees "Please resend" while a
        // reconnect starts, and must tap refresh again.
        if (mqttConnection.mqttIsConnected(this)) {
            MQTTConnection.publishCmdMQTT("ST?", this, "no");
        } else {
            GettingData.normalToast(this, "Please resend");
            MQTTConnection.mqttConnect();
        }
    }
}
