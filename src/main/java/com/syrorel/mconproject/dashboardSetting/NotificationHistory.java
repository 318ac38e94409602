/*
 * Shows one day's notification history for the logged-in mobile number. The day is kept as a
 * dash-separated year-month-day string in date. The calendar, the minus and plus buttons, and the
 * reload button all lead to showdate, which syncs the calendar and the label and then requests
 * that day. Each non-empty reply is cached in responseData, and dataParsing rebuilds the rows and
 * the device list from it. It is re-run when the unit filter changes, which avoids a new request.
 */
package com.syrorel.mconproject.dashboardSetting;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.appbar.AppBarLayout;
import com.syrorel.mconproject.GettingData;
import com.syrorel.mconproject.JavaBean;
import com.syrorel.mconproject.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHistory extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    ListView list;
    CalendarView calendarView;
    /**
     * date is the single source for the day shown and must stay in year-month-day form with
     * dashes, because showdate splits it on "-".
     */
    String fieldName,ipAddress,date,unitId;
    AppBarLayout appBarLayout;
    TextView dateTV,fieldNameTV;
    /**
     * Last vertical offset reported by the app bar: 0 when it is fully expanded, negative once it
     * is scrolled up.
     */
    private int expand;
    private ImageView minusImg,plusImg;
    private LinearLayout dateLL;
    ImageButton reload,filter;
    /**
     * commandArray, timeArray and titleArray are parallel row lists for the adapter; deviceArray
     * feeds the filter spinner.
     */
    ArrayList<String> commandArray,timeArray,titleArray,deviceArray;
    /**
     * The last non-empty reply, kept so the filter can be reapplied without fetching again.
     */
    String responseData="";
    /**
     * An empty string means no filter, so every message is shown.
     */
    String filteredUnit="";
    private NotificationList notificationList;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_history);

        commandArray=new ArrayList<>();
        timeArray=new ArrayList<>();
        titleArray=new ArrayList<>();
        deviceArray=new ArrayList<>();
        unitId=JavaBean.getUnitID();
        fieldName=JavaBean.getFieldName();
        ipAddress=JavaBean.getIpAddress(this);
        list=findViewById(R.id.Notification_view);
        // Keeps the list scrolled to its last row whenever rows are added.
        list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        calendarView=findViewById(R.id.notificationCalenderView);
        appBarLayout=findViewById(R.id.notificationAppbarLayout);
        Toolbar toolbar=findViewById(R.id.notificationToolbar);
        minusImg=toolbar.findViewById(R.id.minusNotificationBtnID);
        plusImg=toolbar.findViewById(R.id.plusNotificationBtnID);
        dateTV=toolbar.findViewById(R.id.dateNotificationTVID);
        fieldNameTV=toolbar.findViewById(R.id.fieldNameToolbarNotificationTVID);
        dateLL=toolbar.findViewById(R.id.dateNotificationLLID);
        reload=findViewById(R.id.reloadNotificationBtn);
        filter=findViewById(R.id.filterNotificationBtn);

        fieldNameTV.setText("Notifications");
        // The text before the first space of GettingData.getDate() becomes the starting day.
        date=GettingData.getDate().split(" ")[0];

        // The first load happens here, before the listeners are attached.
        showdate();
        setSupportActionBar(toolbar);
        appBarLayoutListener();
        calenderView();
        dateTvClick();
        imageViewClick();
        reloadClick();
        filterClick();

    }
    private void filterClick(){

        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilter();
            }
        });
    }
    /**
     * The spinner lists the devices from the last parse, and choosing one sets filteredUnit at
     * once through onItemSelected. The value the filter had before the dialog opened is kept in
     * shownUnit so that a cancel can put it back.
     */
    private void showFilter(){

        AlertDialog.Builder alertDialog1=new AlertDialog.Builder(NotificationHistory.this);
        LayoutInflater layoutInflater1=getLayoutInflater();
        final View view1=layoutInflater1.inflate(R.layout.filter_dialog,null);
        Button okFilter=view1.findViewById(R.id.applyFilterBtn);
        Button cancelFilter=view1.findViewById(R.id.cancelFilterBtn);
        Spinner unitSpinner=view1.findViewById(R.id.selectUnitSPID);


        adapterSpinner(unitSpinner,deviceArray);

        unitSpinner.setOnItemSelectedListener(this);
        final String shownUnit=filteredUnit;

        alertDialog1.setView(view1);
        final AlertDialog alertDialog=alertDialog1.create();
        alertDialog.setCanceledOnTouchOutside(true);
        // Touching outside or Back keeps the filter shown before, not the spinner's first entry.
        alertDialog.setOnCancelListener(dialog -> filteredUnit=shownUnit);
        // Cancel removes the filter and re-parses the cached reply, so every message is shown
        // again.
        cancelFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                filteredUnit="";
                dataParsing();

            }
        });

        // Applies whatever unit the spinner last reported by re-parsing the cached reply.
        okFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
                dataParsing();

            }
        });
        alertDialog.show();


    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

        // The activity itself is the listener, so the view id confirms the event came from the
        // unit spinner.
        if(adapterView.getId()==R.id.selectUnitSPID){
            filteredUnit=deviceArray.get(i);
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    private void adapterSpinner(Spinner spinner, ArrayList<String> arrayList){
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, arrayList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    private void reloadClick(){
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showdate();
            }
        });
    }
    private void dateTvClick(){
        dateLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Acts as a toggle: while the bar is fully open (offset 0) it collapses, and at
                // any other offset it expands.
                appBarLayout.setExpanded(expand != 0);

            }
        });
    }
    private void imageViewClick(){
        minusImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapses the open calendar before moving to another day.
                if(expand==0)
                    appBarLayout.setExpanded(false);

                // The value from GettingData.fromDateMilli becomes the shown day and is reloaded;
                // the plus button passes 1 instead of -1.
                date = GettingData.fromDateMilli(date,-1);
                showdate();
            }
        });

        plusImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(expand==0)
                    appBarLayout.setExpanded(false);

                date = GettingData.fromDateMilli(date,1);
                showdate();
            }
        });
    }
    /**
     * Splits date on "-" and moves the calendar to that day. Calendar months start at 0, so a
     * month part of "03" is set as 2, while the time of day stays at the current time. It then
     * formats the label and requests that day's history.
     */
    private void showdate(){

        String[] split = date.split("-");
        int yearInt=Integer.parseInt(split[0]);
        int monthInt=Integer.parseInt(split[1])-1;
        int dayInt=Integer.parseInt(split[2]);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, yearInt);
        calendar.set(Calendar.MONTH, monthInt);
        calendar.set(Calendar.DATE, dayInt);
        long milliTime = calendar.getTimeInMillis();
        calendarView.setDate(milliTime);

        dateTV.setText(GettingData.dateFormat("yyyy-MM-dd","dd MMM yy",date));
        // The request carries the login number, the device type MCON and the day as dt.
        String dataString=ipAddress+"notify_his&mobile="+JavaBean.getLoginNumber()+"&device_type=MCON"+"&dt="+date;
        httpUrl(dataString);
    }

    private void httpUrl(String dataString) {

        StringRequest postRequest = new StringRequest(Request.Method.GET,dataString,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // A late reply for a day no longer shown is dropped.
                        if (!dataString.endsWith("&dt="+date)) return;
                        // Only the exact text "[]" counts as no data; any other reply is cached
                        // and parsed.
                        if (!(response.equals("[]"))) {

                            //data is there
                            list.setVisibility(View.VISIBLE);
                            // Cached before parsing so the filter dialog can re-parse it later.
                            responseData=response;
                            dataParsing();
                        } else {

                            //data is not there
                            Toast.makeText(NotificationHistory.this, "No data", Toast.LENGTH_SHORT).show();
                            list.setVisibility(View.GONE);
                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String string = error.toString();
                        Toast.makeText(NotificationHistory.this, "Error:" + string, Toast.LENGTH_SHORT).show();
                    }
                }) ;
        // Each request gets its own queue, which is stopped once that request finishes.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(postRequest);
    }
    /**
     * Expects a JSON object with a "device_list" array of strings and a "msg_list" array. Each
     * "msg" field in msg_list is itself a JSON string holding body, timestamp and title. Any
     * JSONException is logged, and the rows shown before are kept.
     */
    private void dataParsing(){
        try {
            if(!(responseData.equals(""))) {
                // Fresh lists are built on each parse so rows from another day or filter do not
                // remain, and the adapter receives the new references.
                deviceArray=new ArrayList<>();
                JSONObject jsonObject = new JSONObject(responseData);
                JSONArray msgJsonArray =jsonObject.getJSONArray("msg_list");
                JSONArray devicesJArray= jsonObject.getJSONArray("device_list");

                for(int i=0;i<devicesJArray.length();i++){

                    deviceArray.add(devicesJArray.getString(i));
                }
                commandArray=new ArrayList<>();
                timeArray=new ArrayList<>();
                titleArray=new ArrayList<>();

                for (int j = 0; j < msgJsonArray.length(); j++) {

                    String msg = msgJsonArray.getJSONObject(j).getString("msg");
                    JSONObject jObject = new JSONObject(msg);
                    String body = jObject.getString("body");
                    String timestamp = jObject.getString("timestamp");
                    String title = jObject.getString("title");

                    // With a filter set, only messages whose title equals the chosen device
                    // exactly are kept.
                    if(!(filteredUnit.equals(""))) {

                       if(title.equals(filteredUnit)){

                        commandArray.add(body);
                        // The time column takes the part after the first space of the timestamp,
                        // so a day, a space and "10:15:00" shows as "10:15:00".
                        timeArray.add(timestamp.split(" ")[1]);
                        titleArray.add(title);
                        }

                    }else {

                        commandArray.add(body);
                        timeArray.add(timestamp.split(" ")[1]);
                        titleArray.add(title);

                    }

                }
                adapter();
            }else{
                Toast.makeText(NotificationHistory.this,"No data",Toast.LENGTH_SHORT).show();
                list.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void adapter() {
        // The adapter is created once; later parses pass their new lists through reload.
        if (notificationList == null) {
            notificationList = new NotificationList(NotificationHistory.this, commandArray, timeArray,titleArray );
            list.setAdapter(notificationList);
        } else {
            notificationList.reload(commandArray, timeArray,titleArray);
        }
    }
    private void calenderView(){
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {

                appBarLayout.setExpanded(false);
                // CalendarView reports months from 0, so 1 is added before the date is rebuilt in
                // the dash-separated form that showdate parses.
                month=month+1;
                date=year+"-"+ GettingData.numberFormatTwo(month)+"-"+GettingData.numberFormatTwo(dayOfMonth);
                showdate();

            }
        });
    }
    private void appBarLayoutListener(){

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // Stored for the date label and the minus and plus buttons, which check it to
                // decide whether to collapse the bar.
                expand=verticalOffset;
            }
        });
    }



}
