/*
 * Shows one day of voltage and amps readings, each as red, yellow and blue series on its own line
 * chart, for the unit and address held by JavaBean. The date can be picked in a collapsible
 * calendar or stepped by one day, and every change goes through httpUrl. httpUrl syncs the
 * calendar and label, sends a Volley GET and shows a progress dialog. A response is parsed by
 * DataThread into parallel lists indexed by sample position, and those lists are drawn through the
 * handler. The chart tap listeners and x-axis formatters read the same lists, which are cleared
 * and refilled on each load.
 */
package com.syrorel.mconproject.logReport;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.material.appbar.AppBarLayout;
import com.syrorel.mconproject.GettingData;
import com.syrorel.mconproject.JavaBean;
import com.syrorel.mconproject.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class VoltageAmpsLog extends AppCompatActivity {


    TextView voltageTv, ampsTv;
    private LineChart voltageChart, ampsChart;
    private CalendarView calendarView;
    private LinearLayout dateLL;
    private AppBarLayout appBarLayout;
    /**
     * Latest AppBarLayout vertical offset; 0 means the calendar bar is fully expanded and negative
     * values mean it is partly or fully collapsed.
     */
    private int expand;
    private String date, unitId, ipAddress;
    TextView dateTV;
    private ImageView minusImg, plusImg;
    ProgressDialog progressDialog;
    /**
     * Entry lists hold plotted points with x equal to the sample index. The matching *AllData
     * string lists keep the same readings as received text, at the same index, for the value
     * lines.
     */
    ArrayList<Entry> redEntry = new ArrayList<>();
    ArrayList<Entry> blueEntry = new ArrayList<>();
    ArrayList<Entry> yellowEntry = new ArrayList<>();

    ArrayList<String> redAllData = new ArrayList<>();
    ArrayList<String> yellowAllData = new ArrayList<>();
    ArrayList<String> blueAllData = new ArrayList<>();

    ArrayList<String> redAllDataAmps = new ArrayList<>();
    ArrayList<String> yellowAllDataAmps = new ArrayList<>();
    ArrayList<String> blueAllDataAmps = new ArrayList<>();

    ArrayList<Entry> redEntryAmps = new ArrayList<>();
    ArrayList<Entry> blueEntryAmps = new ArrayList<>();
    ArrayList<Entry> yellowEntryAmps = new ArrayList<>();
    /**
     * Time keys in the order the response's key iterator yields them; the last one labels the
     * latest-value line.
     */
    ArrayList<String> timeList = new ArrayList<>();
    ArrayList<String> timeListAmps = new ArrayList<>();
    /**
     * timeListVol and timeListAmps hold the same 12-hour labels, one list per chart's axis
     * formatter and tap listener.
     */
    ArrayList<String> timeListVol = new ArrayList<>();

    /**
     * Created during activity construction, so posted runnables run on the main looper.
     */
    Handler handler = new Handler();
    /**
     * Finds the views, fills the toolbar, then loads today's data before the listeners are
     * attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voltage_amps_log);
        voltageChart = findViewById(R.id.voltageChartID);
        ampsChart = findViewById(R.id.ampsChartID);

        voltageTv = findViewById(R.id.voltageLogTvID);
        ampsTv = findViewById(R.id.ampsLogTvID);
        calendarView = findViewById(R.id.voltageAmpsLogCalenderView);
        appBarLayout = findViewById(R.id.voltageAmpsLogAppbarLayout);
        Toolbar toolbar = findViewById(R.id.voltageAmpsLogToolbar);

        minusImg = toolbar.findViewById(R.id.minusVALIBtnID);
        plusImg = toolbar.findViewById(R.id.plusVALIBtnID);
        dateTV = toolbar.findViewById(R.id.dateVALTVID);
        dateLL = toolbar.findViewById(R.id.dateVALLLID);
        TextView fieldNameTv = toolbar.findViewById(R.id.fieldNameToolbarVALTVID);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        unitId = JavaBean.getUnitID();
        ipAddress = JavaBean.getIpAddress(this);

        setTitle("Voltage & Amps Log");
        fieldNameTv.setText(JavaBean.getFieldName());

        // Keeps only the first space-separated part; httpUrl later splits it on '-' and expects
        // year, month and day in that order.
        date = GettingData.dateTime().split(" ")[0];

        httpUrl();
        calenderView();
        appBarLayoutListener();
        dateTvClick();
        imageViewClick();
    }
    /**
     * on clicking date
     * the calender is shown or hidden
     */
    private void dateTvClick (){
        // Toggles the calendar: collapses the app bar when it is fully expanded (offset 0),
        // otherwise expands it.
        dateLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(expand == 0){
                    appBarLayout.setExpanded(false);
                } else {
                    appBarLayout.setExpanded(true);
                }
            }
        });
    }

    /**
     * minus1 [minus one day from selected date]
     * plus1  [plus one day from selected date]
     */
    private void imageViewClick(){
        minusImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapses an open calendar before loading, so the step buttons never leave it
                // covering the charts.
                if(expand == 0) appBarLayout.setExpanded(false);
                date = GettingData.fromDateMilli(date, -1);
                httpUrl();
            }
        });

        plusImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(expand == 0) appBarLayout.setExpanded(false);
                date = GettingData.fromDateMilli(date,1);
                httpUrl();
            }
        });
    }

    /**
     * on select date from calender view
     * year + "-" + month + "-" + day
     */
    private void calenderView(){
        // CalendarView months are zero-based, so month+1 gives the calendar month before building
        // the year-MM-dd string.
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                appBarLayout.setExpanded(false);
                date = year + "-" +GettingData.numberFormatTwo(month+1) + "-"+ GettingData.numberFormatTwo(dayOfMonth);
                httpUrl();
            }
        });
    }

    /**
     * get the latest value of expand
     */
    private void appBarLayoutListener(){
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Stored so the click handlers can tell whether the calendar is currently open.
                expand = verticalOffset;
            }
        });
    }


    /**
     * Rebuilds a Calendar from the year-month-day string so the calendar widget shows the same day
     * as the label. For example, a month part of "07" becomes 6, because Calendar months start at
     * 0.
     */
    private void httpUrl(){
        String[] dateArr = date.split("-");
        int year = Integer.parseInt(dateArr[0]);
        int month = Integer.parseInt(dateArr[1])-1;
        int day = Integer.parseInt(dateArr[2]);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR,year);
        calendar.set(Calendar.MONTH,month);
        calendar.set(Calendar.DAY_OF_MONTH,day);
        long milli = calendar.getTimeInMillis();
        calendarView.setDate(milli);
        dateTV.setText(GettingData.dateFormat("yyyy-MM-dd", "dd MMM yy", date));
        // No separator is inserted between ipAddress and the line_graph parameter, so the stored
        // address supplies the full prefix.
        String myUrl = ipAddress+"line_graph&serial_no="+unitId+"&date="+date+"&product=MCON";
        makeServiceCall(myUrl);
        // The dialog is shown after the request is queued. Volley delivers the reply on the main
        // thread after this method returns, so progressDialog is already set when the reply
        // arrives.
        createProgressDialog();
    }
    /**
     * Each load creates a new non-cancelable dialog, and the field keeps only the newest. The
     * response, error and parse paths dismiss through this field.
     */
    void createProgressDialog(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading..");
        progressDialog.setMessage("please wait..!!");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    private void makeServiceCall(String url) {
        Log.d("TAG", "makeServiceCall: "+ url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A body of the literal text "null" means the server has no data for the day: both
                // charts are cleared and the value lines hidden instead of parsing.
                if(response != null && TextUtils.equals(response, "null")  ){
                    voltageChart.clear();
                    ampsChart.clear();
                    voltageTv.setVisibility(View.GONE);
                    ampsTv.setVisibility(View.GONE);
                    if(progressDialog !=null) progressDialog.dismiss();
                } else {
                    getLogResponse(response);
                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only the dialog is closed; the charts keep whatever was drawn
                // for the previous date.
                progressDialog.dismiss();
            }
        });
        // Each call gets its own queue, which is stopped once its single request finishes.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(stringRequest);
    }

    private void getLogResponse(String response) {
        DataThread dataThread = new DataThread(response);
        // run() is invoked directly rather than start(), so parsing finishes before this response
        // callback returns.
        dataThread.run();
    }
    /**
     * Parses the response on the main thread, where the charts and their listeners read the shared
     * lists, fills them, then posts all view and chart updates through the handler.
     */
    class DataThread extends Thread{
        private String response;
        DataThread(String response) {
            this.response = response;
        }
        @Override
        public void run() {
            try {
                // Clearing first keeps every list the same length as timeList, which the
                // index-based lookups in the listeners and formatters rely on.
                clearArrayLists();
                JSONObject jsonObject = new JSONObject(response);
                String key;
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()){
                    key = iterator.next();
                    timeList.add(key);
                }
                String redValue = "", yellowValue= "", blueValue="";
                String redValueAmps = "", yellowValueAmps= "", blueValueAmps="";
                for(int i=0;i<timeList.size();i++){
                    // Each time key must map to an object holding "p2p" (voltage) and "amps"
                    // objects, each with "r", "y" and "b" strings; a missing one throws
                    // JSONException.
                    JSONObject voltageObject = jsonObject.getJSONObject(timeList.get(i)).getJSONObject("p2p");
                    JSONObject ampsObject = jsonObject.getJSONObject(timeList.get(i)).getJSONObject("amps");
                    redValue = voltageObject.getString("r");
                    yellowValue = voltageObject.getString("y");
                    blueValue = voltageObject.getString("b");

                    redValueAmps = ampsObject.getString("r");
                    yellowValueAmps = ampsObject.getString("y");
                    blueValueAmps = ampsObject.getString("b");

                    // The x value is the loop index, not the time, so a tapped point's x selects
                    // the same slot in the string and label lists.
                    redEntry.add(new Entry(i, Float.parseFloat(redValue)));
                    yellowEntry.add(new Entry(i, Float.parseFloat(yellowValue)));
                    blueEntry.add(new Entry(i, Float.parseFloat(blueValue)));

                    redAllData.add(redValue);
                    yellowAllData.add(yellowValue);
                    blueAllData.add(blueValue);
                    
                    redEntryAmps.add(new Entry(i, Float.parseFloat(redValueAmps)));
                    yellowEntryAmps.add(new Entry(i, Float.parseFloat(yellowValueAmps)));
                    blueEntryAmps.add(new Entry(i, Float.parseFloat(blueValueAmps)));
                    
                    redAllDataAmps.add(redValueAmps);
                    yellowAllDataAmps.add(yellowValueAmps);
                    blueAllDataAmps.add(blueValueAmps);

                    // Both label lists receive the same formatted time, keeping them aligned with
                    // the entry lists.
                    dateTimeFormat(timeListVol,timeList.get(i));
                    dateTimeFormat(timeListAmps,timeList.get(i));
                }

                // Copies the last sample's values into effectively final locals so the anonymous
                // Runnable can capture them. They stay "" if no keys were read.
                String finalRedValue = redValue;
                String finalYellowValue = yellowValue;
                String finalBlueValue = blueValue;

                String finalRedValueAmps = redValueAmps;
                String finalYellowValueAmps = yellowValueAmps;
                String finalBlueValueAmps = blueValueAmps;
                // Chart and text updates are queued behind the current message, so they run after
                // the dialog is dismissed below.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The value line starts on the latest sample; tapping a point later
                        // replaces it with that point's values.
                        String valueString = "R- " + finalRedValue + "V  Y- " + finalYellowValue + "V  B- " + finalBlueValue + "V  - "
                                + GettingData.twentyFourTo12Hours(timeList.get(timeList.size()-1));
                        voltageTv.setText(valueString);

                        String ampsString = "R- " + finalRedValueAmps + "A  Y- " + finalYellowValueAmps + "A  B- " + finalBlueValueAmps + "A  - "
                                + GettingData.twentyFourTo12Hours(timeList.get(timeList.size()-1));
                        ampsTv.setText(ampsString);

                        voltageTv.setVisibility(View.VISIBLE);
                        ampsTv.setVisibility(View.VISIBLE);

                        setXAxis(voltageChart,timeListVol);
                        setXAxis(ampsChart,timeListAmps);
                        volChartSetup();
                        ampsChartSetup();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                // The lists are already cleared, so the charts and value lines are cleared too.
                voltageChart.clear();
                ampsChart.clear();
                voltageTv.setVisibility(View.GONE);
                ampsTv.setVisibility(View.GONE);
            }
            // Reached after both the success and JSONException paths, closing the dialog before
            // the queued chart update runs.
            if(progressDialog !=null) progressDialog.dismiss();
            interrupt();
        }
    }

    /**
     * Empties every shared list so a new response never mixes with the previous day's samples.
     */
    private void clearArrayLists(){
        timeList.clear();
        redEntry.clear();
        yellowEntry.clear();
        blueEntry.clear();

        redAllData.clear();
        yellowAllData.clear();
        blueAllData.clear();

        redEntryAmps.clear();
        yellowEntryAmps.clear();
        blueEntryAmps.clear();

        redAllDataAmps.clear();
        yellowAllDataAmps.clear();
        blueAllDataAmps.clear();
        
        timeListAmps.clear();
        timeListVol.clear();
    }
    /**
     * Converts a 24-hour "H:mm" key to "K:mm a", e.g. "13:05" becomes "1:05 PM" and "0:30" becomes
     * "0:30 AM", since K counts hours 0-11. If parsing fails, the text from the fourth character
     * on is added instead, so the list still gains one entry per sample.
     */
    void dateTimeFormat(ArrayList<String> arrayList, String dT){
        try {
            Date date = new SimpleDateFormat("H:mm").parse(dT);

            SimpleDateFormat outputFormat = new SimpleDateFormat("K:mm a");
            String str = outputFormat.format(date);
            arrayList.add(str);
        }catch(Exception e){
            e.printStackTrace();
            arrayList.add(dT.substring(3));
        }
    }

    /**
     * sets up xaxis
     * [set granularity]
     * [set value/label to show]
     */
    void setXAxis(LineChart chart, ArrayList<String> timeList){
        // Called once per chart on each load, after the lists are filled, so the new formatter
        // reads the current labels.
        XAxis xAxis = chart.getXAxis();

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f); // minimum axis-step (interval) is 1
        xAxis.setLabelCount(7);
        // Forcing exactly seven evenly spaced labels can place a label at a fractional x; the
        // formatter truncates it to the sample index below.
        xAxis.setLabelCount(7, true);
        xAxis.setValueFormatter(new ReportChartXAxisValueFormatter(timeList));
        // Both listeners are reinstalled on every call, and each call replaces the chart's
        // previous listener.
        volChartClickListener();
        ampsChartClickListener();
    }

    /**
     * chart other property design sets up
     * chart data sets
     *
     */
    void volChartSetup(){
        // Builds fresh data sets from the current entry lists on each load rather than updating
        // the old LineData.
        LineDataSet redDataSet, yellowDataSet, blueDataSet;

        // create a dataset and give it a type
        redDataSet = new LineDataSet(redEntry, "Red");
        redDataSet.setColor(Color.RED);
        redDataSet.setLineWidth(1.5f);
        chartDesign(redDataSet);

        // create a dataset and give it a type
        yellowDataSet = new LineDataSet(yellowEntry, "Yellow");
        yellowDataSet.setColor(Color.parseColor("#ffcc00"));
        yellowDataSet.setLineWidth(1.5f);
        chartDesign(yellowDataSet);

        // create a dataset and give it a type
        blueDataSet = new LineDataSet(blueEntry, "Blue");
        blueDataSet.setColor(Color.BLUE);
        blueDataSet.setLineWidth(1.5f);
        chartDesign(blueDataSet);


        // create a data object with the data sets
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(redDataSet);
        dataSets.add(yellowDataSet);
        dataSets.add(blueDataSet);

        LineData data = new LineData(dataSets);

        // set data
        voltageChart.setData(data);
        Description description = voltageChart.getDescription();
        description.setEnabled(false);
        // Recomputes the data bounds and chart layout for the new entries before the redraw.
        voltageChart.getData().notifyDataChanged();
        voltageChart.notifyDataSetChanged();
        voltageChart.invalidate();
    }

    /**
     * Same construction as volChartSetup, but built from the amps entry lists and drawn on
     * ampsChart.
     */
    void ampsChartSetup(){
        LineDataSet redDataSet, yellowDataSet, blueDataSet;

        // create a dataset and give it a type
        redDataSet = new LineDataSet(redEntryAmps, "Red");
        redDataSet.setColor(Color.RED);
        redDataSet.setLineWidth(1.5f);
        chartDesign(redDataSet);

        // create a dataset and give it a type
        yellowDataSet = new LineDataSet(yellowEntryAmps, "Yellow");
        yellowDataSet.setColor(Color.parseColor("#ffcc00"));
        yellowDataSet.setLineWidth(1.5f);
        chartDesign(yellowDataSet);

        // create a dataset and give it a type
        blueDataSet = new LineDataSet(blueEntryAmps, "Blue");
        blueDataSet.setColor(Color.BLUE);
        blueDataSet.setLineWidth(1.5f);
        chartDesign(blueDataSet);


        // create a data object with the data sets
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(redDataSet);
        dataSets.add(yellowDataSet);
        dataSets.add(blueDataSet);

        LineData data = new LineData(dataSets);

        // set data
        ampsChart.setData(data);
        Description description = ampsChart.getDescription();
        description.setEnabled(false);
        ampsChart.getData().notifyDataChanged();
        ampsChart.notifyDataSetChanged();
        ampsChart.invalidate();
    }

    void volChartClickListener(){
        voltageChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Entry x equals the sample index set during parsing, so the cast gives the slot
                // in redAllData, blueAllData, yellowAllData and timeListVol.
                int position = (int) e.getX();
                String r = redAllData.get(position);
                String b = blueAllData.get(position);
                String valueString = "R- " + r + "V  Y- " + yellowAllData.get(position) + "V  B- " + b + "V  - "
                        + timeListVol.get(position);
                voltageTv.setText(valueString);
            }
            @Override
            public void onNothingSelected() {

            }
        });
    }
    void ampsChartClickListener(){
        ampsChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Uses the tapped point's index to read the amps strings and the amps label list,
                // which are filled in step with the amps entries.
                int position = (int) e.getX();
                String r = redAllDataAmps.get(position);
                String b = blueAllDataAmps.get(position);
                String valueString = "R- " + r + "A  Y- " + yellowAllDataAmps.get(position) + "A  B- " + b + "A  - "
                        + timeListAmps.get(position);
                ampsTv.setText(valueString);
            }
            @Override
            public void onNothingSelected() {

            }
        });
    }

    /**
     * Turns off value text, fill and point circles, so each series is drawn as a bare line.
     */
    void chartDesign(LineDataSet dataSet){
        dataSet.setDrawValues(false);
        dataSet.setDrawFilled(false);
        dataSet.setDrawCircleHole(false);
        dataSet.setDrawCircles(false);
    }
    /**
     * Maps an axis position to a time label by truncating it to an index. For example, 3.6 reads
     * label 3, and any position without a label yields an empty string.
     */
    private class ReportChartXAxisValueFormatter implements IAxisValueFormatter {

        private List labels;

        private ReportChartXAxisValueFormatter(ArrayList<String> arrayList) {
            // Keeps a reference to the activity's list, so labels refilled by later loads are read
            // without a new formatter.
            labels = arrayList;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            int position = (int) value;
            try {
                return String.valueOf(labels.get(position));
            } catch (Exception e) {
                return "";
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
