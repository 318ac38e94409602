/*
 * Provides a settings screen for dry-run and overload protection, where the user reads current
 * values from the first data packet, edits them, and publishes text commands over MQTT. At
 * creation it binds every view, wires one listener per control, and fills the fields from
 * JavaBean.getFirstPackets through setPacket1Data, which a swipe-to-refresh also reaches through
 * GettingData. Value fields open a GettingData number picker, and send buttons build a command
 * string from the field text. Toggles and send buttons both go through alert, which publishes only
 * when OK is pressed. Expandable sections act like an accordion: opening one section closes the
 * others.
 */
package com.syrorel.mconproject.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

public class DryRunSetting extends AppCompatActivity implements GetPacketInfo {
    /**
     * Entry fields hold the values that the send buttons read back and that setPacket1Data
     * overwrites from the device packet.
     */
    private EditText dryRunThreePhaseET, dryRun2PhaseET, overload3PhaseET, overloadTwoPhaseET, drySensingDelayET,
            dryResumingDelayET, overloadSensingDelayET;
    /**
     * Each toggle's state mirrors an enable flag from the packet, and a click on it sends an
     * enable or disable command after confirmation.
     */
    private Switch dryRunSensingSW, overloadSensingSW, resumeDelaySW;
    private Button sendDryRunLevelBtn, sendOverloadLevelBtn, sendDrySensingDelayBtn, sendDryResumingDelayBtn, overloadSensingDelaySendBtn;
    /**
     * Tapping one of these headers opens or closes the matching expandable section in the layout
     * below.
     */
    private TextView dryRunLevelTV, overloadLevelTV, drySensingDelayTV, dryResumingDelayTV, overloadSensingDelayTV;
    private ExpandableRelativeLayout dryrunLevelExpandRL, overloadLevelExpandRL, drySensingDelayExpandRL, dryResumingDelayExpandRL,
            overloadSensingDelayExpandRL;
    /**
     * setPacket1Data stops this spinner once the packet data has been applied.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dry_run_setting);
        // Every view must be bound before the listener setup below, because each setup method
        // dereferences its fields at once.
        swipeRefreshLayout = findViewById(R.id.dryRefreshID);
        dryRunLevelTV = findViewById(R.id.dryOverloadSetDRTVID);
        overloadLevelTV = findViewById(R.id.overloadLevelDRTVID);
        drySensingDelayTV = findViewById(R.id.drySensingDelayDRTVID);
        dryResumingDelayTV = findViewById(R.id.dryResumingDelayDRTVID);
        overloadSensingDelayTV = findViewById(R.id.overloadSensingDelayTVID);

        dryrunLevelExpandRL = findViewById(R.id.dryrunLevelDRExpandRLID);
        overloadLevelExpandRL = findViewById(R.id.overloadLevelDRExpandRLID);
        drySensingDelayExpandRL = findViewById(R.id.drySensingDelayDRExpandID);
        dryResumingDelayExpandRL = findViewById(R.id.dryResumingDelayDRExpandRLID);
        overloadSensingDelayExpandRL = findViewById(R.id.overloadSensingDelayExpandID);

        dryRunSensingSW = findViewById(R.id.dryRunSensingMSID);
        overloadSensingSW = findViewById(R.id.overLoadSensingMSID);
        resumeDelaySW = findViewById(R.id.resumeDelaySWMSID);

        dryRunThreePhaseET = findViewById(R.id.threePhaseDryRunETMSID);
        dryRun2PhaseET = findViewById(R.id.twoPhaseDryRunETMSID);
        overload3PhaseET = findViewById(R.id.threePhaseOverloadETMSID);
        overloadTwoPhaseET = findViewById(R.id.twoPhaseOverloadETMSID);

        drySensingDelayET = findViewById(R.id.drySensingDelayETMSID);
        dryResumingDelayET = findViewById(R.id.dryResumingDelayETMSID);
        overloadSensingDelayET = findViewById(R.id.overloadSensingDelayETID);

        sendDryRunLevelBtn = findViewById(R.id.sendDryRunLevelBtnMSID);
        sendOverloadLevelBtn = findViewById(R.id.sendOverloadLevelBtnMSID);
        sendDrySensingDelayBtn = findViewById(R.id.sendDrySensingDelayMSBtn);
        sendDryResumingDelayBtn = findViewById(R.id.sendDryResumingDelayBtnMSID);
        overloadSensingDelaySendBtn = findViewById(R.id.overloadSensingSndBtnID);

        // These four sections start closed; the overload sensing delay section is left in whatever
        // state the layout gives it.
        dryrunLevelExpandRL.collapse();
        drySensingDelayExpandRL.collapse();
        dryResumingDelayExpandRL.collapse();
        overloadLevelExpandRL.collapse();

        setTitle("DryRun Settings");

        dryRunSensingSwClick();
        overloadSensingSwClick();
        dryOverloadTwoThreePhaseClick(dryRunThreePhaseET);
        dryOverloadTwoThreePhaseClick(dryRun2PhaseET);
        dryOverloadTwoThreePhaseClick(overload3PhaseET);
        dryOverloadTwoThreePhaseClick(overloadTwoPhaseET);
        sendDryRunOverloadBtnClick();
        sendOverloadLevelBtnClick();
        dryRunLevelTvClick();
        overloadLevelTvClick();
        drySensingDelayTvClick();
        dryResumingDelayTvClick();
        overloadSensingDelayTvClk();
        drySensingDelayEtClick();
        sendDrySensingDelayBtnClick();
        dryResumingDelayEtClick();
        sendDryResumingDelayBtnClick();
        resumeDelaySwClick();
        overloadSensingDelayETClk();
        overloadSensingDelaySendBtnClk();

        // The swipe handler is registered before the first fill, and setPacket1Data runs last so
        // every field it writes is already bound.
        GettingData.swipeToRefresh(swipeRefreshLayout, this);
        setPacket1Data();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The MQTT connection is checked on every start, including a return from another screen,
        // not only on first creation.
        GettingData.checkMqttConnectionOnStart(this);
    }

    /**
     * Opening the dry-run level section also collapses the other four sections, while a second tap
     * on an open section just closes it.
     */
    private void dryRunLevelTvClick(){
        dryRunLevelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dryrunLevelExpandRL.isExpanded()){
                    dryrunLevelExpandRL.collapse();
                }else {
                    dryrunLevelExpandRL.expand();
                    drySensingDelayExpandRL.collapse();
                    dryResumingDelayExpandRL.collapse();
                    overloadSensingDelayExpandRL.collapse();
                    overloadLevelExpandRL.collapse();
                }
            }
        });
    }

    /**
     * This is the same accordion rule as the dry-run header: expand this section and collapse the
     * other four.
     */
    private void overloadLevelTvClick(){
        overloadLevelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (overloadLevelExpandRL.isExpanded()){
                    overloadLevelExpandRL.collapse();
                }else {
                    overloadLevelExpandRL.expand();
                    dryrunLevelExpandRL.collapse();
                    drySensingDelayExpandRL.collapse();
                    dryResumingDelayExpandRL.collapse();
                    overloadSensingDelayExpandRL.collapse();
                }
            }
        });
    }

    /**
     * Opening the dry sensing delay section closes the other four sections.
     */
    private void drySensingDelayTvClick(){
        drySensingDelayTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drySensingDelayExpandRL.isExpanded()) {
                    drySensingDelayExpandRL.collapse();
                } else {
                    drySensingDelayExpandRL.expand();
                    dryrunLevelExpandRL.collapse();
                    dryResumingDelayExpandRL.collapse();
                    overloadSensingDelayExpandRL.collapse();
                    overloadLevelExpandRL.collapse();
                }
            }
        });
    }

    /**
     * Opening the overload sensing delay section closes the other four sections.
     */
    private void overloadSensingDelayTvClk() {
        overloadSensingDelayTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (overloadSensingDelayExpandRL.isExpanded()){
                    overloadSensingDelayExpandRL.collapse();
                }else {
                    overloadSensingDelayExpandRL.expand();
                    drySensingDelayExpandRL.collapse();
                    dryrunLevelExpandRL.collapse();
                    dryResumingDelayExpandRL.collapse();
                    overloadLevelExpandRL.collapse();
                }
            }
        });
    }

    /**
     * Opening the dry resuming delay section closes the other four sections.
     */
    private void dryResumingDelayTvClick(){
        dryResumingDelayTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dryResumingDelayExpandRL.isExpanded()){
                    dryResumingDelayExpandRL.collapse();
                }else {
                    dryResumingDelayExpandRL.expand();
                    dryrunLevelExpandRL.collapse();
                    drySensingDelayExpandRL.collapse();
                    overloadSensingDelayExpandRL.collapse();
                    overloadLevelExpandRL.collapse();
                }

            }
        });
    }

    private void dryResumingDelayEtClick(){
        dryResumingDelayET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is given the "dryResumeDelay" tag, unlike the other pickers. The send
                // button then expects this field to hold text of the form "hh:mm".
                GettingData.numberPicker(DryRunSetting.this,dryResumingDelayET,99,0,59, 0,"dryResumeDelay");
            }
        });
    }

    private void sendDryResumingDelayBtnClick(){
        sendDryResumingDelayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dryResumingDelayET.getText().toString().isEmpty()) {
                    GettingData.normalToast(DryRunSetting.this, "Please enter the field");
                    return;
                }
                // The text is split on ':' and both parts are parsed. For example, "01:30" gives
                // hh=1 and mm=30. Text without a colon throws ArrayIndexOutOfBoundsException, and
                // non-numeric parts throw NumberFormatException.
                String[] dryResumeDelay = dryResumingDelayET.getText().toString().split(":");
                int hh=Integer.parseInt(dryResumeDelay[0]),mm=Integer.parseInt(dryResumeDelay[1]);

                // The hours and minutes go through numberFormatTwo and are joined with spaces
                // after the "DRD" prefix.
                String dryDelay = "DRD "+GettingData.numberFormatTwo(hh)+" "+GettingData.numberFormatTwo(mm);
                alert("Do you want to set Dryrun Resuming Delay?",dryDelay,null);
            }
        });
    }

    private void overloadSensingDelayETClk() {
        overloadSensingDelayET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overload sensing delay is chosen with a number picker rather than typed, so
                // the send handler can parse it as a plain integer.
                GettingData.numberPicker(DryRunSetting.this,overloadSensingDelayET,250,5,0,0,"");
            }
        });
    }

    private void overloadSensingDelaySendBtnClk() {
        overloadSensingDelaySendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text asks for the value; non-numeric text throws NumberFormatException
                // before any dialog is shown.
                if (overloadSensingDelayET.getText().toString().isEmpty()) {
                    GettingData.normalToast(DryRunSetting.this, "Please enter the field");
                    return;
                }
                int overloadSensingDelaySec = Integer.parseInt(overloadSensingDelayET.getText().toString());
                // The parsed seconds go through numberFormatThree and follow the "OL" prefix with
                // one space.
                String osDelay = "OL "+GettingData.numberFormatThree(overloadSensingDelaySec);
                alert("Do you want to set Overload Sensing Delay?",osDelay,null);
            }
        });
    }

    /**
     * By the time onClick runs, the Switch has already flipped, so isChecked is the state the user
     * asked for. The switch is passed to alert so that Cancel can flip it back.
     */
    private void dryRunSensingSwClick(){
        dryRunSensingSW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The newly unchecked state sends the disable command, and the checked state sends
                // the enable command.
                if (!dryRunSensingSW.isChecked()){
                    dryRunSensingSW.setChecked(false);
                    alert("Do you want to Disable Dryrun Sensing?","DDRS",dryRunSensingSW);
                }else {
                    dryRunSensingSW.setChecked(true);
                    alert("Do you want to Enable Dryrun Sensing?","EDRS",dryRunSensingSW);
                }
            }
        });
    }

    /**
     * Same pattern as the dry-run toggle, with "DOL" to disable and "EOL" to enable overload
     * sensing.
     */
    private void overloadSensingSwClick(){
        overloadSensingSW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!overloadSensingSW.isChecked()){
                    overloadSensingSW.setChecked(false);
                    alert("Do you want to Disable Overload Sensing?","DOL",overloadSensingSW);
                }else {
                    overloadSensingSW.setChecked(true);
                    alert("Do you want to Enable Overload Sensing?","EOL",overloadSensingSW);
                }
            }
        });
    }

    /**
     * One picker setup is shared by all four level fields, so the three-phase and two-phase
     * dry-run and overload fields use the same picker arguments.
     */
    private void dryOverloadTwoThreePhaseClick(EditText editText){
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GettingData.numberPicker(DryRunSetting.this,editText,999,0,9, 0,"");
            }
        });
    }

    private void sendDryRunOverloadBtnClick(){
        sendDryRunLevelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both phase values are required. Either field being empty stops with a toast, and
                // no dialog appears.
                if (dryRunThreePhaseET.getText().toString().isEmpty() || dryRun2PhaseET.getText().toString().isEmpty()) {
                    GettingData.normalToast(DryRunSetting.this, "Please enter the field");
                    return;
                }
                // The command is the prefix followed by the three-phase value and then the
                // two-phase value, each converted by getDryRunAndOverloadAmps.
                String cmd = "EDRS "+getDryRunAndOverloadAmps(dryRunThreePhaseET)+" "+getDryRunAndOverloadAmps(dryRun2PhaseET);
                alert("Do you want to Set 2-Phase & 3-Phase Dryrun Level ?",cmd,null);
            }
        });
    }

    private void sendOverloadLevelBtnClick(){
        sendOverloadLevelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Overload levels follow the same rule: both fields must be filled before the
                // command is built.
                if (overload3PhaseET.getText().toString().isEmpty() || overloadTwoPhaseET.getText().toString().isEmpty()) {
                    GettingData.normalToast(DryRunSetting.this, "Please enter the field");
                    return;
                }
                String cmd = "EOL "+getDryRunAndOverloadAmps(overload3PhaseET)+" "+getDryRunAndOverloadAmps(overloadTwoPhaseET);
                alert("Do you want to Set 2-Phase & 3-Phase Overload Level ?",cmd,null);
            }
        });
    }

    /**
     * Strips every '.' from the field text before parsing, so a decimal reading becomes an integer
     * count of its digits. For example, "12.5" becomes "125" and then 125, which numberFormatFour
     * turns into the field sent. Text that is empty after stripping, or that is non-numeric,
     * throws NumberFormatException.
     */
    private String getDryRunAndOverloadAmps(EditText editText){
        int amps = Integer.parseInt(editText.getText().toString().replace(".",""));
        return GettingData.numberFormatFour(amps);
    }

    /**
     * Same confirm-or-revert pattern as the other toggles, with "DDRR" to disable and "EDRR" to
     * enable dry-run resume.
     */
    private void resumeDelaySwClick(){
        resumeDelaySW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!resumeDelaySW.isChecked()){
                    resumeDelaySW.setChecked(false);
                    alert("Do you want to Disable Dry Run Resume ?","DDRR",resumeDelaySW);
                }else {
                    resumeDelaySW.setChecked(true);
                    alert("Do you want to Enable Dry Run Resume ?","EDRR",resumeDelaySW);
                }
            }
        });
    }

    /**
     * Shows a confirmation dialog that is shared by every command. OK publishes publishCmd through
     * MQTTConnection, and Cancel publishes nothing. When switchED is not null, Cancel inverts the
     * switch, undoing the toggle the user just made. Send buttons pass null because they have no
     * state to undo.
     */
    private void alert(String message, final String publishCmd, final Switch switchED){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        // Because the dialog cannot be dismissed by back or an outside tap, it closes only through
        // OK or Cancel. A toggled switch is therefore either confirmed by a publish or reverted.
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The command is published once per OK press, and the switch is left in its new
                // state.
                MQTTConnection.publishCmdMQTT(publishCmd,DryRunSetting.this,"no");
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (switchED!=null) {
                    if (!switchED.isChecked()) {
                        switchED.setChecked(true);
                    } else {
                        switchED.setChecked(false);
                    }
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void drySensingDelayEtClick(){
        drySensingDelayET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dry sensing delay field is filled by a picker, which the send handler below
                // relies on when it parses an integer.
                GettingData.numberPicker(DryRunSetting.this,drySensingDelayET,250,50,0,0,"");
            }
        });
    }

    private void sendDrySensingDelayBtnClick(){
        sendDrySensingDelayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text asks for the value; non-numeric text throws NumberFormatException
                // before any dialog is shown.
                if (drySensingDelayET.getText().toString().isEmpty()) {
                    GettingData.normalToast(DryRunSetting.this, "Please enter the field");
                    return;
                }
                int drySensingDelaySec = Integer.parseInt(drySensingDelayET.getText().toString());
                // The seconds go through numberFormatThree and follow the "DR" prefix with one
                // space.
                String drDelay = "DR "+GettingData.numberFormatThree(drySensingDelaySec);
                alert("Do you want to set Dryrun Sensing Delay?",drDelay,null);
            }
        });
    }

    /**
     * Left empty, because this screen only reacts to first-packet data.
     */
    @Override
    public void setPacketLiveData() {

    }

    @Override
    public void setPacket1Data() {
        // The packet is a comma-separated record. Both a null reference and the literal text
        // "null" count as no data, and then only the spinner is stopped.
        String getPacket1 = JavaBean.getFirstPackets();
        if (getPacket1!=null && !getPacket1.equals("null")) {
            String[] allPacket1 = getPacket1.split(",");

            // Field 17 holds "threePhase-twoPhase" dry-run levels, written into the fields exactly
            // as received.
            String[] DryRunStatus = allPacket1[17].split("-");
            dryRunThreePhaseET.setText(DryRunStatus[0]);
            dryRun2PhaseET.setText(DryRunStatus[1]);

            // Field 18 holds the overload levels in the same "threePhase-twoPhase" order.
            String[] OverLoadStatus = allPacket1[18].split("-");
            overload3PhaseET.setText(OverLoadStatus[0]);
            overloadTwoPhaseET.setText(OverLoadStatus[1]);

            // Field 19 is "flag-delay": the flag sets the resume switch, and the delay goes into
            // the resuming delay field.
            String[] DryRunResumeDelayStatus = allPacket1[19].split("-");
            setupSwitchED(DryRunResumeDelayStatus[0],resumeDelaySW);
            dryResumingDelayET.setText(DryRunResumeDelayStatus[1]);

            // Field 20 has the same "flag-delay" layout, for dry-run sensing.
            String[] DrySenseDelayStatus = allPacket1[20].split("-");
            setupSwitchED(DrySenseDelayStatus[0],dryRunSensingSW);
            drySensingDelayET.setText(DrySenseDelayStatus[1]);

            // Only field 25 is guarded. A packet with fewer fields, or with no '-' in that field,
            // is logged and skipped, and the fields before it still stay applied.
            try {
                String[] overSenseStatusDelayStatus = allPacket1[25].split("-");
                setupSwitchED(overSenseStatusDelayStatus[0], overloadSensingSW);
                overloadSensingDelayET.setText(overSenseStatusDelayStatus[1]);
            }catch (IndexOutOfBoundsException e){
                e.printStackTrace();
            }
        }
        // The spinner is cleared even when there was no packet, so a pull-to-refresh always ends.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Only the exact text "1" checks the switch, and any other value, such as "0" or "", unchecks
     * it. setChecked does not trigger the click listeners, so loading a packet shows no
     * confirmation dialog.
     */
    private void setupSwitchED(String status, Switch switchName){
        if (status.equals("1")){
            switchName.setChecked(true);
        }else {
            switchName.setChecked(false);
        }
    }

    /**
     * Left empty, because packet 2 carries nothing this screen shows.
     */
    @Override
    public void setPacket2Data() {

    }

    /**
     * Left empty, because packet 4 carries nothing this screen shows.
     */
    @Override
    public void setPacket4Data() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        // Returns to MainPage with an extra that marks a home-icon click. CLEAR_TOP removes the
        // activities above an existing MainPage, and finish closes this screen.
        if (id == R.id.homeIconID){
            Intent intent = new Intent(DryRunSetting.this,MainPage.class);
            intent.putExtra("unitResponse","homeIconClicked");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        // Other items are passed to the superclass so the default handling, such as the up button,
        // still works.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes a debug log entry under the "dryRunSetting" tag.
     */
    private void print(String msg){
        Log.d("dryRunSetting",msg);
    }
}
