/*
 * Screen for viewing and sending two groups of device settings as MQTT commands. The first group
 * is a smart-sensing switch with five power-factor limits, one per voltage band. The second is a
 * smart dry-run switch with a dry value and an over value for each of the same five bands.
 * onCreate binds the views, collapses both expandable sections, attaches listeners, then fills the
 * switches and fields from the comma-separated first packet held by JavaBean. Switch taps and Send
 * buttons build a text command and hand it to alert, which publishes it only when the user presses
 * OK.
 */
package com.syrorel.mconproject.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * Every view field is assigned once in onCreate and then read by the listeners and
 * setFirstPacketData, so onCreate must bind them before any of those run.
 */
public class Smart extends AppCompatActivity {

    TextView smartSensingTv, smartDrySensingTv;
    ExpandableRelativeLayout smartSensingExpand, smartDryExpand;
    /**
     * The first five fields hold the power-factor limits per voltage band; the remaining ten are
     * dry and over pairs for the same bands in the dry-run section.
     */
    EditText above460ET, V420to460ET, V380to420ET, V340to380ET, below340ET, smartDryAbove460ET, smartOverAbove460ET
            , smartDry420Vto460VET, smartOver420Vto460VET, smartDry380Vto420VET, smartOver380Vto420VET
            , smartDry340Vto380VET, smartOver340Vto380VET, smartDryBelow340VET, smartOverBelow340VET;
    Button smartSensingSendBtn, smartDrySensingSendBtn;
    Switch smartSensingSW, smartDrySensingSW;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, since they look up views
        // inside it.
        setContentView(R.layout.activity_smart);
        smartSensingTv = findViewById(R.id.smartSensingTVID);
        smartDrySensingTv = findViewById(R.id.smartDrySensingTVID);

        smartSensingExpand = findViewById(R.id.smartSensingExpandID);
        smartDryExpand = findViewById(R.id.smartDryExpandID);

        above460ET = findViewById(R.id.above460VETID);
        V420to460ET = findViewById(R.id.V420to460ETID);
        V380to420ET = findViewById(R.id.V380to420ETID);
        V340to380ET = findViewById(R.id.V340to380ETID);
        below340ET = findViewById(R.id.below340ETID);
        smartDryAbove460ET = findViewById(R.id.smartDryAbove460VETID);
        smartOverAbove460ET = findViewById(R.id.smartOverAbove460VETID);
        smartDry420Vto460VET = findViewById(R.id.smartDry420Vto460VETID);
        smartOver420Vto460VET = findViewById(R.id.smartOver420Vto460VETID);
        smartDry380Vto420VET = findViewById(R.id.smartDry380Vto420VETID);
        smartOver380Vto420VET = findViewById(R.id.smartOver380Vto420VETID);
        smartDry340Vto380VET = findViewById(R.id.smartDry340Vto380VETID);
        smartOver340Vto380VET = findViewById(R.id.smartOver340Vto380VETID);
        smartDryBelow340VET = findViewById(R.id.smartDryBelow340VETID);
        smartOverBelow340VET = findViewById(R.id.smartOverBelow340VETID);

        smartSensingSW = findViewById(R.id.smartSensingSWID);
        smartDrySensingSW = findViewById(R.id.smartDrySWID);

        smartSensingSendBtn = findViewById(R.id.smartSensingSendBtnID);
        smartDrySensingSendBtn = findViewById(R.id.smartDrySensingSendBtnID);

        setTitle("Smart Settings");
        // Both sections start closed; the title click handlers then keep at most one of them open
        // at a time.
        smartSensingExpand.collapse();
        smartDryExpand.collapse();

        // Listeners are attached before setFirstPacketData runs. Its setChecked calls raise no
        // click events, so restoring stored switch states opens no confirmation dialog.
        smartSensingTVClk();
        smartDrySensingTVClk();
        above460ETClk();
        V420to460ETClk();
        V380to420ETClk();
        V340to380ETClk();
        below340ETClk();
        smartDryAbove460ETClk();
        smartOverAbove460ETClk();
        smartDry420Vto460VETClk();
        smartOver420Vto460VETClk();
        smartDry380Vto420VETClk();
        smartOver380Vto420VETClk();
        smartDry340Vto380VETClk();
        smartOver340Vto380VETClk();
        smartDryBelow340VETClk();
        smartOverBelow340VETVlk();
        smartSensingSWClk();
        smartDrySWClk();
        smartSensingSendBtnClk();
        smartDrySensingSendBtnClk();

        setFirstPacketData();
    }

    /**
     * Makes the smart-sensing title an accordion toggle: opening this section closes the dry-run
     * section, and a second tap closes this one.
     */
    public void smartSensingTVClk() {
        smartSensingTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!smartSensingExpand.isExpanded()) {
                    smartSensingExpand.expand();
                    smartDryExpand.collapse();
                } else {
                    smartSensingExpand.collapse();
                }
            }
        });
    }

    /**
     * Mirror of smartSensingTVClk for the dry-run section, closing the smart-sensing section when
     * it opens.
     */
    private void smartDrySensingTVClk() {
        smartDrySensingTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!smartDryExpand.isExpanded()) {
                    smartDryExpand.expand();
                    smartSensingExpand.collapse();
                } else {
                    smartDryExpand.collapse();
                }
            }
        });
    }

    /**
     * Shows a non-cancelable confirmation, so the user must choose OK or Cancel. OK publishes the
     * command. Cancel reverts the given switch to its state before the tap. A null switch, used by
     * both Send buttons, makes Cancel only dismiss the dialog.
     */
    private void alert(String alertMsg, final String command, final Switch sw) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Smart.this);
        builder.setMessage(alertMsg);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The switch keeps its tapped position here, so the screen shows the state just
                // sent.
                MQTTConnection.publishCmdMQTT(command, Smart.this, "no");
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The switch has already toggled when the dialog opens, so inverting it restores
                // the earlier state.
                if (sw != null) {
                    if (sw.isChecked()) {
                        sw.setChecked(false);
                    } else {
                        sw.setChecked(true);
                    }
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void above460ETClk() {
        above460ET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All five power-factor fields open the picker with the same arguments, so they
                // share one range and mode.
                GettingData.numberPicker(Smart.this, above460ET, 100, 0, 99, 0, "powerFactor");
            }
        });
    }

    private void V420to460ETClk() {
        V420to460ET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GettingData.numberPicker(Smart.this, V420to460ET, 100, 0, 99, 0, "powerFactor");
            }
        });
    }

    private void V380to420ETClk() {
        V380to420ET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GettingData.numberPicker(Smart.this, V380to420ET, 100, 0, 99, 0, "powerFactor");
            }
        });
    }

    private void V340to380ETClk() {
        V340to380ET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GettingData.numberPicker(Smart.this, V340to380ET, 100, 0, 99, 0, "powerFactor");
            }
        });
    }

    private void below340ETClk() {
        below340ET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GettingData.numberPicker(Smart.this, below340ET, 100, 0, 99, 0, "powerFactor");
            }
        });
    }

    private void smartSensingSWClk() {
        smartSensingSW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onClick runs after the Switch has toggled, so isChecked is the state the user
                // asked for: unchecked leads to DSPFS, checked to ESPFS, each sent only after OK.
                if (!smartSensingSW.isChecked()) {
                    smartSensingSW.setChecked(false);
                    alert("Disable Smart Sensing", "DSPFS", smartSensingSW);
                } else {
                    smartSensingSW.setChecked(true);
                    alert("Enable Smart Sensing", "ESPFS", smartSensingSW);
                }
            }
        });
    }

    private void smartDrySWClk() {
        smartDrySensingSW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the smart-sensing switch: unchecked leads to DSDRS, checked to
                // ESDRS.
                if (!smartDrySensingSW.isChecked()) {
                    smartDrySensingSW.setChecked(false);
                    alert("Disable Smart Dry Sensing", "DSDRS", smartDrySensingSW);
                } else {
                    smartDrySensingSW.setChecked(true);
                    alert("Enable Smart Dry Sensing", "ESDRS", smartDrySensingSW);
                }
            }
        });
    }

    private void smartSensingSendBtnClk() {
        smartSensingSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str460 = above460ET.getText().toString();
                String str420_460 = V420to460ET.getText().toString();
                String str380_420 = V380to420ET.getText().toString();
                String str340_380 = V340to380ET.getText().toString();
                String str340 = below340ET.getText().toString();
                // All five limits are required; a single empty field blocks the command and shows
                // a toast.
                if (str460.isEmpty() || str420_460.isEmpty() || str340_380.isEmpty() || str380_420.isEmpty() || str340.isEmpty()) {
                    Toast.makeText(Smart.this, "Please enter all the fields", Toast.LENGTH_SHORT).show();
                } else {
                    // Rounded so that values like 0.29 don't become 28 through floating point error
                    String voltsAbove460 = GettingData.numberFormatThree((int) Math.round(Double.parseDouble(str460) * 100));
                    String volts420_460 = GettingData.numberFormatThree((int) Math.round(Double.parseDouble(str420_460) * 100));
                    String volts380_420 = GettingData.numberFormatThree((int) Math.round(Double.parseDouble(str380_420) * 100));
                    String volts340_380 = GettingData.numberFormatThree((int) Math.round(Double.parseDouble(str340_380) * 100));
                    String volts340 = GettingData.numberFormatThree((int) Math.round(Double.parseDouble(str340) * 100));
                    // Values go in band order from above 460 down to below 340, each multiplied by
                    // 100 and formatted by numberFormatThree. For example, fields 0.9, 0.85, 0.8,
                    // 0.75 and 1.0 pass 90, 85, 80, 75 and 100 to the formatter.
                    String command = "SPFLALL " + voltsAbove460 + " " + volts420_460 + " " + volts380_420 + " " + volts340_380 + " " + volts340;
                    // No switch is passed, so Cancel leaves the screen unchanged.
                    alert("Are you sure to send smart power factor limit", command, null);
                }
            }
        });
    }

    /**
     * Restores the on-screen state from the first packet, which is a comma-separated list whose
     * entries are read by fixed index.
     */
    private void setFirstPacketData() {
        String totFirstPack = JavaBean.getFirstPackets();
        // Both a Java null and the literal text "null" mean no packet is stored, and the fields
        // keep their layout defaults.
        if (totFirstPack != null && !totFirstPack.equals("null")) {
            String[] firstPacks = totFirstPack.split(",");
            // Entry 35 holds the smart-sensing data and entry 26 the dry-run switch status.
            String smartSensing = firstPacks[35];
            String smartDrySensing = firstPacks[26];

            // Entry 35 is dash-separated: the switch status first, then the five power-factor
            // values in the same band order the SPFLALL command uses.
            String[] smartSense = smartSensing.split("-");
            isSwitchED(smartSensingSW, smartSense[0]);
            voltValue(above460ET, smartSense[1]);
            voltValue(V420to460ET, smartSense[2]);
            voltValue(V380to420ET, smartSense[3]);
            voltValue(V340to380ET, smartSense[4]);
            voltValue(below340ET, smartSense[5]);
            // Entry 26 is a bare status with no dash-separated values.
            isSwitchED(smartDrySensingSW, smartDrySensing);
            // Each of entries 27 to 30 and entry 40 is a dry-over pair split on a dash. If an
            // entry is missing or has no dash, the exception stops filling at that point, and
            // fields already set keep their values.
            try {
                String[] smartDrySense1 = firstPacks[27].split("-");
                smartDrySenseValue(smartDry420Vto460VET, smartDrySense1[0]);
                smartDrySenseValue(smartOver420Vto460VET, smartDrySense1[1]);

                String[] smartDrySense2 = firstPacks[28].split("-");
                smartDrySenseValue(smartDry380Vto420VET, smartDrySense2[0]);
                smartDrySenseValue(smartOver380Vto420VET, smartDrySense2[1]);

                String[] smartDrySense3 = firstPacks[29].split("-");
                smartDrySenseValue(smartDry340Vto380VET, smartDrySense3[0]);
                smartDrySenseValue(smartOver340Vto380VET, smartDrySense3[1]);

                String[] smartDrySense4 = firstPacks[30].split("-");
                smartDrySenseValue(smartDryBelow340VET, smartDrySense4[0]);
                smartDrySenseValue(smartOverBelow340VET, smartDrySense4[1]);

                // The above-460 pair comes from entry 40, not from the run of entries 27 to 30.
                String[] smartDrySense5 = firstPacks[40].split("-");
                smartDrySenseValue(smartDryAbove460ET, smartDrySense5[0]);
                smartDrySenseValue(smartOverAbove460ET, smartDrySense5[1]);
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    private void isSwitchED(Switch sw, String status) {
        // Only the exact text "1" turns the switch on; any other value turns it off.
        if (status.equals("1")) {
            sw.setChecked(true);
        } else {
            sw.setChecked(false);
        }
    }

    private void voltValue(EditText editText, String voltageValue) {
        // The packet stores the limit times 100 without the leading "0.", so "92" is shown as
        // 0.92. This reverses the times-100 step in smartSensingSendBtnClk.
        if (voltageValue.equals("100")) { // Value of 1.0 is kept as 100
            editText.setText("1.0");
        } else {
            String voltValue = "0" + "." + voltageValue;
            editText.setText(voltValue);
        }
    }

    /**
     * Dry-run values are shown exactly as they appear in the packet, with no scaling.
     */
    private void smartDrySenseValue(EditText editText, String packValue) {
        editText.setText(packValue);
    }

    private void smartDryAbove460ETClk() {
        smartDryAbove460ET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All ten dry and over fields open the picker with the same arguments, which
                // differ from those of the power-factor fields.
                GettingData.numberPicker(Smart.this, smartDryAbove460ET, 999, 0, 9, 0, "null");
            }
        });
    }

    private void smartOverAbove460ETClk() {
        smartOverAbove460ET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GettingData.numberPicker(Smart.this, smartOverAbove460ET, 999, 0, 9, 0, "null");
            }
        });
    }

    private void smartDry420Vto460VETClk() {
        smartDry420Vto460VET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GettingData.numberPicker(Smart.this, smartDry420Vto460VET, 999, 0, 9, 0, "null");
            }
        });
    }

    private void smartOver420Vto460VETClk() {
        smartOver420Vto460VET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GettingData.numberPicker(Smart.this, smartOver420Vto460VET, 999, 0, 9, 0, "null");
            }
        });
    }

    private void smartDry380Vto420VETClk() {
        smartDry380Vto420VET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GettingData.numberPicker(Smart.this, smartDry380Vto420VET, 999, 0, 9, 0, "null");
            }
        });
    }

    private void smartOver380Vto420VETClk() {
        smartOver380Vto420VET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GettingData.numberPicker(Smart.this, smartOver380Vto420VET, 999, 0, 9, 0, "null");
            }
        });
    }

    private void smartDry340Vto380VETClk() {
        smartDry340Vto380VET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GettingData.numberPicker(Smart.this, smartDry340Vto380VET, 999, 0, 9, 0, "null");
            }
        });
    }

    private void smartOver340Vto380VETClk() {
        smartOver340Vto380VET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GettingData.numberPicker(Smart.this, smartOver340Vto380VET, 999, 0, 9, 0, "null");
            }
        });
    }

    private void smartDryBelow340VETClk() {
        smartDryBelow340VET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GettingData.numberPicker(Smart.this, smartDryBelow340VET, 999, 0, 9, 0, "null");
            }
        });
    }

    private void smartOverBelow340VETVlk() {
        smartOverBelow340VET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GettingData.numberPicker(Smart.this, smartOverBelow340VET, 999, 0, 9, 0, "null");
            }
        });
    }

    private void smartDrySensingSendBtnClk() {
        smartDrySensingSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String smartDryAbove460 = smartDryAbove460ET.getText().toString();
                String smartOverAbove460 = smartOverAbove460ET.getText().toString();
                String smartDry420Vto460V = smartDry420Vto460VET.getText().toString();
                String smartOver420Vto460V = smartOver420Vto460VET.getText().toString();
                String smartDry380Vto420V = smartDry380Vto420VET.getText().toString();
                String smartOver380Vto420V = smartOver380Vto420VET.getText().toString();
                String smartDry340Vto380V = smartDry340Vto380VET.getText().toString();
                String smartOver340Vto380V = smartOver340Vto380VET.getText().toString();
                String smartDryBelow340V = smartDryBelow340VET.getText().toString();
                String smartOverBelow340V = smartOverBelow340VET.getText().toString();

                // All ten dry-run values are required before a command is built.
                if (smartDryAbove460.isEmpty() || smartOverAbove460.isEmpty() || smartDry420Vto460V.isEmpty() || smartOver420Vto460V.isEmpty() ||
                        smartDry380Vto420V.isEmpty() || smartOver380Vto420V.isEmpty() ||
                        smartDry340Vto380V.isEmpty() || smartOver340Vto380V.isEmpty() ||
                        smartDryBelow340V.isEmpty() || smartOverBelow340V.isEmpty()) {

                    Toast.makeText(Smart.this, "Please enter all the fields", Toast.LENGTH_SHORT).show();
                } else {
                    // The dot is escaped because split takes a regex, where a bare "." matches
                    // every character and would leave an empty array.
                    String[] oneAr = smartDryAbove460.split("\\.");
                    String[] twoAr = smartOverAbove460.split("\\.");
                    String[] threeAr = smartDry420Vto460V.split("\\.");
                    String[] fourAr = smartOver420Vto460V.split("\\.");
                    String[] fiveAr = smartDry380Vto420V.split("\\.");
                    String[] sixAr = smartOver380Vto420V.split("\\.");
                    String[] sevenAr = smartDry340Vto380V.split("\\.");
                    String[] eightAr = smartOver340Vto380V.split("\\.");
                    String[] nineAr = smartDryBelow340V.split("\\.");
                    String[] tenAr = smartOverBelow340V.split("\\.");
                    // Only the integer part is reformatted; the fractional part is appended
                    // unchanged.
                    oneAr[0] = GettingData.numberFormatThree(Integer.parseInt(oneAr[0]));
                    twoAr[0] = GettingData.numberFormatThree(Integer.parseInt(twoAr[0]));
                    threeAr[0] = GettingData.numberFormatThree(Integer.parseInt(threeAr[0]));
                    fourAr[0] = GettingData.numberFormatThree(Integer.parseInt(fourAr[0]));
                    fiveAr[0] = GettingData.numberFormatThree(Integer.parseInt(fiveAr[0]));
                    sixAr[0] = GettingData.numberFormatThree(Integer.parseInt(sixAr[0]));
                    sevenAr[0] = GettingData.numberFormatThree(Integer.parseInt(sevenAr[0]));
                    eightAr[0] = GettingData.numberFormatThree(Integer.parseInt(eightAr[0]));
                    nineAr[0] = GettingData.numberFormatThree(Integer.parseInt(nineAr[0]));
                    tenAr[0] = GettingData.numberFormatThree(Integer.parseInt(tenAr[0]));

                    // Each value is sent without its decimal point: "12.5" becomes
                    // numberFormatThree(12) followed by "5". Every field must contain a dot,
                    // because index 1 of each split result is read. Values follow the field order,
                    // above 460 first, dry before over.
                    String command = "SDROLALL " + oneAr[0] + oneAr[1] + " " + twoAr[0] + twoAr[1] + " " +
                            threeAr[0] + threeAr[1] + " " + fourAr[0] + fourAr[1] + " " + fiveAr[0] + fiveAr[1]
                            + " " + sixAr[0] + sixAr[1] + " " + sevenAr[0] + sevenAr[1] + " " + eightAr[0] + eightAr[1]
                            + " " + nineAr[0] + nineAr[1] + " " + tenAr[0] + tenAr[1];

                    // As with SPFLALL, a null switch means Cancel changes nothing on screen.
                    alert("Are you sure to send smart dry run sensing", command, null);
                }
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home icon returns to MainPage and tags the intent so MainPage can tell this launch
        // came from the home icon.
        if (id == R.id.homeIconID) {
            Intent goToHomeIntent = new Intent(Smart.this, MainPage.class);
            goToHomeIntent.putExtra("unitResponse", "homeIconClicked");
            // CLEAR_TOP removes activities above an existing MainPage in the task, and finish
            // drops this screen as well.
            goToHomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(goToHomeIntent);
            finish();
        }
        // The result of super is returned for every item, so other menu items keep their default
        // handling.
        return super.onOptionsItemSelected(item);
    }
}
