/*
 * Shows one day's motor log as text rows and an animated stacked-arc chart. onCreate binds the
 * views, takes a date token from the launching intent and the unit id from JavaBean, then calls
 * getData, which scans a JSON log cached in SharedPreferences for matching entries. getData splits
 * each entry's runtimes into "hh:mm" electricity and motor times and fills the text rows. It sums
 * the two phases with addTwoTime and carryMinutes, and converts each time with graphData before
 * createLog builds the arc models. The JavaBean flags isPhaseSensing and isSinglePhase decide, in
 * both getData and createLog, which rows are visible and how many arcs are drawn.
 */
package com.syrorel.mconproject.logReport;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.syrorel.mconproject.GettingData;
import com.syrorel.mconproject.JavaBean;
import com.syrorel.mconproject.R;

import devlight.io.library.ArcProgressStackView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MotorLogGraph extends AppCompatActivity {

    private ArcProgressStackView arcProgressStackView;
    /**
     * Text rows for the three-phase, two-phase, combined and single-phase times; only getData
     * writes them.
     */
    private TextView threePhElectTimeTv,threePhMotorTimeTV,
            twoPhElectTimeTv,twoPhMotorTimeTV,bothPhElectTimeTv,bothPhMotorTimeTv,
            singlePhElecTimeTv,singlePhMotorTimeTv;
    /**
     * Containers getData shows or hides: motorLogLL holds the phase rows, motorLogSingleLL the
     * single-phase rows, and the other four are hidden for phase-sensing units.
     */
    private LinearLayout motorLogLL,motorLogSingleLL,electricity2PhaseLL,motor2PhaseLL,
            electricityBothPhaseLL,motorBothPhaseLL;
    /**
     * Prefix of the SharedPreferences key the log is read from, so each unit has its own cached
     * log.
     */
    private String unitId;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motor_log_graph);

        arcProgressStackView = findViewById(R.id.motorLogGraphARCID);
        threePhElectTimeTv = findViewById(R.id.electricity3PhaseTvMLID);
        threePhMotorTimeTV = findViewById(R.id.motor3PhaseTvMLID);
        twoPhElectTimeTv = findViewById(R.id.electricity2PhaseTvMLID);
        twoPhMotorTimeTV = findViewById(R.id.motor2PhaseTvMLID);
        bothPhElectTimeTv = findViewById(R.id.electricityBothPhaseTvMLID);
        bothPhMotorTimeTv = findViewById(R.id.motorBothPhaseTvMLID);
        singlePhElecTimeTv = findViewById(R.id.electricitySinglePhaseTvMLID);
        singlePhMotorTimeTv = findViewById(R.id.motorSinglePhaseTvMLID);
        motorLogLL = findViewById(R.id.motorLogLLID);
        motorLogSingleLL = findViewById(R.id.motorLogSingleLLID);
        electricity2PhaseLL = findViewById(R.id.electricity2PhaseLLID);
        motor2PhaseLL = findViewById(R.id.motor2PhaseLLID);
        electricityBothPhaseLL = findViewById(R.id.electricityBothPhaseLLID);
        motorBothPhaseLL = findViewById(R.id.motorBothPhaseLLID);

        setTitle(JavaBean.getFieldName() + "-Motor Log");
        Intent intent = getIntent();
        // Keeps the fifth space-separated token of the "date" extra; getData compares it as text
        // with the third dash-separated field of each entry's dt1. A missing extra, or one with
        // fewer than five tokens, throws here before anything is shown.
        String date = intent.getStringExtra("date").split(" ")[4];
        unitId = JavaBean.getUnitID();
        getData(date);

        //with back arrow
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // The home id is what the up arrow enabled in onCreate sends; finish closes the screen,
        // and the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home)
        {

            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void getData(String date){
        // The log is cached in the "LoginFile" preferences under unitId + "motorLog"; the "empty"
        // default means nothing is cached, and then no view is filled in.
        SharedPreferences preferences = getSharedPreferences("LoginFile", MODE_PRIVATE);
        String json = preferences.getString(unitId+"motorLog", "empty");
        if(!json.equals("empty")){
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray jsonArray = jsonObject.getJSONArray("log");
                // Every entry whose date field matches is processed in turn, so when several
                // match, the views and chart end up showing the last one.
                for(int i=0;i<jsonArray.length();i++){
                    String date1 = jsonArray.getJSONObject(i).getString("dt1").split("-")[2];
                        if(date.equals(date1)){

                            JSONObject object = jsonArray.getJSONObject(i);
                            String ph3Runtime = object.getString("ph3_runtime");
                            String ph2Runtime = object.getString("ph2_runtime");

                            // Each runtime holds "electricity-motor", and dots become colons to
                            // give "hh:mm", e.g. "03.45-01.30" yields electricity "03:45" and
                            // motor "01:30".
                            String electricity3Time = ph3Runtime.split("-")[0];
                            electricity3Time = electricity3Time.replace(".",":");
                            String motor3Time = ph3Runtime.split("-")[1];
                            motor3Time = motor3Time.replace(".",":");
                            String electricity2Time = ph2Runtime.split("-")[0];
                            electricity2Time = electricity2Time.replace(".",":");
                            String motor2Time = ph2Runtime.split("-")[1];
                            motor2Time = motor2Time.replace(".",":");


                            // The three flag checks are separate ifs, not an else chain, so more
                            // than one block can run for the same entry and a later one overrides
                            // an earlier one's views and chart.
                            if(!JavaBean.isPhaseSensing()) {
                                motorLogSingleLL.setVisibility(View.GONE);
                                motorLogLL.setVisibility(View.VISIBLE);
                                //3phase
                                String electricityType = "3 Phase Electricity Time : " + electricity3Time;
                                String motorOnType = "3 Phase Motor Run Time : " + motor3Time;

                                threePhElectTimeTv.setText(electricityType);
                                threePhMotorTimeTV.setText(motorOnType);

                                float electricity1 = graphData(electricity3Time);
                                float motorOn1 = graphData(motor3Time);
                                //2phase
                                String electricityType2 = "2 Phase Electricity Time : " + electricity2Time;
                                String motorOnType2 = "2 Phase Motor Run Time : " + motor2Time;

                                twoPhElectTimeTv.setText(electricityType2);
                                twoPhMotorTimeTV.setText(motorOnType2);

                                float electricity2 = graphData(electricity2Time);
                                float motorOn2 = graphData(motor2Time);

                                // Only the per-phase values go to the chart; the totals below are
                                // shown as text only.
                                createLog(electricity1,motorOn1,electricity2,motorOn2);
                                //2phase and 3phase both
                                String electricityBothTimeM = addTwoTime(electricity3Time,electricity2Time);
                                String electricityBothType = "Total Electricity Time :" + electricityBothTimeM;
                               bothPhElectTimeTv.setText(electricityBothType);

                                String motorBothTimeM = addTwoTime(motor3Time,motor2Time);
                                String motorOnBothType = "Total Motor Run Time :" + motorBothTimeM;
                                bothPhMotorTimeTv.setText(motorOnBothType);

                            }


                            // For a single-phase unit that is not phase sensing this runs after
                            // the block above and replaces its layout and chart; if the unit is
                            // also phase sensing, the block below runs last and wins.
                            if(JavaBean.isSinglePhase()){

                                motorLogLL.setVisibility(View.GONE);
                                motorLogSingleLL.setVisibility(View.VISIBLE);

                                String electricityType = "Electricity Time : " + electricity3Time;
                                String motorOnType = "Motor Run Time : " + motor3Time;

                                singlePhElecTimeTv.setText(electricityType);
                                singlePhMotorTimeTv.setText(motorOnType);

                                float electricity1 = graphData(electricity3Time);
                                float motorOn1 = graphData(motor3Time);

                                // The zeros fill the two-phase slots, which createLog's
                                // single-phase branch does not use, since it builds only two arcs.
                                createLog(electricity1,motorOn1,0f,0f);

                            }

                            if(JavaBean.isPhaseSensing()){
                                motorLogSingleLL.setVisibility(View.GONE);
                                motorLogLL.setVisibility(View.VISIBLE);

                                // Only the three-phase rows stay visible; the two-phase and total
                                // rows are hidden.
                                electricity2PhaseLL.setVisibility(View.GONE);
                                motor2PhaseLL.setVisibility(View.GONE);
                                electricityBothPhaseLL.setVisibility(View.GONE);
                                motorBothPhaseLL.setVisibility(View.GONE);


                                //3phase
                                String electricityType = "3 Phase Electricity Time : " + electricity3Time;
                                String motorOnType = "3 Phase Motor Run Time : " + motor3Time;

                                threePhElectTimeTv.setText(electricityType);
                                threePhMotorTimeTV.setText(motorOnType);

                                float electricity1 = graphData(electricity3Time);
                                float motorOn1 = graphData(motor3Time);

                                createLog(electricity1,motorOn1,0f,0f);


                            }
                        }
                }

            } catch (JSONException e) {
                // Only JSON errors are caught here; processing stops at the failing entry, and
                // views already filled keep their text.
                e.printStackTrace();
            }

        }
    }

    /**
     * Adds two "hh:mm" strings: hours and minutes are summed separately, then carryMinutes moves
     * whole hours out of the minute total. Hours never wrap, so "20:00" plus "10:00" gives 30
     * hours. Both strings need a colon and integer parts, or split or parseInt throws.
     */
    String addTwoTime(String time1,String time2){

        String[] parts = time1.split(":");
        String hours = parts[0];
        String minutes = parts[1];

        String[] parts1 = time2.split(":");
        String hours2 = parts1[0];
        String minutes2 = parts1[1];

        int totalHours, totalMinutes;


        totalHours = Integer.parseInt(hours);
        totalHours += Integer.parseInt(hours2);

        totalMinutes = Integer.parseInt(minutes);
        totalMinutes += Integer.parseInt(minutes2);

        return carryMinutes(totalHours,totalMinutes);

    }

    String carryMinutes(int hours,int mins) {
        int h;
        int m;
        // Going through total seconds and back normalizes the minutes: hours 4 and mins 75 give t
        // = 315, sec = 18900, h = 5 and m = 15.
        int t =(hours*60)+mins;
        int sec = t*60;
        h = sec / 3600;
        m = (sec / 60) % 60;

        // Both parts are formatted by GettingData.numberFormatTwo before joining with a colon.
        return (GettingData.numberFormatTwo(h) + ":" + GettingData.numberFormatTwo(m));
    }




    // Turns an "hh:mm" time into the arc's progress value
    private float graphData(String time){
        float timeMotor,value;
        // Hours count 100 and minutes 100/60 each, so the value runs evenly up to 2400 for 24
        // hours. "01:30" becomes 150, giving (150+24)/24 = 7.25. "12:00" gives 51.0.
        value = Float.parseFloat(time.split(":")[0]) * 100 + Float.parseFloat(time.split(":")[1]) * 100 / 60;
        // An exact "00:00" stays 0 so its arc is empty; any other time gets the +24 offset, so
        // even "00:01" starts just above 1 and a full "24:00" reaches 101.
        if(!time.equals("00:00"))
            timeMotor = (value + 24)/24;
        else timeMotor = value;


        return timeMotor;
    }



    private void createLog(float electricity1,float motorOn1,float electricity2,float motorOn2)
    {
        // Fill and stroke colours for each arc; the single-phase fills repeat the three-phase
        // fills, and the single-phase arcs reuse the three-phase strokes.
        int threePhaseColor = Color.parseColor("#c7d8e2");
        int threePhaseMotorColor = Color.parseColor("#FFD4EDD1");
        int threePhaseStrokeColor = Color.parseColor("#0084d6");
        int threePhaseMotorStrokeColor = Color.parseColor("#3daf2c");
        int twoPhaseColor = Color.parseColor("#e1b997");
        int twoPhaseMotorColor = Color.parseColor("#c0c2ee");
        int twoPhaseStrokeColor = Color.parseColor("#db6c0e");
        int twoPhaseMotorStrokeColor = Color.parseColor("#8085e9");

        int singlePhaseColor = Color.parseColor("#c7d8e2");
        int singlePhaseMotorColor = Color.parseColor("#FFD4EDD1");
        float bgWidth;


        // Each branch clears the list before adding, so only the arcs of the last branch that runs
        // reach setModels.
        final List<ArcProgressStackView.Model> models = new ArrayList<>();
        if(JavaBean.isPhaseSensing()){
            models.clear();
            models.add(new ArcProgressStackView.Model("3 Phase Electricity", electricity1, threePhaseColor, threePhaseStrokeColor));
            models.add(new ArcProgressStackView.Model("3 Phase Motor ON", motorOn1, threePhaseMotorColor, threePhaseMotorStrokeColor));
           bgWidth = 100f;

            arcProgressStackView.setDrawWidthDimension(bgWidth);
        }
        // This if/else follows the phase-sensing check, so a phase-sensing unit sets width 100
        // twice, while any other unit gets four arcs and a 200 draw width.
        if(!JavaBean.isPhaseSensing()){
            models.clear();
            models.add(new ArcProgressStackView.Model("3 Phase Electricity", electricity1, threePhaseColor, threePhaseStrokeColor));
            models.add(new ArcProgressStackView.Model("3 Phase Motor ON", motorOn1, threePhaseMotorColor, threePhaseMotorStrokeColor));
            models.add(new ArcProgressStackView.Model("2 Phase Electricity", electricity2, twoPhaseColor, twoPhaseStrokeColor));
            models.add(new ArcProgressStackView.Model("2 Phase Motor ON", motorOn2, twoPhaseMotorColor, twoPhaseMotorStrokeColor));
            bgWidth = 200f;
            arcProgressStackView.setDrawWidthDimension(bgWidth);
        }

        else {
            bgWidth = 100f;
            arcProgressStackView.setDrawWidthDimension(bgWidth);
        }
        // Single phase is checked last and replaces whatever the earlier branches built with two
        // arcs at width 100.
        if(JavaBean.isSinglePhase()){
            models.clear();
            models.add(new ArcProgressStackView.Model("Electricity", electricity1,  singlePhaseColor, threePhaseStrokeColor));
            models.add(new ArcProgressStackView.Model("Motor ON", motorOn1,  singlePhaseMotorColor, threePhaseMotorStrokeColor));
           bgWidth = 100f;

            arcProgressStackView.setDrawWidthDimension(bgWidth);
        }

        // The models are set before the animation starts, so animateProgress animates the values
        // built above.
        arcProgressStackView.setModels(models);
        arcProgressStackView.setAnimationDuration(3000);
        arcProgressStackView.animateProgress();
    }
}
