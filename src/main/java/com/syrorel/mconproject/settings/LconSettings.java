/*
 * Shows and edits the settings of a water level controller for an overhead tank (OHT) and a sump,
 * and sends each change as a text command over MQTT. Current values come from the comma-separated
 * second packet held by JavaBean, which setPacket2Data splits into switches, spinners and text
 * fields. This happens on create, on start and on swipe refresh. Each send action builds a command
 * string and passes it to alert, which publishes it only after the user confirms. Switch toggles
 * go through the same dialog, and answering No flips the switch back.
 */
package com.syrorel.mconproject.settings;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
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
import com.syrorel.mconproject.R;

/**
 * Implements GetPacketInfo so packet callbacks can refresh this screen. Only the second packet is
 * used here; the other callbacks do nothing.
 */
public class LconSettings extends AppCompatActivity implements GetPacketInfo {

    private Spinner levelindicator, tankmode;
    private EditText ohttankheight, sumpheight, ohtonvalue, ohtoffvalue, sumponvalue, sumpoffvalue;
    /**
     * The array order matters: spinner position plus one is the code used in packet field 10 and
     * in the WDISP command, so Percentage=1, Meter=2 and Feet=3.
     */
    String[] waterlevelindicator = {"Percentage","Meter","Feet"};
    /**
     * Position plus one is the code used in packet field 9 and in the WLIM command, so Manual=1,
     * Semi-Automatic=2 and Automatic=3.
     */
    String[] tankControlArray = {"Manual", "Semi-Automatic", "Automatic"};
    private Switch ohtswtch, sumpswtch;
    /**
     * Hold the last payload built by tankheight, sumpheight, displaysend and modesend. They are
     * fields, so an unmatched spinner text would resend the previous value.
     */
    String ohth,shth,lv,mv;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The four sections act as an accordion: opening one collapses the other three.
     */
    ExpandableRelativeLayout tankheightExpand, tankonoffExpand, sumpheightExpand, sumponoffExpand;
    private TextView tankheightTV, tankonoffTV, sumpheightTV, sumponoffTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lcon_settings);

        swipeRefreshLayout = findViewById(R.id.refreshlayoutlcon);
        tankheightExpand = findViewById(R.id.tankheightExpandID);
        tankonoffExpand = findViewById(R.id.tankonoffExpandID);
        sumpheightExpand = findViewById(R.id.sumpheightExpandID);
        sumponoffExpand = findViewById(R.id.sumponoffExpandID);

        tankheightTV = findViewById(R.id.the);
        tankonoffTV = findViewById(R.id.tnf);
        sumpheightTV = findViewById(R.id.she);
        sumponoffTV = findViewById(R.id.snf);

        ohttankheight = findViewById(R.id.ohttankheight);
        sumpheight = findViewById(R.id.sumpheight);
        ohtonvalue = findViewById(R.id.ohtonlevel);
        ohtoffvalue = findViewById(R.id.ohtofflevel);
        sumponvalue = findViewById(R.id.sumponlevel);
        sumpoffvalue = findViewById(R.id.sumpofflevel);

        ohtswtch = findViewById(R.id.tankSWID);
        sumpswtch = findViewById(R.id.sumpSWID);
        levelindicator = findViewById(R.id.tanklevelindicator);
        tankmode = findViewById(R.id.tankModespinner);

        setTitle("LCON Settings");

        // on swipe to refresh
        GettingData.swipeToRefresh(swipeRefreshLayout, LconSettings.this);

        // packet2 data
        setPacket2Data();

        // expand layout collapse
        tankheightExpand.collapse();
        // All sections start collapsed, so the header click handlers below begin from a known
        // state.
        tankonoffExpand.collapse();
        sumpheightExpand.collapse();
        sumponoffExpand.collapse();
        // SharePreferences
        getSharedPreferences("MySharedPref", MODE_PRIVATE);

        // expand layout onclick
        tankheightTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first click opens this section and closes the rest. A second click on the
                // same header only closes it.
                if (!tankheightExpand.isExpanded()) {
                    tankheightExpand.expand();
                    tankonoffExpand.collapse();
                    sumpheightExpand.collapse();
                    sumponoffExpand.collapse();
                }else {
                    tankheightExpand.collapse();
                }
            }
        });

        tankonoffTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!tankonoffExpand.isExpanded()) {
                    tankheightExpand.collapse();
                    tankonoffExpand.expand();
                    sumpheightExpand.collapse();
                    sumponoffExpand.collapse();
                }else {
                    tankonoffExpand.collapse();
                }
            }
        });

        sumpheightTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sumpheightExpand.isExpanded()) {
                    sumpheightExpand.expand();
                    tankheightExpand.collapse();
                    tankonoffExpand.collapse();
                    sumponoffExpand.collapse();
                }else {
                    sumpheightExpand.collapse();
                }
            }
        });

        sumponoffTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sumponoffExpand.isExpanded()) {
                    tankheightExpand.collapse();
                    tankonoffExpand.collapse();
                    sumpheightExpand.collapse();
                    sumponoffExpand.expand();
                }else {
                    sumponoffExpand.collapse();
                }
            }
        });

        // set decimal format
        ohttankheight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Rebuilding the filter on each edit keeps the same limits of two digits before the
            // point and one after.
            @Override
            public void afterTextChanged(Editable s) {
                // The filter is installed only after the first text change, including the setText
                // from packet data, and is replaced on every change. The check puts the new input
                // in place of the part of the text it replaces (all of it on setText).
                ohttankheight.setFilters(new InputFilter[] {new DigitsKeyListener(Boolean.FALSE, Boolean.TRUE) {
                    // With these limits, typed values run from 0 to 99.9, which the tankheight
                    // method turns into three digits in tenths.
                    int beforeDecimal = 2, afterDecimal = 1;
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // Builds the text as it would look after this edit. For example, dest "12"
                        // with "5" typed at the end (dstart = dend = 2) gives "125".
                        String temp = dest.subSequence(0, dstart) + source.toString() + dest.subSequence(dend, dest.length());

                        // A lone point is widened to "0.", so the sent value always has a leading
                        // digit.
                        if (temp.toString().equals(".")) {
                            return "0.";
                        } else if (temp.toString().indexOf(".") == -1) {
                            // no decimal point placed yet
                            if (temp.length() > beforeDecimal) {
                                // A third whole digit is turned into a decimal digit. Typing "5"
                                // after "12" returns ".5", so the field reads "12.5". This return
                                // skips the digit check done by super.filter.
                                return "."+source;
                            }
                        } else {
                            // Keeps only the part after the point. For "12.53" that is "53", which
                            // is longer than one digit, so the keystroke is dropped.
                            temp = temp.substring(temp.indexOf(".") + 1);
                            if (temp.length() > afterDecimal) {
                                return "";
                            }
                        }
                        // DigitsKeyListener with sign=false and decimal=true still strips anything
                        // but digits and a single point.
                        return super.filter(source, start, end, dest, dstart, dend);
                    }
                }
                });
            }
        });

        // set decimal format
        sumpheight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same two-plus-one decimal filter as the OHT height field, rebuilt after each
                // change.
                sumpheight.setFilters(new InputFilter[] {new DigitsKeyListener(Boolean.FALSE, Boolean.TRUE) {
                    int beforeDecimal = 2, afterDecimal = 1;
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        String temp = dest.subSequence(0, dstart) + source.toString() + dest.subSequence(dend, dest.length());

                        if (temp.toString().equals(".")) {
                            return "0.";
                        } else if (temp.toString().indexOf(".") == -1) {
                            // no decimal point placed yet
                            if (temp.length() > beforeDecimal) {
                                return "."+source;
                            }
                        } else {
                            temp = temp.substring(temp.indexOf(".") + 1);
                            if (temp.length() > afterDecimal) {
                                return "";
                            }
                        }
                        return super.filter(source, start, end, dest, dstart, dend);
                    }
                }
                });
            }
        });

        // set min and max value
        ohtonvalue.setFilters(new InputFilter[]{new InputFilterMinMax("0", "99")});
        // The bounds keep an OFF level above an ON level for the OHT (ON 0–99, OFF 0–100) and the
        // reverse for the sump (ON 0–100, OFF 0–99). This matches the order checks in tankonoff
        // and sumponoff.
        ohtoffvalue.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100")});
        sumponvalue.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100")});
        sumpoffvalue.setFilters(new InputFilter[]{new InputFilterMinMax("0", "99")});

        // The adapters take the arrays in their order, so setSelection(code - 1) in setPacket2Data
        // lines up with these labels.
        ArrayAdapter a = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item,waterlevelindicator);
        levelindicator.setAdapter(a);

        ArrayAdapter a1 = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item,tankControlArray);
        tankmode.setAdapter(a1);


        // A stored "1" means checked; a missing key reads as "" and leaves the switch off. This
        // runs after the setPacket2Data call above, so here the stored state replaces the packet
        // state. onStart, which runs next, applies the packet again.
        SharedPreferences share = getSharedPreferences("MyShared",MODE_PRIVATE);
        String value = share.getString("value","");
        if (value.equals("1"))
        {
            ohtswtch.setChecked(true);
        }
        else
        {
            ohtswtch.setChecked(false);
        }
        String values = share.getString("values", "");
        if (values.equals("1"))
        {
            sumpswtch.setChecked(true);
        }
        else
        {
            sumpswtch.setChecked(false);
        }

        // The click arrives after the Switch has already toggled, so isChecked is the new state.
        // The dialog's No button undoes it.
        ohtswtch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ohtswtch.isChecked()) {
                    ohtswtch.setChecked(false);
                    alert("Do you want to Disable OHT?", "DWOHT", ohtswtch);
                } else {
                    ohtswtch.setChecked(true);
                    alert("Do you want to Enable OHT?", "EWOHT", ohtswtch);
                }
            }
        });

        sumpswtch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if (!sumpswtch.isChecked()) {
                        sumpswtch.setChecked(false);
                        alert("Do you want to Disable SUMP?", "DWSUMP", sumpswtch);
                    } else {
                        sumpswtch.setChecked(true);
                        alert("Do you want to Enable SUMP?", "EWSUMP", sumpswtch);
                    }
            }
        });

    }

    @Override
    protected void onStart() {
        // Runs after onCreate and again each time the screen returns to the foreground, so the
        // packet values are reapplied over any stored switch state.
        super.onStart();
        // check mqtt connection
        GettingData.checkMqttConnectionOnStart(this);

        // packet2 data
        setPacket2Data();
    }

    @Override
    public void setPacket1Data() {

    }

    /**
     * Fields used, by index after splitting on commas: 3 OHT switch, 4 OHT height, 5 OHT levels
     * "on-off", 6 sump switch, 7 sump height, 8 sump levels "off-on", 9 tank mode, 10 display
     * unit. The codes "1"/"2"/"3" map to spinner positions 0/1/2.
     */
    @Override
    public void setPacket2Data() {

        String packet2 = JavaBean.getSecondPacket();
        // Skips null, the literal "null" and packets of 11 characters or fewer. A longer packet
        // with too few fields still ends in the catch below.
        if (packet2 != null && !packet2.equals("null") && packet2.length() > 11){
            try {
                String[] data = packet2.split(",");

                // Switch fields are "1" for on; any other value turns the switch off.
                String ohtswtch = data[3];
                if (ohtswtch.equals("1")){
                    this.ohtswtch.setChecked(true);
                }
                else
                {
                    this.ohtswtch.setChecked(false);
                }

                String sumpswtch = data[6];
                if (sumpswtch.equals("1")){
                    this.sumpswtch.setChecked(true);
                }
                else
                {
                    this.sumpswtch.setChecked(false);
                }

                // A display code outside 1–3 leaves the spinner where it was. A tank mode outside
                // 1–3 falls back to Manual (position 0).
                String lv = data[10];
                if (lv.equals("1")){
                    levelindicator.setSelection(Integer.parseInt(lv)- 1);
                }
                else if (lv.equals("2"))
                {
                    levelindicator.setSelection(Integer.parseInt(lv)- 1);
                }
                else if (lv.equals("3"))
                {
                    levelindicator.setSelection(Integer.parseInt(lv)- 1);
                }

                String tm = data[9];
                if (tm.equals("1")){
                    tankmode.setSelection(Integer.parseInt(tm)- 1);
                }
                else if (tm.equals("2"))
                {
                    tankmode.setSelection(Integer.parseInt(tm)- 1);
                }
                else if (tm.equals("3"))
                {
                    tankmode.setSelection(Integer.parseInt(tm)- 1);
                }
                else {
                    tankmode.setSelection(0);
                }

                // The heights are shown as received, with no conversion back from tenths.
                String ohtth = data[4];
                ohttankheight.setText(ohtth);

                String stth = data[7];
                sumpheight.setText(stth);

                String otl = data[5];
                // OHT levels are ON first. For example, "20-90" gives ON 20 and OFF 90.
                String parts[] = otl.split("-");
                String ontval = parts[0];
                String offtval = parts[1];
                ohtonvalue.setText(ontval);
                ohtoffvalue.setText(offtval);

                String stl = data[8];
                String part[] = stl.split("-");
                // Sump levels come in the other order, OFF first. For example, "10-80" gives OFF
                // 10 and ON 80, which is the same order sumponoff sends.
                String onsval = part[1];
                String offsval = part[0];
                sumponvalue.setText(onsval);
                sumpoffvalue.setText(offsval);

            }catch (Exception e){
                // A short field list or a missing "-" stops parsing at that point, leaving the
                // widgets already set as they are.
                e.printStackTrace();
            }
        }

        // Runs whether or not the packet was used, so a swipe refresh always ends its spinner.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void setPacket4Data() {

    }

    @Override
    public void setPacketLiveData() {

    }

    /**
     * Sends the height in tenths, zero-padded to three digits. For example, "7" becomes "070",
     * "12" becomes "120", "1.5" becomes "015", "12." becomes "120" and "12.5" becomes "125". A
     * three-digit value without a point is read as the filter reads it, so "125" is sent as "125".
     */
    public void tankheight(View v){

        String value = ohttankheight.getText().toString();

        // An empty field sends nothing and shows a toast. Otherwise the text length picks the
        // branch that builds the tenths value described above.
        if (!value.isEmpty()){

            if (value.length() == 1){
                ohth = "0"+ value +"0";
            }
            else if(value.length() == 2){
                String digits = value.replace(".","");
                ohth = digits +"0";
            }
            else if(value.length() == 3){
                if (value.contains(".")) {
                    String digits = value.replace(".", "");
                    ohth = value.endsWith(".") ? digits + "0" : "0" + digits;
                } else {
                    ohth = value;
                }
            }else {
                String digits = value.replace(".","");
                ohth = digits;
            };

            alert("Do you want to set this OHT tank Height ?","OHTTH "+ ohth,null);
        }else {
            Toast.makeText(LconSettings.this, "Please enter OHT tank height", Toast.LENGTH_SHORT).show();
        }

    }

    public void tankonoff(View v){

        // Both level fields must be filled. Single digits are padded so each level goes out as two
        // digits. For example, ON "5" and OFF "80" send "OHTLH 05 80", while a value of 100 stays
        // three digits.
        String offval = ohtoffvalue.getText().toString();
        String onval = ohtonvalue.getText().toString();

        if (!offval.isEmpty() && !onval.isEmpty()){

            if (offval.length() == 1)
                offval = "0" + offval;

            if (onval.length() == 1)
                onval = "0" + onval;

            int onlvl = Integer.parseInt(onval);
            int offlvl = Integer.parseInt(offval);

            // Equal levels flag both fields. For the OHT, ON must be below OFF, and only the ON
            // field is flagged if it is not.
            if (onlvl == offlvl){
                ohtonvalue.setError("Value cant be Same");
                ohtoffvalue.setError("Value cant be Same");
            }
            else {
                if (onlvl > offlvl){
                    ohtonvalue.setError("Value should be Lower than OFF value");
                }
                else
                    alert("Do you want to set this OHT ON and OFF Level ?", "OHTLH " + onval + " " + offval,null);
            }

        }else {
            Toast.makeText(LconSettings.this, "Please enter OHT ON and OFFLevel", Toast.LENGTH_SHORT).show();
        }


    }

    public void sumpheight(View v){

        // Builds the sump height in tenths the same way tankheight does, as in "1.5" → "015", then
        // sends it as SUMPTH.
        String value = sumpheight.getText().toString();

        if (!value.isEmpty()){

            if (value.length() == 1){
                shth = "0"+ value +"0";
            }
            else if(value.length() == 2){
                String digits = value.replace(".","");
                shth = digits +"0";
            }
            else if(value.length() == 3){
                if (value.contains(".")) {
                    String digits = value.replace(".", "");
                    shth = value.endsWith(".") ? digits + "0" : "0" + digits;
                } else {
                    shth = value;
                }
            }else {
                String digits = value.replace(".","");
                shth = digits;
            };

            alert("Do you want to set this Sump Height ?","SUMPTH "+ shth,null);
        }else {
            Toast.makeText(LconSettings.this, "Please enter sump height", Toast.LENGTH_SHORT).show();
        }

    }

    public void sumponoff(View v){

        String offval = sumpoffvalue.getText().toString();
        String onval = sumponvalue.getText().toString();

        // Pads and parses the levels the same way as tankonoff, but the rule is reversed for the
        // sump: OFF must be below ON.
        if (!offval.isEmpty() && !onval.isEmpty()){

            if (offval.length() == 1)
                offval = "0" + offval;

            if (onval.length() == 1)
                onval = "0" + onval;

            int onlvl = Integer.parseInt(onval);
            int offlvl = Integer.parseInt(offval);

            if (onlvl == offlvl){
                sumponvalue.setError("Value cant be Same");
                sumpoffvalue.setError("Value cant be Same");
            }
            else {
                if (onlvl < offlvl){
                    sumpoffvalue.setError("Value should be Lower than ON value");
                }
                else
                    alert("Do you want to set this Sump ON and OFF Level ?", "SUMPLH " + offval + " " + onval,null);
            }

        }else {
            Toast.makeText(LconSettings.this, "Please enter sump ON and OFF Level", Toast.LENGTH_SHORT).show();
        }

    }

    // Alert Box
    private void alert(String msg, final String cmd, final Switch sw){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        // The dialog can't be cancelled, so the user must answer Yes or No. That means No always
        // gets the chance to undo a switch toggle.
        builder.setCancelable(false);

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                GettingData.hideKeyboardActivity(LconSettings.this);
                // The command is published only on Yes. Nothing is changed locally; the screen
                // shows the new value once a later packet reports it.
                MQTTConnection.publishCmdMQTT(cmd,getApplicationContext(),"no");
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Height, level and mode commands pass a null switch, so No simply closes the
                // dialog. For switch commands, No restores the state from before the click.
                if (sw != null) {
                    if (sw.isChecked()) {
                        sw.setChecked(false);
                    } else {
                        sw.setChecked(true);
                    }
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void modesend(View v){

        // Maps the selected label back to its code, for example "Semi-Automatic" → "WLIM 2".
        String tm = tankmode.getSelectedItem().toString();

        if (tm.equals("Manual")){
            mv = "1";
        }
         if (tm.equals("Semi-Automatic")){
            mv = "2";
        }
        if (tm.equals("Automatic")){
            mv = "3";
        }
        alert("Do you want to set this Mode ?","WLIM "+ mv,null);

    }

    public void displaysend(View v){

        // Maps the selected unit back to its code, for example "Feet" → "WDISP 3".
        String lev = levelindicator.getSelectedItem().toString();
        if (lev.equals("Percentage")){
            lv ="1";
        }
        if (lev.equals("Meter")){
            lv ="2";
        }
        if (lev.equals("Feet")){
            lv ="3";
        }
        alert("Do you want to set this Display Mode ?","WDISP "+ lv,null);

    }

    // filter for min, max value
    public class InputFilterMinMax implements InputFilter {
        /**
         * The bounds may be given in either order, because isInRange checks against the lower and
         * the upper of the two.
         */
        private int min, max;

        public InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        /**
         * Parses the bounds from text. Non-numeric text throws NumberFormatException while the
         * filter is being built.
         */
        public InputFilterMinMax(String ti, String to) {
            this.min = Integer.parseInt(ti);
            this.max = Integer.parseInt(to);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Returning null keeps the edit as typed, while returning "" drops the inserted text.
            // A deletion has an empty source, so it still goes through even when the rest of the
            // text is out of range or empty.
            try {
                // current text with the new input in place of the part it replaces
                String newVal = dest.subSequence(0, dstart) + source.toString() + dest.subSequence(dend, dest.length());
                // Empty or non-numeric text throws here and is rejected. For example, typing "5"
                // after "9" in a 0–99 field gives 95 and is kept, but typing "9" after "99" gives
                // 999 and is dropped.
                int input = Integer.parseInt(newVal);
                if (isInRange(min, max, input))
                    return null;
            } catch (NumberFormatException nfe) { }
            return "";
        }

        private boolean isInRange(int a, int b, int c) {
            // Checks that c lies between a and b inclusive, whichever of the two is larger.
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }

    }
}
