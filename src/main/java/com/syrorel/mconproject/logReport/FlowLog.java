/*
 * Screen that charts daily flow readings for the current unit as a bar chart. On start it requests
 * the last seven days from a server URL and preselects the same range in a date-range calendar;
 * picking a new range clears the chart and requests again. Each request shows a progress dialog
 * that both the success and error callbacks dismiss. A successful JSON reply becomes one bar per
 * log entry, labelled by day and month, with the last entry's total flow in the chart description.
 * Tapping the toolbar date label expands or collapses the app bar, using the offset saved by the
 * offset listener.
 */
package com.syrorel.mconproject.logReport;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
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
import com.archit.calendardaterangepicker.customviews.DateRangeCalendarView;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.google.android.material.appbar.AppBarLayout;
import com.syrorel.mconproject.GettingData;
import com.syrorel.mconproject.JavaBean;
import com.syrorel.mconproject.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowLog extends AppCompatActivity {

    BarChart flowChart;
    private ProgressDialog progressDialog;
    private DateRangeCalendarView dateRangeCalendarView;
    private TextView dateTV;
    private LinearLayout dateLL;
    private AppBarLayout appBarLayout;
    /**
     * Last vertical offset reported by the app bar; 0 means fully expanded, and the value goes
     * negative as the bar collapses.
     */
    private int expand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_log);

        flowChart = findViewById(R.id.flowReportChartID);
        dateRangeCalendarView = findViewById(R.id.calendarDateRangeID);

        appBarLayout = findViewById(R.id.flowLogAppbarLayout);

        Toolbar toolbar = findViewById(R.id.flowLogToolbar);
        dateTV = toolbar.findViewById(R.id.dateFlowLTVID);
        TextView fieldName = toolbar.findViewById(R.id.fieldNameToolbarFLTVID);
        dateLL = toolbar.findViewById(R.id.dateFlowLLLID);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);

        fieldName.setText("Flow log");

        chartSetUp();
        appBarLayoutListener();
        dateTvClick();
        // The first load covers today and the six days before it, so day 10 of a month gives the
        // range day 4 to day 10, seven days inclusive.
        flowLogUrl(fromDate(), formatDate(Calendar.getInstance()));

        calendarListener();
        calendarSetUp();
    }

    private void dateTvClick(){
        dateLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A zero offset means the bar is open, so a tap collapses it; any other offset,
                // even a partly collapsed one, expands it.
                if (expand==0){

                    appBarLayout.setExpanded(false);
                }else{

                    appBarLayout.setExpanded(true);
                }
            }
        });
    }

    private void appBarLayoutListener(){

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                expand = i;
            }
        });

    }

    private void calendarListener(){
        dateRangeCalendarView.setCalendarListener(new DateRangeCalendarView.CalendarListener() {
            @Override
            public void onFirstDateSelected(Calendar startDate) {

            }

            @Override
            public void onDateRangeSelected(Calendar startDate, Calendar endDate) {
                String startD = formatDate(startDate);
                String endD = formatDate(endDate);
                // Old bars and the description are cleared and the chart is reset before the new
                // request, so stale data does not show under the loading dialog.
                flowChart.clear();
                chartSetUp();
                appBarLayout.setExpanded(false);
                flowLogUrl(startD,endD);

                String st = GettingData.dateFormat("yyyy-MM-dd","dd/MM/yy",startD);
                String end = GettingData.dateFormat("yyyy-MM-dd","dd/MM/yy",endD);
                String date = st+"  --  "+end;
                dateTV.setText(date);

            }
        });
    }

    private void calendarSetUp(){
        Calendar minDate = Calendar.getInstance();
        // Visible months run from three months back to one month ahead: minDate is now minus 3
        // months, and adding 4 to a copy gives now plus 1.
        minDate.add(Calendar.MONTH,-3);
        Calendar maxDate = (Calendar)minDate.clone();
        maxDate.add(Calendar.MONTH,4);

        dateRangeCalendarView.setVisibleMonthRange(minDate, maxDate);
        Calendar currentMonth = Calendar.getInstance();
        dateRangeCalendarView.setCurrentMonth(currentMonth);
        Calendar date = Calendar.getInstance();
        // Preselects the same seven-day range the first request used, so the calendar and the
        // label match the chart.
        dateRangeCalendarView.setSelectedDateRange(fromDateMilli(fromDate()),fromDateMilli(formatDate(date)));

        String st = GettingData.dateFormat("yyyy-MM-dd","dd/MM/yy",fromDate());
        String end = GettingData.dateFormat("yyyy-MM-dd","dd/MM/yy",formatDate(date));
        String date1 = st+"  --  "+end;
        dateTV.setText(date1);

    }

    private Calendar fromDateMilli(String fromDate) {
        // Expects yyyy-MM-dd; fewer than three parts or a non-numeric part throws, and the time of
        // day stays at the current time.
        String[] fd = fromDate.split("-");
        int year = Integer.parseInt(fd[0]);
        int month = Integer.parseInt(fd[1]);
        int day = Integer.parseInt(fd[2]);

        Calendar fromCal = Calendar.getInstance();
        fromCal.set(Calendar.YEAR, year);
        // Calendar months are zero-based, so month 5 from the string becomes index 4.
        fromCal.set(Calendar.MONTH, month - 1);
        fromCal.set(Calendar.DAY_OF_MONTH, day);
        fromCal.add(Calendar.DAY_OF_YEAR, 0);
        return fromCal;
    }

    private void chartSetUp(){
        flowChart.setDrawBarShadow(false);
        // Bars grow in over 2000 ms each time the chart is set up.
        flowChart.animateY(2000);
        flowChart.setPinchZoom(false);
        flowChart.setDoubleTapToZoomEnabled(false);

        // Only the left y-axis is drawn.
        flowChart.getAxisRight().setEnabled(false);
        flowChart.setClickable(false);

    }

    private void flowLogUrl(String st, String end){

        // The query is built by plain concatenation, with the serial number from JavaBean and both
        // dates as yyyy-MM-dd.
        String url  = JavaBean.getIpAddress(this)+"logs&method=flow_log&serial_no="
                +JavaBean.getUnitID()+"&from="+st+"&to="+end;
        print("url : "+url);
        // The dialog opens before the request and is closed by whichever Volley listener runs.
        createProgressDialog();
        makeServiceCall(url);
    }

    private String formatDate(Calendar date){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return format.format(date.getTime());
    }

    private String fromDate(){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // The code goes six days back, not seven, because today is also part of the range.
        cal.add(Calendar.DAY_OF_YEAR, -6);
        return format.format(cal.getTime());
    }



    private void makeServiceCall(String Url){

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                Url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if(progressDialog != null)
                    progressDialog.dismiss();

                getResponse(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error only the dialog closes; the chart stays as it was cleared, and no
                // message is shown.
                if(progressDialog !=null)
                    progressDialog.dismiss();

            }
        });

        // Adding request to request queue
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // A new queue is made for each call and stopped once its request finishes, so queues do
        // not pile up across range changes.
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(stringRequest);

    }

    /**
     * Parses a JSON object whose log array holds one object per day. A missing log key or field
     * throws JSONException, which is printed and leaves the chart without bars.
     */
    private void getResponse( String response){

        ArrayList<BarEntry> yValues = new ArrayList<>();
        final ArrayList<String> xValues = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray logArr = jsonObject.optJSONArray("log");
            String log = jsonObject.getString("log");
            // The array's text form is compared with [] to skip an empty log, so logArr is only
            // indexed when it has entries.
            if(!log.equals("[]")){
                // The description shows end_total_flow of the last entry as the overall total.
                String endTotal = logArr.getJSONObject(logArr.length()-1).getString("end_total_flow");

                Description description = new  Description();
                description.setText("Total Flow : "+endTotal+" litres");
                description.setTextSize(18f);
                flowChart.setDescription(description);
                flowChart.removeAllViews();

                for (int i=0;i<logArr.length();i++){
                    // Both totals must be present, otherwise the entry is rejected
                    logArr.getJSONObject(i).getString("start_total_flow");
                    logArr.getJSONObject(i).getString("end_total_flow");
                    String endCurrentFlow =  logArr.getJSONObject(i).getString("end_current_flow");
                    String date = logArr.getJSONObject(i).getString("dt");
                    // dt is split on dashes and shown as day/month, so yyyy-MM-dd becomes dd/MM.
                    String[] time = date.split("-");

                    date = time[2]+"/"+time[1];
                    // end_current_flow must be a whole number; a value like 12.5 throws
                    // NumberFormatException, which the JSONException catch does not handle.
                    // Negative readings are drawn as 0.
                    int flow = Integer.parseInt(endCurrentFlow);
                    if(flow<0){
                        flow = 0;
                    }
                    // The bar's x is the entry index, which the axis formatter maps back to the
                    // date label in xValues.
                    yValues.add(new BarEntry(i,flow));
                    xValues.add(date);
                }
                setYChartValue(yValues,xValues);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void createProgressDialog(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading..");
        progressDialog.setMessage("please wait..!!");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    void setYChartValue(ArrayList<BarEntry> yValues,final ArrayList<String> xValues){

        BarDataSet barDataSet = new BarDataSet(yValues,"flow");
        BarData barData = new BarData(barDataSet);

        final XAxis xAxis = flowChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Granularity 1 keeps axis labels on whole indices, one per bar.
        xAxis.setGranularity(1f);

        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                try {
                    // The float is truncated to an index, so 2.0 gives xValues.get(2); indices
                    // outside the list fall through to an empty label.
                    return xValues.get((int) value);
                }catch (IndexOutOfBoundsException e){

                }

                return "";
            }
        });

        flowChart.setData(barData);
        flowChart.invalidate();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes debug output to Logcat under the flowlog tag.
     */
    void print(String s){

        Log.d("flowlog",s);
    }
}
