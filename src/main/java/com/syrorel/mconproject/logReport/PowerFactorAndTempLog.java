/*
 * Shows one day of power-factor and temperature readings for the unit chosen in JavaBean, as two
 * line charts with a text readout of the latest or tapped value each. Every date change (start-up,
 * the minus and plus buttons, or a CalendarView pick) goes through httpUrl, which syncs the
 * calendar and toolbar label, fetches the day with Volley and shows a blocking progress dialog.
 * The JSON reply is parsed by DataThread into seven shared lists: raw time keys, formatted labels,
 * raw value strings and chart entries. Chart axis formatters and tap listeners later read these
 * same lists by x index.
 */
package com.syrorel.mconproject.logReport;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class PowerFactorAndTempLog extends AppCompatActivity {
    private LineChart pfChart, tempChart;
    private TextView powerFactorTv, tempTv, temperatureLog, fieldNameTV,dateTV;
    private LinearLayout dateLL;
    private ImageView minusImg,plusImg;
    private CalendarView calendarView;
    private AppBarLayout appBarLayout;
    /**
     * Last vertical offset reported by the app bar; 0 means fully expanded, so the click handlers
     * use it to decide whether to collapse or expand.
     */
    private int expand;

    /**
     * Raw time keys in the order the reply's JSONObject yields them; an entry's x value is its
     * index here.
     */
    ArrayList<String> timeList = new ArrayList();
    /**
     * 12-hour labels built from timeList by dateTimeFormat, one per entry, read by the
     * power-factor axis and tap listener.
     */
    ArrayList<String> pfTimeList = new ArrayList<>();
    ArrayList<String> tempTimeList = new ArrayList<>();
    /**
     * Unparsed value strings kept so a tapped point shows the server's own text rather than the
     * float.
     */
    ArrayList<String> powerFactorList = new ArrayList<>();
    ArrayList<String> temperatureList = new ArrayList<>();
    /**
     * Chart points with x set to the loop index, so Entry.getX() maps back to the same index in
     * every list above.
     */
    ArrayList<Entry> powerFactorEntryList = new ArrayList<>();
    ArrayList<Entry> temperatureEntryList = new ArrayList<>();
    /**
     * Current day as year-month-day text separated by dashes; httpUrl splits it on "-" and passes
     * it to dateFormat with the "yyyy-MM-dd" pattern.
     */
    private String ipAddress, unitId, date;

    private ProgressDialog progressDialog;
    /**
     * Built during activity creation, so posted work runs on the main looper.
     */
    private Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_factor_and_temp_log);
        pfChart = findViewById(R.id.pfChartID);
        tempChart = findViewById(R.id.tempChartID);
        powerFactorTv = findViewById(R.id.powerFactorValueTvId);
        tempTv = findViewById(R.id.tempValueTvID);
        temperatureLog = findViewById(R.id.TemperatureLogID);
        calendarView = findViewById(R.id.powerTempLogCalenderView);
        appBarLayout = findViewById(R.id.powerTempLogAppbarLayout);

        /*Included toolbar id*/
        Toolbar toolbar = findViewById(R.id.powerTempLogToolbar);
        minusImg = toolbar.findViewById(R.id.minusPFTLIBtnID);
        plusImg = toolbar.findViewById(R.id.plusPFTLIBtnID);
        dateTV = toolbar.findViewById(R.id.datePFTLTVID);
        fieldNameTV = toolbar.findViewById(R.id.fieldNameToolbarPFTVID);
        dateLL = toolbar.findViewById(R.id.datePFTLLLID);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        unitId = JavaBean.getUnitID();
        ipAddress = JavaBean.getIpAddress(this);
        fieldNameTV.setText(JavaBean.getFieldName());
        // Keeps only the part of GettingData.dateTime() before the first space as the starting
        // day.
        date = GettingData.dateTime().split(" ")[0];
        // Loads data before the listeners are attached; the views it touches are all found above,
        // so only the lookups must come first.
        httpUrl();
        hideTempLog();
        appBarLayoutListener();
        calenderView();
        dateTvClick();
        imageViewClick();
    }


    /*Hiding dateTV layout to CalendarView*/
    private void dateTvClick() {
        dateLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An offset of 0 means the app bar is open and showing the calendar, so a tap
                // collapses it; any other offset reopens it.
                if (expand == 0) {
                    appBarLayout.setExpanded(false);
                } else {
                    appBarLayout.setExpanded(true);
                }
            }
        });
    }

    private void imageViewClick() {
        minusImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapses the calendar if it is open, then steps the date by -1 through
                // GettingData.fromDateMilli and reloads.
                if (expand == 0) {
                    appBarLayout.setExpanded(false);
                }
                date = GettingData.fromDateMilli(date, -1);
                httpUrl();
            }
        });
        plusImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expand == 0) {
                    appBarLayout.setExpanded(false);
                }
                date = GettingData.fromDateMilli(date, 1);
                httpUrl();
            }
        });
    }

    /*Click option DatePicker*/
    private void calenderView() {
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView view, int year, int month, int dayOfMonth) {
                appBarLayout.setExpanded(false);
                // CalendarView months count from 0, so month is incremented before formatting into
                // the same dash-separated form httpUrl parses.
                date = year + "-" + GettingData.numberFormatTwo(month + 1) + "-" + GettingData.numberFormatTwo(dayOfMonth);
                httpUrl();
            }
        });
    }

    private void appBarLayoutListener() {
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Stored rather than queried later because AppBarLayout only reports its offset
                // through this callback.
                expand = verticalOffset;
            }
        });
    }

    private void hideTempLog() {
        // Only hides; nothing in this activity shows these views again, although the reply handler
        // may make tempTv visible when the flag is set.
        if (!JavaBean.isTemperatureEnable()) {
            tempChart.setVisibility(View.GONE);
            tempTv.setVisibility(View.GONE);
            temperatureLog.setVisibility(View.GONE);
        }
    }

    private void httpUrl() {
        String splitDate[] = date.split("-");
        int DYear = Integer.parseInt(splitDate[0]);
        // Calendar.MONTH is 0-based, the reverse of the +1 in calenderView.
        int DMonth = Integer.parseInt(splitDate[1]) - 1;
        int DDay = Integer.parseInt(splitDate[2]);
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.YEAR, DYear);
        mCalendar.set(Calendar.MONTH, DMonth);
        mCalendar.set(Calendar.DATE, DDay);
        long milliTime = mCalendar.getTimeInMillis();
        // Moves the CalendarView highlight to the loaded day so the calendar, toolbar label and
        // data stay on the same date whichever control changed it.
        calendarView.setDate(milliTime);
        dateTV.setText(GettingData.dateFormat("yyyy-MM-dd","dd MMM yy",date));
        // The prefix from JavaBean.getIpAddress is joined directly with "line_graph&serial_no=",
        // so the stored address must already end in a form this suffix can follow.
        String url = ipAddress + "line_graph&serial_no=" + unitId + "&date=" + date + "&product=MCON";
        makeServiceCall(url);
        // Opened after the request is queued; Volley delivers responses by posting to the main
        // thread, so the callback cannot run before this dialog exists.
        createProgressDialog();

    }

    /**
     * Builds a new non-cancelable dialog on each call and keeps only the latest one in
     * progressDialog; the response and error paths dismiss that field.
     */
    void createProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading..");
        progressDialog.setMessage("please wait..!!");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void makeServiceCall(String reqUrl) {
        Log.d("responseexample", reqUrl);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                reqUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The server signals an empty day with the literal text "null", which is not a
                // JSON object; charts and readouts are cleared instead of parsed.
                if (response.equals("null")) {
                    pfChart.clear();
                    tempChart.clear();
                    powerFactorTv.setVisibility(View.GONE);
                    tempTv.setVisibility(View.GONE);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } else {
                    getLogResponse(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        });

        // Each request gets its own queue, and the finished-listener stops that queue once its
        // single request ends, success or error.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(stringRequest);
    }

    /**
     * Parsing runs on the main thread, where the charts and their listeners read the same lists.
     * Results reach the views only through handler.
     */
    private void getLogResponse(final String response) {
        DataThread dataThread = new DataThread(response);
        dataThread.run();
    }

    /* Bottom X axis labelled with the time list*/
    private void setXAxis(LineChart chart, ArrayList<String> timeList) {
        // Every call replaces both chart tap listeners; they are reinstalled because setXAxis runs
        // after the lists have been refilled.
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(7);
        // Forces exactly seven evenly spaced labels, so positions can fall between points; with x
        // from 0 to 9 they sit at 0, 1.5, 3, 4.5, 6, 7.5, 9 and the formatter truncates them to
        // indices 0, 1, 3, 4, 6, 7, 9.
        xAxis.setLabelCount(7, true);
        xAxis.setValueFormatter(new ReportChartXAxisValueFormatter( timeList));
        pfChartClickListener();
        tempChartClickListener();
    }

    private void powerFactorChartSetup() {
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        // Wraps the shared entry list filled by DataThread; a fresh data set is made on every
        // load, so no styling carries over.
        LineDataSet pfLineDataSet = new LineDataSet(powerFactorEntryList, "Power Factor");
        pfLineDataSet.setColor(Color.RED);
        pfLineDataSet.setLineWidth(1.5f);
        chartDesign(pfLineDataSet);
        dataSets.add(pfLineDataSet);
        LineData pfLineData = new LineData(dataSets);
        pfChart.setData(pfLineData);
        pfChart.getDescription().setEnabled(false);
        // Both the data object and the chart are notified before invalidate so axis ranges are
        // recomputed from the new entries.
        pfChart.getData().notifyDataChanged();
        pfChart.notifyDataSetChanged();
        pfChart.invalidate();
    }

    private void tempChartSetup() {
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        LineDataSet tempLineDataSet = new LineDataSet(temperatureEntryList, "Temperature");
        tempLineDataSet.setColor(Color.RED);
        tempLineDataSet.setLineWidth(1.5f);
        chartDesign(tempLineDataSet);
        dataSets.add(tempLineDataSet);
        LineData tempLineData = new LineData(dataSets);
        tempChart.setData(tempLineData);
        tempChart.getDescription().setEnabled(false);
        tempChart.getData().notifyDataChanged();
        tempChart.notifyDataSetChanged();
        tempChart.invalidate();
    }

    void pfChartClickListener() {
        pfChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // The x value is the point's list index, so it selects the matching raw value and
                // formatted time.
                int x = (int) e.getX();
                String string = powerFactorList.get(x) + " pf - " + pfTimeList.get(x);
                powerFactorTv.setText(string);
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    void tempChartClickListener() {
        tempChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                int x = (int) e.getX();
                // Shows the tapped value with a degree-Celsius sign, in the same layout the reply
                // handler uses for the latest reading.
                String string = temperatureList.get(x) + "\u00B0C -  " + tempTimeList.get(x);
                tempTv.setText(string);
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }


    void chartDesign(LineDataSet lineDataSet) {
        // Draws a bare line: no value labels, fill or point circles.
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawFilled(false);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setDrawCircles(false);
    }

    /*Conversion int to date Time*/
    private class ReportChartXAxisValueFormatter implements IAxisValueFormatter {

        /**
         * Holds the list passed in, not a copy, so labels follow later clears and refills of
         * pfTimeList or tempTimeList.
         */
        private List labels;

        private ReportChartXAxisValueFormatter( ArrayList<String> timeList) {
            this.labels = timeList;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // Axis positions are floats; casting truncates, so 4.5 reads label 4.
            int index = (int) value;
            String label = "";
            try {
                label = String.valueOf(labels.get(index));
            } catch (Exception e) {
                label = "";
            }
            return label;
        }
    }

    /**
     * Converts a 24-hour key to 12-hour form and appends it to the given list, e.g. "13:05" gives
     * "1:05 PM" and, because K runs 0 to 11, "12:30" gives "0:30 PM".
     */
    void dateTimeFormat(ArrayList<String> arrayList, String time) {
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("H:mm");
            DateFormat outputFormat = new SimpleDateFormat("K:mm a");
            Date date = inputFormat.parse(time);
            String outputText = outputFormat.format(date);
            arrayList.add(outputText);
        } catch (Exception e) {
            e.printStackTrace();
            // If parsing fails, the text from the fourth character on is kept so the list still
            // gets one label per point and indices stay aligned.
            arrayList.add(time.substring(3));
        }
    }

    class DataThread extends Thread {
        private String response;

        DataThread(String response) {
            this.response = response;
        }

        public void run() {
            try {
                // All seven lists are emptied before parsing so a reply that fails part way leaves
                // no mix of old and new days.
                timeList.clear();
                powerFactorEntryList.clear();
                temperatureEntryList.clear();
                powerFactorList.clear();
                temperatureList.clear();
                pfTimeList.clear();
                tempTimeList.clear();

                JSONObject mainObject = new JSONObject(response);
                Iterator<String> iter = mainObject.keys();
                // Each top-level key is one reading time whose value is an object holding "pf" and
                // "temp" strings.
                while (iter.hasNext()) {
                    String key = iter.next();
                    timeList.add(key);
                }

                String temp = "", pf = "";
                for (int i = 0; i < timeList.size(); i++) {
                    pf = mainObject.getJSONObject(timeList.get(i)).getString("pf");
                    temp = mainObject.getJSONObject(timeList.get(i)).getString("temp");
                    // The loop index becomes the x value, keeping entries, raw strings and labels
                    // at matching positions.
                    powerFactorEntryList.add(new Entry(i, Float.parseFloat(pf)));
                    temperatureEntryList.add(new Entry(i, Float.parseFloat(temp)));
                    powerFactorList.add(pf);
                    temperatureList.add(temp);
                    dateTimeFormat(pfTimeList,timeList.get(i));
                    dateTimeFormat(tempTimeList,timeList.get(i));
                }
                // After the loop, temp and pf hold the last key's values, which become the default
                // readout text.
                String finalTempValue = temp, finalPowerFactorValue = pf;
                // Chart and readout updates are posted rather than run here, so they happen after
                // this method returns and after the progress dialog below is dismissed.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Labels the readout with the last raw key converted by
                        // GettingData.twentyFourTo12Hours, not with the dateTimeFormat label.
                        String pfText = finalPowerFactorValue + " pf - " + GettingData.twentyFourTo12Hours(timeList.get(timeList.size() - 1));
                        powerFactorTv.setText(pfText);
                        String tempText = finalTempValue + "\u00B0C - " + GettingData.twentyFourTo12Hours(timeList.get(timeList.size() - 1));
                        tempTv.setText(tempText);
                        powerFactorTv.setVisibility(View.VISIBLE);
                        if (JavaBean.isTemperatureEnable()) {
                            tempTv.setVisibility(View.VISIBLE);
                        }

                        // Axes and tap listeners are set before the data sets are attached, so the
                        // first draw already uses the new labels.
                        setXAxis(pfChart, pfTimeList);
                        setXAxis(tempChart, tempTimeList);
                        powerFactorChartSetup();
                        tempChartSetup();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                // The lists are already cleared, so the charts and readouts are cleared too.
                pfChart.clear();
                tempChart.clear();
                powerFactorTv.setVisibility(View.GONE);
                tempTv.setVisibility(View.GONE);
            }
            // Reached on both the success and JSONException paths, so the dialog closes either
            // way.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            interrupt();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow, enabled in onCreate, closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
