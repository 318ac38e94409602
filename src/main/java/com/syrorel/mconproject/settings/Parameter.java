/*
 * Runs a device parameter settings screen with four collapsible sections (tank control, starter
 * delay, temperature, power factor) and links to the dry run, pressure and voltage screens.
 * onCreate binds the views, hides sections according to the unit type and solar mode held in
 * JavaBean, wires every listener, and then fills the controls from the stored first packet.
 * Spinner choices become command strings kept in fields. Switches and send buttons build commands
 * that reach MQTTConnection only through the shared confirmation dialog, whose Cancel button
 * restores a switch. The Home menu item returns to MainPage.
 */
package com.syrorel.mconproject.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.syrorel.mconproject.GettingData;
import com.syrorel.mconproject.JavaBean;
import com.syrorel.mconproject.MQTTConnection;
import com.syrorel.mconproject.MainPage;
import com.syrorel.mconproject.R;

public class Parameter extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    Spinner tankSpinner, tempSpinner;
    Switch tempSW, tankSW, sumpSW, powerFactorLimitSW;
    /**
     * Filled in by onItemSelected and read later by the switch and send handlers, so each holds
     * the command for the latest spinner choice and stays null until a selection event has fired.
     */
    String languageCmd, tankCmd, temperatureCmd;
    ExpandableRelativeLayout tankExpand, starDeltaExpand, temperatureExpand, powerFactorLimitExpand;
    TextView tankTV, starDeltaTv, temperatureTv, powerFactorTv;
    /**
     * Backs both spinners; position 0 maps to command number 1, so the order of these entries sets
     * the number sent.
     */
    String[] tankControlArray = {"Manual", "Semi-Automatic", "Automatic",};
    EditText onRelayTimeET, offRelayTimeET, highTemperatureET, lowTemperatureET, powerFactorLimitET;
    Button tankSendBtn, starDeltaSendBtn, temperatureSendBtn, powerFactorSendBtn;
    private TextView dryRunTV, pressureTV, voltageTV;
    private View tankSettingVW, temperatureVM, powerFactorVW, voltageVW, pressureSettingVW;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parameter);

        tankTV = findViewById(R.id.tankTVID);
        starDeltaTv = findViewById(R.id.starDeltaTVID);
        temperatureTv = findViewById(R.id.temperaturePSTVID);
        powerFactorTv = findViewById(R.id.powerFactorPSTVID);
        tankExpand = findViewById(R.id.tankExpandID);
        starDeltaExpand = findViewById(R.id.starDeltaExpandID);
        temperatureExpand = findViewById(R.id.temperatureExpandID);
        powerFactorLimitExpand = findViewById(R.id.powerFactorLimitExpandID);

        tankSpinner = findViewById(R.id.tankSpinnerId);
        tempSpinner = findViewById(R.id.temperatureSpinnerId);

        onRelayTimeET = findViewById(R.id.onRelayTimeETID);
        offRelayTimeET = findViewById(R.id.offRelayTimeETID);
        highTemperatureET = findViewById(R.id.highTemperatureETID);
        lowTemperatureET = findViewById(R.id.lowTemperatureETID);
        powerFactorLimitET = findViewById(R.id.powerFactorLimitETID);

        tempSW = findViewById(R.id.tempSWID);
        tankSW = findViewById(R.id.tankSWID);
        sumpSW = findViewById(R.id.sumpSWID);
        powerFactorLimitSW = findViewById(R.id.powerFactorLimitSWID);

        tankSendBtn = findViewById(R.id.tanksendBtnID);
        starDeltaSendBtn = findViewById(R.id.startDeltaSendBtnID);
        temperatureSendBtn = findViewById(R.id.temperatureSendBtnID);
        powerFactorSendBtn = findViewById(R.id.powerFactorSendBtnID);

        dryRunTV = findViewById(R.id.dryRunMsTVID);
        pressureTV = findViewById(R.id.pressureSettingMsTVID);
        voltageTV = findViewById(R.id.voltageSettingMsTVID);

        voltageVW = findViewById(R.id.voltagePmVwID);
        tankSettingVW = findViewById(R.id.tankSettingViewPSID);
        temperatureVM = findViewById(R.id.temperatureViewPSID);
        powerFactorVW = findViewById(R.id.powerFactorViewPSID);
        pressureSettingVW = findViewById(R.id.pressureSettingViewPSID);

        this.setTitle("Parameter Settings");
        // Starts the tank section closed so that its first header tap takes the expand branch in
        // tankTvClk.
        tankExpand.collapse();

        // This block and the solar block below are independent, so a unit can match both and have
        // the union of the two sets of views hidden.
        if (TextUtils.equals(JavaBean.getUnitType(), "PGSM")) {
            tankTV.setVisibility(View.GONE);
            tankSettingVW.setVisibility(View.GONE);
            starDeltaTv.setVisibility(View.GONE);
            temperatureTv.setVisibility(View.GONE);
            temperatureVM.setVisibility(View.GONE);
            powerFactorTv.setVisibility(View.GONE);
            powerFactorVW.setVisibility(View.GONE);
            pressureTV.setVisibility(View.GONE);
            pressureSettingVW.setVisibility(View.GONE);
        }
        // solar units don't use tank, star delta, temperature, power factor or voltage settings
        if (JavaBean.getSolarMode().equals("1")) {
            tankTV.setVisibility(View.GONE);
            tankSW.setVisibility(View.GONE);
            tankSettingVW.setVisibility(View.GONE);
            starDeltaTv.setVisibility(View.GONE);
            temperatureTv.setVisibility(View.GONE);
            temperatureVM.setVisibility(View.GONE);
            powerFactorTv.setVisibility(View.GONE);
            powerFactorVW.setVisibility(View.GONE);
            voltageTV.setVisibility(View.GONE);
            voltageVW.setVisibility(View.GONE);
        }
        tankTvClk();
        starDeltaTvClk();
        temperatureTvClk();
        powerFactorTvClk();
        textViewClicks();
        tankSpinnerList();
        temperatureSpinnerList();
        onRelayTimeETClk();
        offRelayTimeETClk();
        highTemperatureETClk();
        lowTemperatureETClk();
        powerFactorLimitETClk();
        tempSWClk();
        tankSWClk();
        sumpSWClk();
        powerFactorLimitSWClk();
        temperatureSendBtnClk();
        tankSendBtnClk();
        starDeltaSendBtnClk();
        powerFactorSendBtnClk();
        // Must run after tankSpinnerList and temperatureSpinnerList, because setSelection on a
        // spinner needs its adapter already in place.
        setFirstPacketData();
    }

    /**
     * Same pattern as the other switch handlers: the click has already flipped the switch, so
     * isChecked gives the new state, and the dialog's Cancel flips it back if the user declines.
     */
    private void sumpSWClk() {
        sumpSW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!sumpSW.isChecked()){
                    sumpSW.setChecked(false);
                    alert("Do you want to Disable Sump Control", "DSUMP",sumpSW);
                }else {
                    sumpSW.setChecked(true);
                    alert("Do you want to Enable Sump Control", "ESUMP",sumpSW);
                }
            }
        });
    }

    //hides the settings that don't apply to single phase or MS1P/PGSM units
    private void hideVoltageSetting() {
        // Single-phase units lose only the voltage link; the MS1P/PGSM check below runs either way
        // and hides more.
        if (JavaBean.isSinglePhase() ) {
            voltageTV.setVisibility(View.GONE);
            voltageVW.setVisibility(View.GONE);
        }
        if (JavaBean.getUnitType().equals("MS1P") || JavaBean.getUnitType().equals("PGSM")) {
            tankTV.setVisibility(View.GONE);
            temperatureTv.setVisibility(View.GONE);
            powerFactorTv.setVisibility(View.GONE);
            pressureTV.setVisibility(View.GONE);
            tankSettingVW.setVisibility(View.GONE);
            temperatureVM.setVisibility(View.GONE);
            powerFactorVW.setVisibility(View.GONE);
            pressureSettingVW.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        // Dispatches on the spinner's view id because this activity is the listener for more than
        // one spinner.
        int id = adapterView.getId();
        switch (id) {
            case R.id.languageSpinnerId:
                String str = adapterView.getItemAtPosition(position).toString();
                // Marathi gets a fixed code, because its first two letters would give "MA"; any
                // other entry uses its first two letters in upper case, so "English" gives
                // "LANEN".
                if (str.contains("Marathi"))
                    languageCmd = "LANMR";
                else {
                    languageCmd = "LAN" + str.substring(0, 2).toUpperCase();
                    Log.d("Language", "lan  " + languageCmd);
                }
                break;
            case R.id.tankSpinnerId:
                // Turns the zero-based position into a one-based command, so picking
                // "Semi-Automatic" (position 1) gives "ETC 2".
                tankCmd = "ETC " + (position + 1);
                break;
            case R.id.temperatureSpinnerId:
                temperatureCmd = "ETEMP " + (position + 1);
                Log.d("temperature", "temp " + temperatureCmd);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * The four section headers behave as an accordion: opening one section collapses the other
     * three, and tapping an open section's header closes only that section.
     */
    public void tankTvClk() {
        tankTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!tankExpand.isExpanded()) {
                    tankExpand.expand();
                    starDeltaExpand.collapse();
                    temperatureExpand.collapse();
                    powerFactorLimitExpand.collapse();
                } else {
                    tankExpand.collapse();
                }
            }
        });
    }

    private void tankSpinnerList() {
        tankSpinner.setOnItemSelectedListener(this);
        // This activity is registered as listener before the adapter is set, so the initial
        // selection event also reaches onItemSelected and fills tankCmd.
        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(Parameter.this, R.layout.support_simple_spinner_dropdown_item, tankControlArray);
        stringArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tankSpinner.setAdapter(stringArrayAdapter);
    }

    private void starDeltaTvClk() {
        starDeltaTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!starDeltaExpand.isExpanded()) {
                    starDeltaExpand.expand();
                    tankExpand.collapse();
                    temperatureExpand.collapse();
                    powerFactorLimitExpand.collapse();
                } else {
                    starDeltaExpand.collapse();
                }
            }
        });
    }

    private void onRelayTimeETClk() {
        onRelayTimeET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is filled by the picker in GettingData, not by typing. The on-delay
                // and off-delay fields use identical picker arguments.
                GettingData.numberPicker(Parameter.this, onRelayTimeET, 99, 0, 99, 0, "");
            }
        });
    }

    private void offRelayTimeETClk() {
        offRelayTimeET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GettingData.numberPicker(Parameter.this, offRelayTimeET, 99, 0, 99, 0, "");
            }
        });
    }

    private void temperatureTvClk() {
        temperatureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!temperatureExpand.isExpanded()) {
                    temperatureExpand.expand();
                    tankExpand.collapse();
                    starDeltaExpand.collapse();
                    powerFactorLimitExpand.collapse();
                } else {
                    temperatureExpand.collapse();
                }
            }
        });
    }

    private void highTemperatureETClk() {
        highTemperatureET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // High and low temperature share the same picker arguments. The value is later
                // sent with its decimal point removed, so what is sent is in tenths.
                GettingData.numberPicker(Parameter.this, highTemperatureET, 999, 0, 9, 0, "");
            }
        });
    }

    private void lowTemperatureETClk() {
        lowTemperatureET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GettingData.numberPicker(Parameter.this, lowTemperatureET, 999, 0, 9, 0, "");
            }
        });
    }

    private void temperatureSpinnerList() {
        tempSpinner.setOnItemSelectedListener(this);
        // The temperature spinner reuses the tank control entries, so its positions map to "ETEMP
        // 1" to "ETEMP 3" in onItemSelected.
        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(Parameter.this, R.layout.support_simple_spinner_dropdown_item, tankControlArray);
        stringArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tempSpinner.setAdapter(stringArrayAdapter);
    }

    private void powerFactorTvClk() {
        powerFactorTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!powerFactorLimitExpand.isExpanded()) {
                    powerFactorLimitExpand.expand();
                    tankExpand.collapse();
                    starDeltaExpand.collapse();
                    temperatureExpand.collapse();
                } else {
                    powerFactorLimitExpand.collapse();
                }
            }
        });
    }

    private void powerFactorLimitETClk() {
        powerFactorLimitET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other pickers, this one passes the "powerFactor" tag, which
                // GettingData receives along with the field.
                GettingData.numberPicker(Parameter.this, powerFactorLimitET, 100, 0, 99, 0, "powerFactor");
            }
        });
    }

    /**
     * Shared confirmation step for every command: OK publishes cmdStr through MQTTConnection, and
     * Cancel toggles switch1 back to the state it had before the click. Send buttons pass null,
     * because there is no switch state to undo.
     */
    private void alert(String msgStr, String cmdStr, Switch switch1) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msgStr);
        // The dialog cannot be dismissed by tapping outside it, so the user must choose OK or
        // Cancel and a switch is never left flipped without an answer.
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MQTTConnection.publishCmdMQTT(cmdStr, Parameter.this, "no");
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Flipping rather than setting a fixed value works because the caller's click has
                // already toggled the switch exactly once.
                if (switch1 !=null ) {
                    if (switch1.isChecked())
                        switch1.setChecked(false);
                    else
                        switch1.setChecked(true);
                }
            }
        });
        builder.create().show();
    }

    private void tempSWClk() {
        tempSW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling always sends the fixed "DTEMP", while enabling sends temperatureCmd,
                // so the mode chosen on the temperature spinner is what switches the feature on.
                if (!tempSW.isChecked()) {
                    tempSW.setChecked(false);
                    alert("Do you want to Disable Temperature", "DTEMP",tempSW);
                } else {
                    tempSW.setChecked(true);
                    alert("Do you want to Enable Temperature", temperatureCmd,tempSW);
                }
            }
        });
    }

    private void temperatureSendBtnClk() {
        temperatureSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String highTemperature = highTemperatureET.getText().toString();
                String lowTemperature = lowTemperatureET.getText().toString();

                // Both fields must be filled; otherwise a toast is shown and no dialog opens.
                if (!highTemperature.isEmpty() && !lowTemperature.isEmpty()) {
                    // Removing the dot turns the one-decimal display form into an integer in
                    // tenths: "45.5" becomes 455 before formatting. This is the reverse of the dot
                    // insertion in setFirstPacketData. After the dot is removed the text must be
                    // plain digits, because Integer.parseInt requires that.
                    highTemperature = highTemperature.replace(".", "");
                    lowTemperature = lowTemperature.replace(".", "");

                    String str = "TEMPL " + GettingData.numberFormatFour(Integer.parseInt(highTemperature)) + " " + GettingData.numberFormatFour(Integer.parseInt(lowTemperature));
                    Log.d("highTemperature", "onClick: " + str);
                    alert("Do you want to Set temperature level?", str,null);
                } else
                    Toast.makeText(Parameter.this, "Please enter all fields", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void tankSendBtnClk() {
        tankSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends whatever the tank spinner last set, as "ETC n", without checking the
                // switch state.
                Log.d("tankControl", "onClick: " + tankCmd);
                alert("Are you sure to send tank control settings", tankCmd,null);
            }
        });
    }

    private void tankSWClk() {
        tankSW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!tankSW.isChecked()) {
                    tankSW.setChecked(false);
                    // Disabling sends the fixed "DTC", while enabling sends the current tankCmd,
                    // so the chosen tank mode is part of the enable command.
                    alert("Do you want to Disable OHT Control", "DTC",tankSW);
                } else {
                    tankSW.setChecked(true);
                    alert("Do you want to Enable OHT Control", tankCmd,tankSW);
                }
            }
        });
    }

    private void powerFactorLimitSWClk() {
        powerFactorLimitSW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!powerFactorLimitSW.isChecked()) {
                    powerFactorLimitSW.setChecked(false);
                    alert("Do you want to Disable Power Factor Sensing", "DPFS",powerFactorLimitSW);
                } else {
                    powerFactorLimitSW.setChecked(true);
                    alert("Do you want to Enable  Power Factor Sensing", "EPFS",powerFactorLimitSW);
                }
            }
        });
    }

    private void starDeltaSendBtnClk() {
        starDeltaSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String onRelayTime = onRelayTimeET.getText().toString();
                String offReplayTime = offRelayTimeET.getText().toString();

                if (!onRelayTime.isEmpty() && !offReplayTime.isEmpty()) {
                    // Both delays are parsed as whole numbers and each is formatted by
                    // numberFormatTwo, then joined after "SDL", for example from the fields "5"
                    // and "10".
                    String str = "SDL " + GettingData.numberFormatTwo(Integer.parseInt(onRelayTime)) + " " + GettingData.numberFormatTwo(Integer.parseInt(offReplayTime));
                    alert("Do you want to send starter delay ", str,null);
                    Log.d("cmd", "onClick: " + str);
                } else
                    Toast.makeText(Parameter.this, "Please enter all fields", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //Send Button Clicks
    private void powerFactorSendBtnClk() {
        powerFactorSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String powerFactorLimitStr = powerFactorLimitET.getText().toString();
                if (!powerFactorLimitStr.isEmpty()) {
                    // The limit is entered as a fraction and sent in hundredths. Math.round
                    // matters here: "0.57" times 100 gives 56.99999999999999 as a double, which a
                    // plain int cast would cut to 56, while rounding gives 57.
                    String powerFactorStr = "PFL " + GettingData.numberFormatThree((int) Math.round(Double.parseDouble(powerFactorLimitStr) * 100));
                    Log.d("powerFactor", "onClick: " + powerFactorStr);
                    alert("Do you want to send power factor limit", powerFactorStr,null);

                } else
                    Toast.makeText(Parameter.this, "Please enter the field", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setFirstPacketData() {
        // Fills the controls from the stored comma-separated status packet, where each used field
        // is itself split on "-". The check skips both a real null and the literal text "null".
        String firPac = JavaBean.getFirstPackets();
        if (firPac != null && !firPac.equals("null")) {
            String[] firstPacketAr = firPac.split(",");

            //tank
            String[] tankAr = firstPacketAr[13].split("-");
            // In the tank field, part 0 is the switch flag and part 1 is the one-based mode. For a
            // value such as "1-3-5-0", the tank switch is turned on, the spinner moves to index 2
            // ("Automatic") and the sump switch goes off.
            isSwitchED(tankSW, tankAr[0]);
            tankSpinner.setSelection(Integer.parseInt(tankAr[1]) - 1);
            // Part 3 is read only when the tank field has exactly four parts; otherwise sump
            // control is shown as off.
            if (tankAr.length ==4)
            isSwitchED(sumpSW, tankAr[3]);
            else
                isSwitchED(sumpSW,"0");

            //starDelay
            String[] starDelayAr = firstPacketAr[12].split("-");
            onRelayTimeET.setText(starDelayAr[0]);
            offRelayTimeET.setText(starDelayAr[1]);

            //temperature
            String[] teperatureAr = firstPacketAr[34].split("-");
            // Part 0 of the temperature field does double duty: "0" means disabled, and any other
            // value is also taken as the one-based spinner mode.
            if (teperatureAr[0].equals("0"))
                tempSW.setChecked(false);
            else
                tempSW.setChecked(true);

            tempSpinner.setSelection(Integer.parseInt(teperatureAr[0]) - 1);

            if (teperatureAr[1].equals("0"))
                highTemperatureET.setText("0.0");
            else {
                String str = teperatureAr[1];
                StringBuffer buffer = new StringBuffer(str);
                // Puts a dot before the last digit to show tenths, so "455" becomes "45.5" and a
                // one-digit "5" becomes ".5". A stored "0" is shown as "0.0" instead.
                str = buffer.insert(str.length() - 1, ".").toString();
                highTemperatureET.setText(str);
            }

            if (teperatureAr[2].equals("0"))
                lowTemperatureET.setText("0.0");
            else {
                String str = teperatureAr[2];
                StringBuffer buffer = new StringBuffer(str);
                str = buffer.insert(str.length() - 1, ".").toString();
                lowTemperatureET.setText(str);
            }

            //powerFactor
            String[] powerFactorAr = firstPacketAr[31].split("-");
            // Part 1 of the power factor field is shown exactly as stored, without the hundredths
            // conversion that the send button applies.
            isSwitchED(powerFactorLimitSW, powerFactorAr[0]);
            powerFactorLimitET.setText(powerFactorAr[1]);

        }
    }

    /**
     * Only the exact text "1" counts as on; any other value, including "0", leaves the switch off.
     */
    private void isSwitchED(Switch aSwitch, String isOnStr) {
        if (isOnStr.equals("1"))
            aSwitch.setChecked(true);
        else
            aSwitch.setChecked(false);
    }

    /**
     * Each of these three links opens its own settings activity, and this screen stays on the back
     * stack beneath it.
     */
    private void textViewClicks() {
        dryRunTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentAction(DryRunSetting.class);
            }
        });

        pressureTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentAction(PressureSetting.class);
            }
        });

        voltageTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentAction(VoltageSetting.class);
            }
        });
    }

    //intentActions
    public void intentAction(Class className) {
        startActivity(new Intent(this, className));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing MainPage, and the extra
        // tells MainPage the home icon was used. finish() closes this screen as well.
        if (id == R.id.homeIconID) {
            Intent intent = new Intent(this, MainPage.class);
            intent.putExtra("unitResponse", "homeIconClicked");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        // Other items fall through to the default handling, which also runs after the home case.
        return super.onOptionsItemSelected(item);
    }
}
