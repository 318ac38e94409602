/*
 * Shows and changes a remote unit's pressure settings over MQTT. onCreate binds the views, wires
 * every click listener and then fills the fields from the stored first packet through
 * setPacket1Data, which also stops the refresh spinner. Each switch toggle or send button builds a
 * command string and passes it to alert, which publishes it only when the user presses OK. On
 * Cancel, alert flips the switch back. The two expandable panels behave as an accordion, since
 * opening one collapses the other.
 */
package com.syrorel.mconproject.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.syrorel.mconproject.GetPacketInfo;
import com.syrorel.mconproject.GettingData;
import com.syrorel.mconproject.JavaBean;
import com.syrorel.mconproject.MQTTConnection;
import com.syrorel.mconproject.MainPage;
import com.syrorel.mconproject.R;

/**
 * This being initializing the view and event at the start
 */
public class PressureSetting extends AppCompatActivity implements GetPacketInfo {

    /**
     * Swipes are handled by GettingData.swipeToRefresh, and setPacket1Data turns the spinner off
     * again.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private Button sendLowPressureBtn, sendSensingDelayBtn, sendHighPressureBtn;
    private EditText lowPressureET, sensingDelayET, highPressureET;
    /**
     * These start collapsed, and the title listeners open at most one of them at a time.
     */
    private ExpandableRelativeLayout setHighPressureExpandRL, setLowPressureExpandRL;
    /**
     * Checked means the packet's status field was "1", as set in setupSwitchED.
     */
    private Switch lowPressureSW, highPressureSW;
    private TextView setHighPressureTV, setLowPressureTV;

    /**
     * Initial Method for Activity called when it had been created
     * @param savedInstanceState Store the state of app
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, or every lookup below returns null.
        setContentView(R.layout.activity_pressure_setting);

        swipeRefreshLayout = findViewById(R.id.pressureRefreshID);

        setHighPressureTV = findViewById(R.id.setHighPressurePSTVID);
        setLowPressureTV = findViewById(R.id.setLowPressurePSTVID);

        setHighPressureExpandRL = findViewById(R.id.setHighPressurePSExpandRLID);
        setLowPressureExpandRL = findViewById(R.id.setLowPressurePSExpandRLID);

        //Intializing and Intianted UI components
        lowPressureET = findViewById(R.id.lowPressurePSETID);
        sensingDelayET =  findViewById(R.id.sensingDelayPSETID);
        highPressureET = findViewById(R.id.setHighPressureETMSID);
        sendLowPressureBtn =  findViewById(R.id.sendLowPressureBtnMSID);
        sendSensingDelayBtn =  findViewById(R.id.sendSensingDelayBtnMSID);
        sendHighPressureBtn =  findViewById(R.id.sendHighPressureBtnMSID);
        lowPressureSW =  findViewById(R.id.lowPressureSWMSID);
        highPressureSW = findViewById(R.id.highPressureSWMSID);

        JavaBean.getFieldName();

        setTitle("Pressure ");
        // Both panels start closed, so neither input group shows until its title is tapped.
        setHighPressureExpandRL.collapse();
        setLowPressureExpandRL.collapse();

        // The listeners are wired only after all the lookups above, because each one calls
        // setOnClickListener on a field that must already be bound.
        setHighPressureTvClick();
        setLowPressureTvClick();
        highPressureSwClick();

        highPressureEtClick();
        sendHighPressureBtnClick();

        lowPressureSWClick();
        lowPressureEtClick();
        sensingDelayEtClick();

        sendLowPressureBtnClick();
        sendSensingDelayBtnClick();

        //This handles swipes events
        GettingData.swipeToRefresh(swipeRefreshLayout, this);
        //Filling the views from the stored first packet
        setPacket1Data();
    }

    /**
     * Check with Connection Status
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The MQTT connection is checked each time the screen becomes visible, not only when it is
        // first created.
        GettingData.checkMqttConnectionOnStart(PressureSetting.this);
    }

    /**
     * View for Collapsing and Expanding the Layout
     */
    private void setHighPressureTvClick(){
        setHighPressureTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An open panel simply closes; a closed one first collapses the other panel, so
                // the two are never open together.
                if(setHighPressureExpandRL.isExpanded()) {
                    setHighPressureExpandRL.collapse();
                } else {
                    setLowPressureExpandRL.collapse();
                    setHighPressureExpandRL.expand();
                }
            }
        });
    }

    private void setLowPressureTvClick(){
        setLowPressureTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(setLowPressureExpandRL.isExpanded()) {
                    setLowPressureExpandRL.collapse();
                } else {
                    setHighPressureExpandRL.collapse();
                    setLowPressureExpandRL.expand();
                }
            }
        });
    }

    private void highPressureSwClick(){
        highPressureSW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs, the switch has already toggled, so isChecked gives the
                // new state. Unchecked sends "DPR" and checked sends "EPR", each only after
                // confirmation.
                if(!highPressureSW.isChecked()){
                    highPressureSW.setChecked(false);
                    alert("Do you want to Disable high pressure?","DPR",highPressureSW);
                }else {
                    highPressureSW.setChecked(true);
                    alert("Do you want to Enable high pressure?","EPR",highPressureSW);
                }

            }
        });
    }

    private void highPressureEtClick(){
        highPressureET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field opens GettingData's picker, which writes its choice into
                // highPressureET; low pressure uses the same arguments, and sensing delay uses
                // different ones.
                GettingData.numberPicker(PressureSetting.this,highPressureET, 20,0,9,0,"");
            }
        });
    }

    private void sendHighPressureBtnClick(){
        sendHighPressureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dots are removed before parsing, so "2.5" is sent as 25. Empty text, as before
                // the first packet, asks for the value instead.
                if (highPressureET.getText().toString().isEmpty()) {
                    GettingData.normalToast(PressureSetting.this, "Please enter the field");
                    return;
                }
                // Integer.parseInt throws on any text that is still not a number after the dots
                // are removed. The formatted number is appended after the "PRL " prefix.
                String msg1="PRL " + GettingData.numberFormatThree(Integer.parseInt(highPressureET.getText().toString().replace(".","")));
                alert("Do you want to set the high pressure?", msg1,null);
            }
        });
    }

    private void lowPressureSWClick(){
        lowPressureSW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!lowPressureSW.isChecked()){
                    lowPressureSW.setChecked(false);
                    alert("Do you want to Disable low pressure?","DLPR", lowPressureSW);
                }else {
                    lowPressureSW.setChecked(true);
                    alert("Do you want to Enable low pressure?","ELPR", lowPressureSW);
                }

            }
        });
    }

    private void lowPressureEtClick(){
        lowPressureET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GettingData.numberPicker(PressureSetting.this,lowPressureET,20, 0,9,0,"");
            }
        });
    }

    private void sensingDelayEtClick(){
        sensingDelayET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GettingData.numberPicker(PressureSetting.this,sensingDelayET,250, 1,0, 0,"");
            }
        });
    }

    private void sendLowPressureBtnClick(){
        sendLowPressureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lowPressureET.getText().toString().isEmpty()) {
                    GettingData.normalToast(PressureSetting.this, "Please enter the field");
                    return;
                }
                // This follows the same path as the high-pressure send but uses the "LPRL "
                // prefix; a value of "1.5" becomes 15 before formatting.
                String msg1="LPRL " + GettingData.numberFormatThree(Integer.parseInt(lowPressureET.getText().toString().replace(".","")));
                alert("Do you want to set the low pressure?", msg1,null);
            }
        });
    }

    private void sendSensingDelayBtnClick(){
        sendSensingDelayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sensingDelayET.getText().toString().isEmpty()) {
                    GettingData.normalToast(PressureSetting.this, "Please enter the field");
                    return;
                }
                // Unlike the pressure fields, dots are not stripped here, so the text must be a
                // plain integer or parseInt throws.
                String msg1="LPRD " + GettingData.numberFormatThree(Integer.parseInt(sensingDelayET.getText().toString()));
                alert("Do you want to set Sensing Delay?", msg1,null);
            }
        });
    }

    /**
     * Alert dialog box
     * @param msg Message shown
     * @param publishCmd Publish Command
     * @param cancelSwitch Switch
     */
    private void alert(String msg, final String publishCmd, final Switch cancelSwitch){
        // Every command from this screen passes through this dialog, so nothing is published
        // without confirmation.
        AlertDialog.Builder dialog = new AlertDialog.Builder(PressureSetting.this);
        dialog.setMessage(msg);
        // The dialog cannot be dismissed outside its buttons, so a toggled switch always ends up
        // either published or reverted.
        dialog.setCancelable(false);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The command string built by the caller is published unchanged.
                MQTTConnection.publishCmdMQTT(publishCmd,PressureSetting.this,"no");

            }

            ;
        });
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Revert the switch to its state before the click
                if(cancelSwitch !=null){

                    // The switch had already toggled before the dialog opened, so inverting it
                    // restores the old state. For example, if it was on, the tap turns it off and
                    // queues "DPR", and Cancel sets it checked again.
                    if(!cancelSwitch.isChecked())
                        cancelSwitch.setChecked(true);
                    else
                        cancelSwitch.setChecked(false);

                }
            }

            ;
        });

        AlertDialog alertDialog = dialog.create();
        alertDialog.show();

    }

    /**
     * Live packets have no effect on this screen; only the first packet fills it.
     */
    @Override
    public void setPacketLiveData() {

    }

    @Override
    public void setPacket1Data() {

        // The string "null" is treated the same as a missing packet, so the fields keep their
        // current text.
        String packet1Info = JavaBean.getFirstPackets();
         if(packet1Info!=null && !packet1Info.equals("null")) {

            String[] packetExtract = packet1Info.split(",");

            // The packet must have at least 38 comma-separated fields. Field 36 holds status and
            // value joined by "-", so "1-2.5" checks the switch and shows "2.5".
            String[] highPressureSplit = packetExtract[36].split("-");
            setupSwitchED(highPressureSplit[0],highPressureSW);
            highPressureET.setText(highPressureSplit[1]);

            // Field 37 carries three parts: status, low-pressure value and sensing delay. For
            // example, "0-1.5-30" unchecks the switch, shows "1.5" and sets the delay to "30".
            String[] lowPressureSplit = packetExtract[37].split("-");
            setupSwitchED(lowPressureSplit[0],lowPressureSW);
            lowPressureET.setText(lowPressureSplit[1]);
            sensingDelayET.setText(lowPressureSplit[2]);


        }

        // The spinner stops even when there is no packet, so a refresh never stays spinning.
        swipeRefreshLayout.setRefreshing(false);

    }

    private void setupSwitchED(String status, Switch switchSW){
        // Only the exact string "1" checks the switch; any other value, including an empty one,
        // unchecks it.
        if(status.equals("1")){
            switchSW.setChecked(true);
        }else{
            switchSW.setChecked(false);
        }
    }

    /**
     * This screen uses only the first packet, so the second packet's data leaves it unchanged.
     */
    @Override
    public void setPacket2Data() {

    }

    /**
     * The fourth packet's data leaves this screen unchanged too.
     */
    @Override
    public void setPacket4Data() {

    }

    //Toolbar

/**
 * Toolbar Menu
 */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated home menu visible in the toolbar.
        getMenuInflater().inflate(R.menu.home_menu,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==R.id.homeIconID){

            Intent homeIntent=new Intent(PressureSetting.this, MainPage.class);
            homeIntent.putExtra("unitResponse","homeIconClicked");
            // If MainPage is already in the back stack, the activities above it are cleared.
            // finish then removes this screen as well. The extra tells MainPage that the home icon
            // started the return.
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
            finish();

        }
        // Items other than the home icon fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    private void print(String x){
        // Debug output goes under the "publishCmd" tag.
        Log.d("publishCmd", x);
    }

}
