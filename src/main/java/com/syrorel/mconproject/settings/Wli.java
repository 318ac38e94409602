/*
 * Shows water-level settings read from cached packets and sends changes as MQTT command strings.
 * onCreate binds every view, closes all six sections and attaches listeners. onStart and
 * pull-to-refresh reload the fields from three comma-separated packets held by JavaBean. Mode
 * switches and send buttons all go through alert, which publishes the built command only after the
 * user confirms with OK; Cancel on a switch prompt flips the switch back. The tank mode command is
 * kept in tankCmd between a spinner selection and the tank send button.
 */
package com.syrorel.mconproject.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.syrorel.mconproject.GettingData;
import com.syrorel.mconproject.JavaBean;
import com.syrorel.mconproject.MQTTConnection;
import com.syrorel.mconproject.MainPage;
import com.syrorel.mconproject.R;

/**
 * Implements AdapterView.OnItemSelectedListener so that the activity itself, passed in
 * tankSpinnerList, receives tank control mode choices in onItemSelected.
 */
public class Wli extends AppCompatActivity  implements AdapterView.OnItemSelectedListener  {

    /**
     * These views are looked up once in onCreate and then reached from the listeners and from
     * setLivePacketData, so none may be used before setContentView and the findViewById calls have
     * run.
     */
    TextView tankControlModeTv, ohtMotorTv, sumpMotorTv, sumpOhtHeightTv, sumpOhtCapacityTv, buzzerTv;
    Switch wliModeSW, sumpModeSW, buzzerSW;
    ExpandableRelativeLayout tankExpand, ohtMotorExpand, sumpMotorExpand, sumpOhtHeightExpand, sumpOhtCapacityExpand, buzzerExpand;

    Spinner tankControlSpinner;
    EditText ohtMotorOnLevelET, ohtMotorOffLevelET, sumpMotorOnLevelET, sumpMotorOffLevelET, sumpHeightET, ohtHeightET, sumpCapacityET, ohtCapacityET, buzzerET;
    Button tankControlModeSendBtn, ohtMotorSendBtn, sumpMotorSendBtn, sumpOhtHeightSendBtn, sumpOhtCapacitySendBtn, buzzerSendBtn;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Order matters: onItemSelected sends position plus one and setLivePacketData selects the
     * received number minus one, so "Manual" pairs with 1 and "Automatic" with 3; reordering the
     * array changes which label matches which number.
     */
    public final static String[] tankControlArray={"Manual", "Semi-Automatic", "Automatic"};
    /**
     * Command for the tank control mode, rebuilt on each spinner selection and published by the
     * tank send button; it stays null until the spinner has reported a selection.
     */
    String tankCmd;
    private MQTTConnection mqttConnection;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wli);
        // Every field is bound before any listener method below runs, because those methods
        // dereference the fields at once.
        wliModeSW = findViewById(R.id.wliModeSWID);
        sumpModeSW = findViewById(R.id.sumpModeSWID);
        buzzerSW = findViewById(R.id.buzzerSWID);

        tankControlModeTv = findViewById(R.id.tankControlModeTvID);
        ohtMotorTv = findViewById(R.id.ohtMotorTVID);
        sumpMotorTv = findViewById(R.id.sumpMotorTVID);
        sumpOhtHeightTv = findViewById(R.id.sumpOhtHeightTVID);
        sumpOhtCapacityTv = findViewById(R.id.sumpOhtCapacityTVID);
        buzzerTv = findViewById(R.id.buzzerTVID);

        tankExpand = findViewById(R.id.tankControlModeExpandID);
        ohtMotorExpand = findViewById(R.id.ohtMotorExpandID);
        sumpMotorExpand = findViewById(R.id.sumpMotorExpandID);
        sumpOhtHeightExpand = findViewById(R.id.sumpOhtHeightExpandID);
        sumpOhtCapacityExpand = findViewById(R.id.sumpOhtCapacityExpandID);
        buzzerExpand = findViewById(R.id.buzzerExpandID);

        tankControlSpinner = findViewById(R.id.tankControlModeSpinnerID);
        ohtMotorOnLevelET = findViewById(R.id.ohtMotorOnLevelETID);
        ohtMotorOffLevelET = findViewById(R.id.ohtMotorOffLevelETID);
        sumpMotorOnLevelET = findViewById(R.id.sumpMotorOnLevelETID);
        sumpMotorOffLevelET = findViewById(R.id.sumpMotorOffLevelETID);
        sumpHeightET = findViewById(R.id.sumpHeightETID);
        ohtHeightET = findViewById(R.id.ohtHeightETID);
        sumpCapacityET = findViewById(R.id.sumpCapacityETID);
        ohtCapacityET = findViewById(R.id.ohtCapacityETID);
        buzzerET = findViewById(R.id.buzzerETID);

        tankControlModeSendBtn = findViewById(R.id.tankControlModeSendBtn);
        ohtMotorSendBtn = findViewById(R.id.ohtMotorSendBtnID);
        sumpMotorSendBtn = findViewById(R.id.sumpMotorSendBtnID);
        sumpOhtHeightSendBtn = findViewById(R.id.sumpOhtHeightSendBtnID);
        sumpOhtCapacitySendBtn = findViewById(R.id.sumpOhtCapacitySendBtnID);
        buzzerSendBtn = findViewById(R.id.buzzerSendBtnID);

        swipeRefreshLayout = findViewById(R.id.wliPageRefreshID);

        setTitle("WLI Setting");

        mqttConnection = new MQTTConnection();
        // All six sections start closed, which the header handlers rely on to keep at most one
        // section open.
        tankExpand.collapse();
        ohtMotorExpand.collapse();
        sumpMotorExpand.collapse();
        sumpOhtHeightExpand.collapse();
        sumpOhtCapacityExpand.collapse();
        buzzerExpand.collapse();

        wliModeSWClk();
        sumpModeSWClk();
        buzzerSWClk();

        tankControlModeTvClk();
        ohtMotorTvClk();
        sumpMotorTvClk();
        sumpOhtHeightTvClk();
        sumpOhtCapacityTvClk();
        buzzerTvClk();

        tankSpinnerList();
        ohtMotorOnLevelETClk();
        ohtMotorOffLevelETClk();
        sumpMotorOnLevelETClk();
        sumpMotorOffLevelETClk();
        sumpHeightETClk();
        ohtHeightETClk();
        buzzerETClk();

        tankControlModeSendBtnClk();
        ohtMotorSendBtnClk();
        sumpMotorSendBtnClk();
        sumpOhtHeightSendBtnClk();
        sumpOhtCapacitySendBtnClk();
        buzzerSendBtnClk();

        // Fields are filled from cached packets after the listeners are attached; setChecked does
        // not fire a View.OnClickListener, so loading switch states here raises no confirmation
        // dialogs.
        setLivePacketData();
        swipeRefresh();


    }

    @Override
    protected void onStart() {
        // onStart also runs right after onCreate, so on first launch the fields are loaded twice
        // and the refresh listener is set twice, the second replacing the first; on return to the
        // screen the fields are reloaded from the current cached packets.
        super.onStart();
        setLivePacketData();
        swipeRefresh();
    }

    private void swipeRefresh(){
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // With no network, the indicator is stopped at once. With a network, it is
                        // stopped by setLivePacketData, with or without packet data.
                        Boolean isInternet = GettingData.isNetworkConnected(Wli.this);

                        // setLivePacketData reads only packets already cached by JavaBean, so the
                        // refresh shows stored values first; the MQTT connection is checked
                        // afterwards and, if down, set up and reconnected.
                        if (isInternet) {
                            setLivePacketData();
                            // A new MQTTConnection is made on each pull just for this check,
                            // separate from the field created in onCreate.
                            MQTTConnection m = new MQTTConnection();
                            if (!m.mqttIsConnected(Wli.this)) {
                                m.setupMqttConnection(Wli.this);
                                MQTTConnection.mqttConnect();
                            }
                        }
                        else {
                            GettingData.toastMsg(Wli.this, "No  Internet Connection");
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }
        );
    }

    /**
     * Shared confirm step for every command: OK publishes cmd over MQTT and Cancel publishes
     * nothing. With a Switch passed, Cancel toggles it back, undoing the click that opened the
     * dialog; the send buttons pass null, so nothing is reverted for them.
     */
    private void alert(String msg, final String cmd, final Switch b){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        // Back press and outside taps cannot close the dialog, so the user must pick a button and
        // a switch is always either confirmed or reverted.
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                MQTTConnection.publishCmdMQTT(cmd, Wli.this, "no");
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                if (b != null){
                    if (b.isChecked())
                        b.setChecked(false);
                    else
                        b.setChecked(true);
                }
            }
        });
        builder.create().show();
    }

    // Sending alert if switch mode is changed
    private void wliModeSWClk(){
        // By the time onClick runs the Switch has already toggled, so isChecked reports the new
        // position. Example: the switch was on, the user taps it, isChecked is false, the dialog
        // offers "DWLI", and Cancel turns the switch back on.
        wliModeSW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!wliModeSW.isChecked()){
                    wliModeSW.setChecked(false);
                    alert("Do you want to Disable WLI Mode","DWLI", wliModeSW);
                }
                else {
                    wliModeSW.setChecked(true);
                    alert("Do you want to Enable WLI Mode", "EWLI", wliModeSW);
                }
            }
        });
    }
    /**
     * Same flow as the WLI switch, with the sump commands.
     */
    private void sumpModeSWClk(){
        sumpModeSW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sumpModeSW.isChecked()){
                    sumpModeSW.setChecked(false);
                    alert("Do you want to Disable Sump Mode","DSUMP", sumpModeSW);
                }
                else {
                    sumpModeSW.setChecked(true);
                    alert("Do you want to Enable Sump Mode", "ESUMP", sumpModeSW);
                }
            }
        });
    }
    /**
     * Same flow again, with the buzzer commands; the buzzer delay value itself is sent separately
     * by buzzerSendBtnClk.
     */
    private void buzzerSWClk(){
        buzzerSW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!buzzerSW.isChecked()){
                    buzzerSW.setChecked(false);
                    alert("Do you want to Disable Buzzer Mode","DSN", buzzerSW);
                }
                else {
                    buzzerSW.setChecked(true);
                    alert("Do you want to Enable Buzzer Mode", "ESN", buzzerSW);
                }
            }
        });
    }

    // Handling Expand View
    private void tankControlModeTvClk(){
        // Accordion behavior: opening a section collapses the other five, and tapping the header
        // of an open section closes it, so with all sections closed in onCreate at most one is
        // open at a time.
        tankControlModeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!tankExpand.isExpanded()) {
                    tankExpand.expand();
                    ohtMotorExpand.collapse();
                    sumpMotorExpand.collapse();
                    sumpOhtHeightExpand.collapse();
                    sumpOhtCapacityExpand.collapse();
                    buzzerExpand.collapse();

                } else {
                    tankExpand.collapse();
                }
            }
        });
    }
    /**
     * Same pattern for the OHT motor section.
     */
    private void ohtMotorTvClk(){
        ohtMotorTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ohtMotorExpand.isExpanded()) {
                    ohtMotorExpand.expand();
                    tankExpand.collapse();
                    sumpMotorExpand.collapse();
                    sumpOhtHeightExpand.collapse();
                    sumpOhtCapacityExpand.collapse();
                    buzzerExpand.collapse();

                } else {
                    ohtMotorExpand.collapse();
                }
            }
        });
    }
    /**
     * Same pattern for the sump motor section.
     */
    private void sumpMotorTvClk(){
        sumpMotorTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sumpMotorExpand.isExpanded()) {
                    sumpMotorExpand.expand();
                    tankExpand.collapse();
                    ohtMotorExpand.collapse();
                    sumpOhtHeightExpand.collapse();
                    sumpOhtCapacityExpand.collapse();
                    buzzerExpand.collapse();

                } else {
                    sumpMotorExpand.collapse();
                }
            }
        });
    }
    /**
     * Same pattern for the height section.
     */
    private void sumpOhtHeightTvClk(){
        sumpOhtHeightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sumpOhtHeightExpand.isExpanded()) {
                    sumpOhtHeightExpand.expand();
                    sumpOhtCapacityExpand.collapse();
                    tankExpand.collapse();
                    ohtMotorExpand.collapse();
                    sumpMotorExpand.collapse();
                    buzzerExpand.collapse();

                } else {
                    sumpOhtHeightExpand.collapse();
                }
            }
        });
    }
    /**
     * Same pattern for the capacity section.
     */
    private void sumpOhtCapacityTvClk(){
        sumpOhtCapacityTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sumpOhtCapacityExpand.isExpanded()) {
                    sumpOhtCapacityExpand.expand();
                    tankExpand.collapse();
                    ohtMotorExpand.collapse();
                    sumpMotorExpand.collapse();
                    sumpOhtHeightExpand.collapse();
                    buzzerExpand.collapse();

                } else {
                    sumpOhtCapacityExpand.collapse();
                }
            }
        });
    }
    /**
     * Same pattern for the buzzer section.
     */
    private void buzzerTvClk(){
        buzzerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!buzzerExpand.isExpanded()) {
                    buzzerExpand.expand();
                    tankExpand.collapse();
                    ohtMotorExpand.collapse();
                    sumpMotorExpand.collapse();
                    sumpOhtHeightExpand.collapse();
                    sumpOhtCapacityExpand.collapse();

                } else {
                    buzzerExpand.collapse();
                }
            }
        });
    }

    // Setting up tank control mode
    private void tankSpinnerList(){
        // The closed spinner uses the support dropdown item layout and the open list uses the
        // platform dropdown layout, both showing tankControlArray in its order.
        tankControlSpinner.setOnItemSelectedListener(this);
        ArrayAdapter tankArrayAdapter = new ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item,tankControlArray);
        tankArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tankControlSpinner.setAdapter(tankArrayAdapter);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {

        // Only the tank control spinner is handled; a selection from any other id leaves tankCmd
        // unchanged.
        switch (parent.getId()){
            case R.id.tankControlModeSpinnerID:
                // Example: picking "Semi-Automatic" at position 1 sets tankCmd to "WCM 2". The
                // setSelection call in setLivePacketData also reaches here when it changes the
                // position, so loading packets updates tankCmd to the received mode.
                tankCmd = "WCM "+ (position+1);
                break;
        }
    }

    /**
     * With nothing selected, tankCmd keeps its last value.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    // OHT Motor on off Level setting
    private  void ohtMotorOnLevelETClk(){
        ohtMotorOnLevelET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The level field is filled through GettingData.numberPicker on click; the on and
                // off pickers for each motor receive the same arguments apart from the target
                // field.
                GettingData.numberPicker(Wli.this, ohtMotorOnLevelET, 100, 0, 99, 0, "ohtMotor");
            }
        });
    }
    private  void ohtMotorOffLevelETClk(){
        ohtMotorOffLevelET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GettingData.numberPicker(Wli.this, ohtMotorOffLevelET, 100, 0, 99, 0, "ohtMotor");
            }
        });
    }

    // Sump Motor on off Level setting
    private  void sumpMotorOnLevelETClk(){
        sumpMotorOnLevelET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sump pickers use the same arguments as the OHT ones except the last string.
                GettingData.numberPicker(Wli.this, sumpMotorOnLevelET, 100, 0, 99, 0, "sumpMotor");
            }
        });
    }
    private  void sumpMotorOffLevelETClk(){
        sumpMotorOffLevelET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GettingData.numberPicker(Wli.this, sumpMotorOffLevelET, 100, 0, 99, 0, "sumpMotor");
            }
        });
    }

    // Setting Level Detector Height
    private  void sumpHeightETClk(){
        sumpHeightET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both height fields share one picker setup, and the last argument is the literal
                // text "null", not a null reference. sumpOhtHeightSendBtnClk later splits these
                // values at the decimal point.
                GettingData.numberPicker(Wli.this, sumpHeightET, 24, 0, 9, 0, "null");
            }
        });
    }
    private  void ohtHeightETClk(){
        ohtHeightET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GettingData.numberPicker(Wli.this, ohtHeightET, 24, 0, 9, 0, "null");
            }
        });
    }

    //Setting Buzzer
    private  void buzzerETClk(){
        buzzerET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buzzer delay picker; its value is sent by buzzerSendBtnClk.
                GettingData.numberPicker(Wli.this, buzzerET, 250, 0, 9, 0, "null");
            }
        });
    }

    // Sending Commands
    private void tankControlModeSendBtnClk(){
        tankControlModeSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = "Do you want to send Tank Control Mode";
                // Sends whatever tankCmd holds at the moment of the click; choosing in the spinner
                // alone publishes nothing.
                alert(msg, tankCmd, null);
            }
        });
    }
    private  void  ohtMotorSendBtnClk(){
        ohtMotorSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ohtOn = ohtMotorOnLevelET.getText().toString();
                String ohtOff = ohtMotorOffLevelET.getText().toString();
                // Both fields must be non-empty, and their text goes into the command unparsed.
                // Example: on "20" and off "90" give "WNFL 20 90".
                if (!ohtOn.isEmpty() && !ohtOff.isEmpty()){
                    String c = "WNFL "+ohtOn +" "+ ohtOff;
                    alert("Do you want to set on and off level for OHT", c, null);
                }
                else
                    Toast.makeText(Wli.this, "Please enter all fields", Toast.LENGTH_SHORT).show();
            }
        });
    }
    private  void  sumpMotorSendBtnClk(){
        sumpMotorSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sumpOn = sumpMotorOnLevelET.getText().toString();
                String sumpOff = sumpMotorOffLevelET.getText().toString();
                if (!sumpOn.isEmpty() && !sumpOff.isEmpty()){
                    // Unlike the OHT command, the sump levels are parsed as integers and passed
                    // through GettingData.numberFormatThree before being joined after "SNFL".
                    String c = "SNFL "+ GettingData.numberFormatThree(Integer.parseInt(sumpOn))+" "+ GettingData.numberFormatThree(Integer.parseInt( sumpOff));
                    alert("Do you want to set on and off level for Sump", c, null);
                }
                else
                    Toast.makeText(Wli.this, "Please enter all fields", Toast.LENGTH_SHORT).show();
            }
        });
    }
    private  void  sumpOhtHeightSendBtnClk(){
        sumpOhtHeightSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sumpHeight = sumpHeightET.getText().toString();
                String ohtHeight = ohtHeightET.getText().toString();
                if (!sumpHeight.isEmpty() && !ohtHeight.isEmpty()){
                    try {
                        // split takes a regular expression, so the point is escaped; an unescaped
                        // "." would match every character.
                        String[] sh = sumpHeight.split("\\.");
                        String[] oh = ohtHeight.split("\\.");
                        // The whole part goes through numberFormatTwo and the part after the point
                        // is appended directly, without the point. Example: OHT "12.5" gives the
                        // numberFormatTwo result for 12 followed by "5". OHT comes first, then
                        // sump, the same "oht-sump" order that setLivePacketData reads.
                        String sht = GettingData.numberFormatTwo(Integer.parseInt(sh[0])) ;
                        String oht = GettingData.numberFormatTwo( Integer.parseInt(oh[0]));
                        String c = "WHT "+oht+ oh[1] +" "+ sht+ sh[1];
                        alert("Do you want to set sump and oht height", c, null);
                    } catch (ArrayIndexOutOfBoundsException e){
                        Toast.makeText(Wli.this, "Please enter correct value", Toast.LENGTH_SHORT).show();
                    }

                }
                else
                    Toast.makeText(Wli.this, "Please enter all fields", Toast.LENGTH_SHORT).show();

            }
        });
    }
    private  void  sumpOhtCapacitySendBtnClk(){
        sumpOhtCapacitySendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sumpCapacity = sumpCapacityET.getText().toString();
                String ohtCapacity = ohtCapacityET.getText().toString();
                if (!sumpCapacity.isEmpty() && !ohtCapacity.isEmpty()){
                    // Both capacities are parsed and formatted with numberFormatSix, and the
                    // command puts OHT first, then sump.
                    String sc = GettingData.numberFormatSix(Integer.parseInt(sumpCapacity));
                    String oc = GettingData.numberFormatSix(Integer.parseInt(ohtCapacity));
                    String c = "WCT "+oc+ " "+ sc;
                    alert("Do you want to set sump and oht capacity", c, null);
                }
                else
                    Toast.makeText(Wli.this, "Please enter all fields", Toast.LENGTH_SHORT).show();
            }
        });
    }
    private  void buzzerSendBtnClk(){
        buzzerSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String b = buzzerET.getText().toString();
                if (!b.isEmpty()){
                    // The delay is parsed as an integer and formatted with numberFormatThree after
                    // "SND ".
                    String c = "SND "+ GettingData.numberFormatThree(Integer.parseInt(b));
                    alert("Do you want to set buzzer delay", c, null);
                }
                else
                    Toast.makeText(Wli.this, "Please enter the field", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Set Data
    private void setLivePacketData(){
        final String mqttMessage, packet1, packet2;
        mqttMessage = JavaBean.getLivePacket();
        packet1 = JavaBean.getFirstPackets();
        packet2 = JavaBean.getSecondPacket();
        // All three cached packets must be present and not the literal text "null". Otherwise no
        // field is touched; the refresh indicator is stopped either way.
        if (mqttMessage != null && packet1 != null && packet2 != null && !mqttMessage.equals("null") && !packet1.equals("null") && !packet2.equals("null")){
            // Field positions are fixed: the switch states come from live packet fields 22 and 23,
            // the tank mode from first-packet field 13, and the levels, heights, capacities and
            // buzzer values from the second packet.
            String[] livePacket = mqttMessage.split(",");
            String[] packet1Array = packet1.split(",");
            String[] packet2Array = packet2.split(",");

            // These fields are "flag-value" pairs split on "-"; only the part before the dash
            // decides the switch, through isSwitchED.
            String[] wliEnabled = livePacket[22].split("-");
            isSwitchED(wliModeSW, wliEnabled[0]);
            String[] sumpEnabled = livePacket[23].split("-");
            isSwitchED(sumpModeSW, sumpEnabled[0]);
            String[] controlMode = packet1Array[13].split("-");
            // The received mode is one-based: "3" after the dash selects index 2, "Automatic".
            tankControlSpinner.setSelection(Integer.parseInt(controlMode[1]) -1);

            String ohtMotorON = packet2Array[10];
            ohtMotorOnLevelET.setText(ohtMotorON);
            String ohtMotorOFF = packet2Array[11];
            ohtMotorOffLevelET.setText(ohtMotorOFF);

            // The sump ON level is read from field 14 and OFF from field 13, the reverse of the
            // OHT pair at fields 10 and 11.
            String sumpMotorON = packet2Array[14];
            sumpMotorOnLevelET.setText(sumpMotorON);
            String sumpMotorOFF = packet2Array[13];
            sumpMotorOffLevelET.setText(sumpMotorOFF);

            // One field carries both heights as "oht-sump", in tenths with no decimal point. A
            // point goes before the last digit, so "125" shows as "12.5". "0" is left as is, and a
            // single digit such as "5" becomes "0.5".
            String[] sumpHLD = packet2Array[17].split("-");
            if (!sumpHLD[1].equals("0"))
                sumpHLD[1] = new StringBuffer(sumpHLD[1]).insert(sumpHLD[1].length()-1, sumpHLD[1].length() == 1 ? "0." : ".").toString();
            sumpHeightET.setText(sumpHLD[1]);
            // The field is split again into a separate array, so the OHT half at index 0 is
            // converted on its own copy.
            String[] ohtHLD = packet2Array[17].split("-");
            if (!ohtHLD[0].equals("0"))
                ohtHLD[0] = new StringBuffer(ohtHLD[0]).insert(ohtHLD[0].length()-1, ohtHLD[0].length() == 1 ? "0." : ".").toString();
            ohtHeightET.setText(ohtHLD[0]);

            // The first part goes to the sump capacity field and the second to the OHT field.
            String[] capacity = packet2Array[18].split("-");
            sumpCapacityET.setText(capacity[0]);
            ohtCapacityET.setText(capacity[1]);

            // One field holds the buzzer flag and delay: "1-30" checks the buzzer switch and shows
            // 30 as the delay.
            String[] buzzerEnabled = packet2Array[15].split("-");
            isSwitchED(buzzerSW, buzzerEnabled[0]);
            buzzerET.setText(buzzerEnabled[1]);
        }
        // The indicator is cleared after the fields are filled, or at once without packets.
        swipeRefreshLayout.setRefreshing(false);
    }
    /**
     * Only the exact text "1" checks the switch; "0", any other text or trailing spaces uncheck
     * it. setChecked does not fire the click listeners, so no dialog appears.
     */
    private void isSwitchED(Switch b, String response){
        if (response.equals("1"))
            b.setChecked(true);
        else
            b.setChecked(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the shared home menu so that the home icon appears in the app bar.
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainPage by clearing the activities above it,
        // finish closes this screen too, and the extra carries unitResponse set to
        // "homeIconClicked".
        if (id == R.id.homeIconID){
            Intent i = new Intent(this, MainPage.class);
            i.putExtra("unitResponse", "homeIconClicked");
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();

        }
        // Every item, home or not, still reaches the superclass handler.
        return super.onOptionsItemSelected(item);

    }
}
