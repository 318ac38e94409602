/*
 * Runs an Android screen that shows and changes one unit's voltage alert settings. onCreate binds
 * the views, hides the two-phase widgets for single phase units, restores the saved
 * phase-indication choice, wires every listener and fills the fields from the cached first packet.
 * The send button and the motor control switch each build a command in publishCmd, and alert asks
 * for confirmation before publishing that command over MQTT. The phase-to-phase and
 * phase-to-neutral switches are kept so that exactly one is on, and the choice is saved locally
 * under a key built from the unit id.
 */
package com.syrorel.mconproject.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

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

public class VoltageSetting extends AppCompatActivity implements GetPacketInfo {

    private ExpandableRelativeLayout voltageIndicationER, voltageAlertER;
    private Switch phaseToPhaseSW, phaseToNeutralSW, motorControlSW;
    private TextView voltageIndicationTV, voltageAlertTV;
    private EditText lowVoltThreePhaseET, highVoltThreePhaseET, lowVoltTwoPhaseET, highVoltTwoPhaseET;
    LinearLayout twoPhaseTextLL, twoPhaseEtLL;
    private TextView twoPhaseTV, threePhaseTV;
    private Button sendBtn;
    private SharedPreferences sharedPreferences;
    /**
     * publishCmd is shared between the click listeners and the dialog's OK handler, so OK always
     * publishes whichever command was built most recently.
     */
    private String unitID, publishCmd;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voltage_setting);

        swipeRefreshLayout = findViewById(R.id.voltageRefreshID);
        voltageIndicationER = findViewById(R.id.voltageIndicationExpandableID);
        voltageAlertER = findViewById(R.id.voltageAlertExpandableID);
        voltageIndicationTV = findViewById(R.id.voltageIndicationMsTVID);
        voltageAlertTV = findViewById(R.id.VoltageAlertMsTVID);
        phaseToPhaseSW = findViewById(R.id.phaseToPhaseVSSWID);
        phaseToNeutralSW = findViewById(R.id.phaseToNeutralVSSWID);
        motorControlSW = findViewById(R.id.motorControlVSSWID);
        lowVoltThreePhaseET = findViewById(R.id.lowVoltageThreePhaseVSETID);
        highVoltThreePhaseET = findViewById(R.id.highVoltageThreePhaseVSETID);
        lowVoltTwoPhaseET = findViewById(R.id.lowVoltageTwoPhaseVSETID);
        highVoltTwoPhaseET = findViewById(R.id.highVoltageTwoPhaseVSETID);
        twoPhaseTV = findViewById(R.id.twophaseTVID);
        twoPhaseTextLL = findViewById(R.id.twoPhasetextLLID);
        twoPhaseEtLL = findViewById(R.id.twoPhaseEtLLID);
        threePhaseTV = findViewById(R.id.threePhaseTVID);
        sendBtn = findViewById(R.id.sendVSBtnID);

        // Both panels start collapsed, and each title click collapses the other panel, so at most
        // one panel is open at a time.
        voltageIndicationER.collapse();
        voltageAlertER.collapse();

        // unitID must be set before setPhaseSwitch runs, because it is the prefix of the
        // preference key read there and written by the switch listeners.
        unitID = JavaBean.getUnitID();
        JavaBean.getFieldName();
        setTitle("Voltage");

        // Single phase units lose the indication title, so its panel can never be opened, and they
        // also lose the two-phase labels and input rows.
        if (JavaBean.isSinglePhase()) {
            voltageIndicationTV.setVisibility(View.GONE);
            twoPhaseTextLL.setVisibility(View.GONE);
            twoPhaseEtLL.setVisibility(View.GONE);
            twoPhaseTV.setVisibility(View.GONE);
            threePhaseTV.setVisibility(View.GONE);
        }

        setPhaseSwitch();
        voltageIndicationTvClick();
        voltageAlertTvClick();
        phaseToPhaseSwClick();
        PhaseToNeutralSwClick();
        sendBtnClick();
        motorControlSwClick();
        GettingData.swipeToRefresh(swipeRefreshLayout, this);
        // Fills the fields once from the packet already cached in JavaBean, without waiting for a
        // refresh.
        setPacket1Data();
    }


    @Override
    protected void onStart() {
        super.onStart();
        GettingData.checkMqttConnectionOnStart(this);
    }


    /**
     * This is the only place sharedPreferences is assigned, and both phase switch listeners write
     * through it. It must therefore run before any switch can be clicked.
     */
    private void setPhaseSwitch() {
        sharedPreferences = getSharedPreferences("LoginFile", MODE_PRIVATE);
        // With nothing saved, the default "enablePtoN" selects phase-to-neutral. Any stored value
        // that does not contain that text selects phase-to-phase.
        String voltageCmd = sharedPreferences.getString(unitID + "voltageIndication", "enablePtoN");

        if (voltageCmd.contains("enablePtoN")) {
            phaseToNeutralSW.setChecked(true);
            phaseToPhaseSW.setChecked(false);

        } else {
            phaseToPhaseSW.setChecked(true);
            phaseToNeutralSW.setChecked(false);
        }

    }

    private void voltageIndicationTvClick() {
        voltageIndicationTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (voltageIndicationER.isExpanded()) {
                    voltageIndicationER.collapse();
                } else {
                    voltageIndicationER.expand();
                    voltageAlertER.collapse();
                }
            }
        });

    }

    private void voltageAlertTvClick() {
        voltageAlertTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (voltageAlertER.isExpanded()) {
                    voltageAlertER.collapse();
                } else {
                    voltageAlertER.expand();
                    voltageIndicationER.collapse();
                }
            }
        });
    }

    private void phaseToPhaseSwClick() {

        phaseToPhaseSW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch has already toggled when onClick runs, so isChecked gives the new
                // state. Unchecking phase-to-phase turns phase-to-neutral on, which keeps exactly
                // one switch on. The choice is only stored locally and is not published.
                if (!phaseToPhaseSW.isChecked()) {
                    phaseToPhaseSW.setChecked(false);
                    phaseToNeutralSW.setChecked(true);
                    sharedPreferences.edit().putString(unitID + "voltageIndication", "enablePtoN").apply();

                } else {
                    phaseToPhaseSW.setChecked(true);
                    phaseToNeutralSW.setChecked(false);
                    sharedPreferences.edit().putString(unitID + "voltageIndication", "enablePtoP").apply();

                }
            }
        });
    }

    private void PhaseToNeutralSwClick() {

        phaseToNeutralSW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the phase-to-phase listener: unchecking this switch forces
                // phase-to-phase on and saves "enablePtoP".
                if (!phaseToNeutralSW.isChecked()) {
                    phaseToNeutralSW.setChecked(false);
                    phaseToPhaseSW.setChecked(true);
                    sharedPreferences.edit().putString(unitID + "voltageIndication", "enablePtoP").apply();

                } else {
                    phaseToNeutralSW.setChecked(true);
                    phaseToPhaseSW.setChecked(false);
                    sharedPreferences.edit().putString(unitID + "voltageIndication", "enablePtoN").apply();

                }
            }
        });
    }

    private void sendBtnClick() {
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lowVoltageThree = lowVoltThreePhaseET.getText().toString();
                String highVoltageThree = highVoltThreePhaseET.getText().toString();
                String lowVoltageTwo = lowVoltTwoPhaseET.getText().toString();
                String highVoltageTwo = highVoltTwoPhaseET.getText().toString();

                // A three-phase unit needs all four limits. If any of them is blank, it falls
                // through to the final else and gets the toast. Single phase units are handled in
                // the next branch and need only the first two.
                if (!lowVoltageThree.isEmpty() && !highVoltageThree.isEmpty() && !lowVoltageTwo.isEmpty() && !highVoltageTwo.isEmpty() && !JavaBean.isSinglePhase()) {

                    String lowVoltageThreeF = cmdFormat(lowVoltageThree);
                    String highVoltageThreeF = cmdFormat(highVoltageThree);
                    String lowVoltageTwoF = cmdFormat(lowVoltageTwo);
                    String highVoltageTwoF = cmdFormat(highVoltageTwo);

                    // Each value passes through cmdFormat, and the four results are joined as
                    // "LHV" followed by low and high three-phase, then low and high two-phase,
                    // separated by spaces.
                    publishCmd = "LHV " + lowVoltageThreeF + " " + highVoltageThreeF + " " + lowVoltageTwoF + " " + highVoltageTwoF;
                    // isSwitch is false here, so cancelling the dialog leaves the motor control
                    // switch untouched.
                    alert("Do you want to set the High and Low Voltage alert?", false);
                } else if (JavaBean.isSinglePhase()) {
                    if (!lowVoltageThree.isEmpty() && !highVoltageThree.isEmpty()) {
                        String lowVoltageThreeF = cmdFormat(lowVoltageThree);
                        String highVoltageThreeF = cmdFormat(highVoltageThree);
                        // Single phase units have no two-phase limits, so they are sent as zero
                        publishCmd = "LHV " + lowVoltageThreeF + " " + highVoltageThreeF + " 000 000";

                        alert("Do you want to set the High and Low Voltage alert?", false);

                    }else {
                        toastMsg();
                    }
                }else {
                    toastMsg();
                }

            }
        });

    }

    /**
     * Integer.parseInt accepts only a whole number, optionally signed. Non-numeric text throws
     * NumberFormatException. The parsed int is then formatted by GettingData.numberFormatThree.
     */
    String cmdFormat(String value) {

        int value1 = Integer.parseInt(value);

        return GettingData.numberFormatThree(value1);
    }

    private void motorControlSwClick() {
        motorControlSW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch has already toggled when this runs. Unchecked sends "DLHVF" and
                // checked sends "ELHVF", and in both cases the dialog is told this came from the
                // switch so that Cancel can undo the toggle.
                if (!motorControlSW.isChecked()) {
                    motorControlSW.setChecked(false);
                    publishCmd = "DLHVF";
                    alert("Do you want to Disable Voltage alert?", true);
                } else {
                    motorControlSW.setChecked(true);
                    publishCmd = "ELHVF";
                    alert("Do you want to Enable Voltage alert?", true);
                }
                Log.d("publish", publishCmd);
            }
        });
    }


    private void alert(String msg, final Boolean isSwitch) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        // The dialog cannot be dismissed by back or by an outside tap, so the user must choose OK
        // or Cancel. A switch toggle is therefore always either published or reverted.
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GettingData.hideKeyboardActivity(VoltageSetting.this);
                // The keyboard is hidden first, then publishCmd is read at click time and passed
                // to MQTTConnection together with the activity and "no".
                MQTTConnection.publishCmdMQTT(publishCmd, VoltageSetting.this, "no");
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Revert the switch toggle when the user cancels
                if (isSwitch) {
                    // Inverting the current state restores the state from before the click that
                    // opened this dialog.
                    if (!motorControlSW.isChecked()) {
                        motorControlSW.setChecked(true);
                    } else {
                        motorControlSW.setChecked(false);
                    }
                }
            }
        });

        AlertDialog alert1 = builder.create();
        alert1.show();
    }


    @Override
    public void setPacket1Data() {
        String packet1 = JavaBean.getFirstPackets();
        // Skips filling when there is no packet, whether that is a null reference or the literal
        // text "null". The refresh indicator is stopped either way.
        if (packet1 != null && !packet1.equals("null")) {
            String[] packetData = packet1.split(",");
            // Field 32 holds "enabled-low3-high3-low2-high2"
            String data = packetData[32];
            String[] data1 = data.split("-");
            if (data1[0].equals("1")) {
                motorControlSW.setChecked(true);
            } else {
                motorControlSW.setChecked(false);
            }

            lowVoltThreePhaseET.setText(data1[1]);
            highVoltThreePhaseET.setText(data1[2]);
            lowVoltTwoPhaseET.setText(data1[3]);
            highVoltTwoPhaseET.setText(data1[4]);

        }
        // Runs even when no packet was available, so a pull-to-refresh spinner never stays stuck.
        swipeRefreshLayout.setRefreshing(false);
    }


    /**
     * The other packet callbacks are empty because this screen reads only the first packet.
     */
    @Override
    public void setPacket2Data() {

    }

    @Override
    public void setPacket4Data() {

    }

    @Override
    public void setPacketLiveData() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The home icon opens MainPage with FLAG_ACTIVITY_CLEAR_TOP and the "unitResponse" extra,
        // then finishes this screen so it is not left on the back stack.
        if (id == R.id.homeIconID) {
            Intent i = new Intent(VoltageSetting.this, MainPage.class);
            i.putExtra("unitResponse", "homeIconClicked");
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shown when the fields the unit's phase type requires are not all filled.
     */
    private void toastMsg(){
        Toast.makeText(this, "Set all fields", Toast.LENGTH_SHORT).show();
    }
}
