/*
 * Shows a water-level log for one device, reading its current level, unit, tank mode and signal
 * values from the launching intent and a shared live packet. It fetches readings for the last
 * hour, for today or for a chosen date range, and draws each as a chart page in one of three web
 * views. The tab listener stores the selected tab index through JavaBean, and showSelectedTab
 * switches views from it; the today and custom tabs fetch only on their first selection. Each
 * request records its tab in urlflag, which getResponse, nodatashowfunc and createchart read to
 * decide which tab's marker and web view to update. A progress dialog is closed when the chart
 * page finishes loading, or after five seconds by a timer.
 */
package com.syrorel.mconproject;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.tabs.TabLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Lconlog extends AppCompatActivity {
    /**
     * Chart view for the last-hour tab (tab 0, urlflag "1"); the daily and custom views below pair
     * with tabs 1 and 2 and flags "2" and "3".
     */
    private WebView hourLogWebView;
    private WebView DailyLogWebView;
    private WebView customWebView;
    private WebView monthlyWebView;
    ProgressDialog progressDialog;
    ImageView windimage;
    String getIpAddress;
    TextView lastsync,rfRangeNLID;
    String lstsyn;
    String unit,mode;
    /**
     * "enable" makes the last-sync text use 24-hour time; onCreate replaces this default with the
     * stored preference.
     */
    String dateFormat="disable";

    TabLayout tablayout;

    String deviceid;
    /**
     * Numeric levels from the latest response, cleared for each response and used only to find the
     * largest reading for the y axis.
     */
    ArrayList<Float> waterleveldetails = new ArrayList<>();
    String themeselc;
    String res = "nodata";
    SharedPreferences sharedPreferences;
    SharedPreferences tokenSP;
    String getUnitID;
    /**
     * Tab that the current request or response belongs to: "1" hourly, "2" today, "3" custom. Each
     * *LogUrl method sets it before calling logapicall, and the request callbacks restore it.
     */
    String urlflag = "1";
    TextView NoDataTVID,waterlevel,waterlvl;
    /**
     * Format handed to moment.js for the minimum and maximum labels in the chart page; getResponse
     * switches it to include the date for the custom tab.
     */
    String dateformatt = "HH:mm";
    /**
     * Format handed to the chart tooltip's formatDate; it changes together with dateformatt.
     */
    String dateformatttooltip = "HH:mm";
    /**
     * Unit suffix shown in the chart title, tooltip and min/max labels; setData replaces it with
     * the text mapped from the intent's unit code.
     */
    String wliunit = "ft";
    /**
     * "0" until the today tab has started its first fetch; showSelectedTab then sets "1" so later
     * visits only switch views.
     */
    String dailyloading = "0";
    /**
     * Same first-fetch guard as dailyloading, for the custom tab.
     */
    String customloading = "0";
    String datechange = "0";

    /**
     * Per-tab no-data markers: each is "0" when its chart should show, or its own sentinel ("1",
     * "2", "3") when the shared no-data text should show instead.
     */
    String Nodatavisible = "0";
    String dailyNodatavisible = "0";
    String monthlyNodatavisible ="0";
    String customNodatavisible = "0";

    /**
     * Upper bound of the chart's y axis; it starts at the tank height from the intent and is
     * raised when a reading goes above it.
     */
    int maxhight;
    ImageView rfRangeimgNLID;
    TextView batteryPercentId;
    ImageView batteryimg;

    String getDate;

    private LinearLayout datepickLL;
    View datepickLLvw;
    DatePickerDialog datePickerDialog;
    TextView fromDateTv, toDateTv, customNoDataTVID, monthlyNoDataTVID, weeklyNoDataTVID;
    Button sendDateBtn;
    /**
     * Auto-dismiss timer for the progress dialog; createprogressDialog replaces it each call, and
     * createchart cancels whichever one is current.
     */
    Timer timer = new Timer();

    /**
     * Only the yyyy-MM-dd part comes from the date; the time and offset are literal pattern text,
     * so the two formatters give the start and end of the same calendar day.
     */
    SimpleDateFormat dayStartFormat = new SimpleDateFormat("yyyy-MM-dd 00:00:00 +0530");
    SimpleDateFormat dayEndFormat = new SimpleDateFormat("yyyy-MM-dd 23:59:59 +0530");
    SimpleDateFormat stdformt = new SimpleDateFormat("dd-MM-yyyy");


    /**
     * Finds the views, sets up the web views, reads the intent data, styles the level text and
     * attaches listeners; loading itself starts in onStart. setData must run after waterlevel,
     * waterlvl and the signal views are found, because it writes into them.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lconlog);

        waterlvl= findViewById(R.id.waterlvl);

        tablayout = findViewById(R.id.tablayout);

        waterlevel=findViewById(R.id.waterlevel);
        hourLogWebView = findViewById(R.id.myWebView);
        // JavaScript is enabled before any chart page is loaded, since the pages build their
        // charts with scripts.
        webviewsettings(hourLogWebView);
        NoDataTVID = findViewById(R.id.dailyNoDataTVID);
        NoDataTVID.setVisibility(View.GONE);

        DailyLogWebView = findViewById(R.id.DailyLogWebView);
        webviewsettings(DailyLogWebView);

        customWebView = findViewById(R.id.customWebView);
        webviewsettings(customWebView);

        windimage= findViewById(R.id.windimage);

        datepickLLvw = findViewById(R.id.datepickLLvw);
        datepickLL = findViewById(R.id.datepickLL);

        rfRangeNLID = findViewById(R.id.rfRangeNLID);
        lastsync = findViewById(R.id.lastsync);
        rfRangeimgNLID = findViewById(R.id.rfRangeimgNLID);
        batteryPercentId = findViewById(R.id.batteryPercentId);


        fromDateTv = findViewById(R.id.flowLogFromDateTVID);
        toDateTv = findViewById(R.id.flowLogToDateTVID);
        sendDateBtn = findViewById(R.id.flowLogSendBtnID);
        datepickLL.setVisibility(View.GONE);
        datepickLLvw.setVisibility(View.GONE);

        // The today and custom views stay hidden until their tab is chosen; showSelectedTab then
        // sets the visibility for every view.
        DailyLogWebView.setVisibility(View.INVISIBLE);
        customWebView.setVisibility(View.INVISIBLE);

        // Used as the custom tab's default end date; getDateformatt splits it on "-" and swaps the
        // first and third pieces, so it must have at least three dash-separated parts.
        getDate = GettingData.getDate();

        getIpAddress = JavaBean.getIpAddress(this);
        setData();

        //code to set text gradient color
        float width = waterlevel.getPaint().measureText("DCON, DCON");

        // The gradient runs from x 0 to the measured width of the sample text, and CLAMP keeps the
        // end colours beyond that range, so longer text keeps the last colour.
        Shader textShader = new LinearGradient(0, 100, width, waterlevel.getTextSize(),
                new int[]{
                        Color.parseColor("#32b1cc"),
                        Color.parseColor("#7ec458"),

                }, null, Shader.TileMode.CLAMP);
        waterlevel.getPaint().setShader(textShader);

        setTitle("Water Level Log");

        ActionBar actionBar = getSupportActionBar();
        // requireNonNull throws if the theme gives this activity no action bar.
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);


        // Defaults to "enable", meaning 24-hour time, when the preference has never been set.
        dateFormat = getSharedPreferences("LoginFile", Context.MODE_PRIVATE).getString("24Hours", "enable");


//        calling from and to date functions
        fromAndToDateClickTv();

        tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab positions 0, 1 and 2 map to the hourly, today and custom views; the marker
                // is stored before showSelectedTab reads it.
                if(tab.getPosition() == 0)
                {
                    // Only the stored marker decides what showSelectedTab displays, so it must be
                    // written before the call.
                    JavaBean.setSetTabselect("0");
                    showSelectedTab();
                }
                else if(tab.getPosition() == 1)
                {
                    JavaBean.setSetTabselect("1");
                    showSelectedTab();
                }
                else if(tab.getPosition() == 2)
                {
                    JavaBean.setSetTabselect("2");
                    showSelectedTab();
                }
                else {
                    // Positions beyond 2 are only logged and change no views.
                    Log.d("TAG", "onTabSelected4: " + tab.getPosition());
                }

            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }
    /**
     * Reads the intent extras and the shared live packet to fill the header: level text, tank
     * mode, unit and signal strength.
     */
    private void setData( ) {

        String wlilevel= getIntent().getStringExtra("wlilevel");
        String wlirf= getIntent().getStringExtra("wlirf");
        String wlimode= getIntent().getStringExtra("wlimode");
        wliunit= getIntent().getStringExtra("wliunit");
        // Unit codes "1", "2" and "3" become %, m and ft; any other value is kept exactly as the
        // intent gave it.
        if(TextUtils.equals(wliunit,"1")) {
            wliunit="%";
        } else if(TextUtils.equals(wliunit,"2")) {
            wliunit="m";
        }else if(TextUtils.equals(wliunit,"3")) {
            wliunit="ft";
        }
        // The tank height comes as a float defaulting to 10 and is truncated, so 7.9 becomes 7.
        int wlitheight= (int) getIntent().getFloatExtra("wlitheight",10);
        deviceid= getIntent().getStringExtra("deviceid");

        waterlevel.setText(wlilevel);
        maxhight=wlitheight;
        // Only an exact "OHT" selects the OHT label and mode; every other value, including a
        // missing extra, is treated as sump. mode is sent in the log request url.
        if(TextUtils.equals(wlimode,"OHT")) {
            waterlvl.setText("OHT Level");
            mode="oht";
        }else {
            waterlvl.setText("Sump Level");
            mode="sump";
        }
        String fromLivePacket = JavaBean.getLivePacket();

        Log.d("TAG", "livePacket : " + fromLivePacket);
        // The live packet is comma-separated text; both null and the literal text "null" mean none
        // is available and leave the signal views unchanged.
        if (fromLivePacket != null) {
            if (!fromLivePacket.equals("null")) {
                // Field 1 is split on dashes and its second piece read, so field 1 needs at least
                // one dash or this line throws.
                String[] livePacket = fromLivePacket.split(",");
                //set rFrangeNumVal ---->
                String[] rFrangeNumVal = livePacket[1].split("-");
                String rfRangeNumVal = rFrangeNumVal[1];

                // OHT reads packet field 38 and sump reads field 39, each in "flag-value" form.
                // Flag "1" shows the intent's signal value as an image and the packet value as
                // text; any other flag shows the no-signal state. A field without a dash leaves
                // the views as they are.
                if(TextUtils.equals(wlimode,"OHT")) {
                    if (livePacket[38].contains("-")) {
                        String[] wifiErrorString = livePacket[38].split("-");
                        if (wifiErrorString[0].equals("1")) {
                            rfrangeimg(wlirf);
                            rfRangeNLID.setText(wifiErrorString[1]);
                        } else {
                            rfrangeimg("0");
                            rfRangeNLID.setText("0");
                        }
                    }
                }else {
                    if (livePacket[39].contains("-")) {
                        String[] wifiErrorString = livePacket[39].split("-");
                        if (wifiErrorString[0].equals("1")) {
                            rfrangeimg(wlirf);
                            rfRangeNLID.setText(wifiErrorString[1]);
                        } else {
                            rfrangeimg("0");
                            rfRangeNLID.setText("0");
                        }
                    }
                }

            }
        }
    }
    /**
     * Picks a signal image from a numeric value: above 120 gives layerwifi0, 119 to 120 gives
     * layerwifi1, 111 to 118 gives layerwifi2, 101 to 110 gives layerwifi3, and 100 or less gives
     * layerwifi4; for example 115 gives layerwifi2. Text that is not an integer throws
     * NumberFormatException.
     */
    private void rfrangeimg(String wlirf) {

        if (Integer.parseInt(wlirf)>120){
            rfRangeimgNLID.setImageResource(R.drawable.layerwifi0);
        }else if (Integer.parseInt(wlirf)>118 && Integer.parseInt(wlirf)<=120){
            rfRangeimgNLID.setImageResource(R.drawable.layerwifi1);
        }else if (Integer.parseInt(wlirf)>110 && Integer.parseInt(wlirf)<=118){
            rfRangeimgNLID.setImageResource(R.drawable.layerwifi2);
        }else if (Integer.parseInt(wlirf)>100 && Integer.parseInt(wlirf)<=110){
            rfRangeimgNLID.setImageResource(R.drawable.layerwifi3);
        }else if (Integer.parseInt(wlirf)<=100){
            rfRangeimgNLID.setImageResource(R.drawable.layerwifi4);
        }

        // Zero first matches the 100-or-less range, then this check replaces that image with the
        // no-signal image and sets the text to "0".
        if (Integer.parseInt(wlirf) == 0) {
            rfRangeimgNLID.setImageResource(R.drawable.nosignalwifi);
            rfRangeNLID.setText("0");
        }

    }

    /**
     * Shared set-up for the three chart views: scripts on, built-in zoom controls off.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void webviewsettings(WebView webview) {
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Every start resets the tab marker to the hourly tab and fetches the last hour again, so
        // returning to the screen refreshes that chart.
        JavaBean.setSetTabselect("0");
        createprogressDialog();
        hourLogUrl();
    }


    @Override
    protected void onResume() {
        super.onResume();

    }
    /**
     * Applies the stored tab marker: it hides the other tabs' views, then shows either the tab's
     * chart or the shared no-data text, depending on that tab's no-data marker.
     */
    public void showSelectedTab() {
        String getSetTabed = JavaBean.getSetTabselect();
        Log.d("TAG", "showSelectedTab: "+getSetTabed);
        if (TextUtils.equals(getSetTabed, "0")) {
            DailyLogWebView.setVisibility(View.GONE);
            customWebView.setVisibility(View.GONE);
            datepickLL.setVisibility(View.GONE);
            datepickLLvw.setVisibility(View.GONE);

            if (TextUtils.equals(Nodatavisible, "1")){
                hourLogWebView.setVisibility(View.GONE);
                NoDataTVID.setVisibility(View.VISIBLE);
            }else {
                hourLogWebView.setVisibility(View.VISIBLE);
                NoDataTVID.setVisibility(View.GONE);
            }

        } else if (TextUtils.equals(getSetTabed, "1"))
        {
            // The today data is fetched only on the first visit to this tab; it is not fetched
            // again until the activity is created anew.
            if (dailyloading =="0")
            {
                createprogressDialog();
                dailyLogUrl();
                dailyloading = "1";
            }

            hourLogWebView.setVisibility(View.GONE);
            customWebView.setVisibility(View.GONE);
            datepickLL.setVisibility(View.GONE);
            datepickLLvw.setVisibility(View.GONE);

            if (TextUtils.equals(dailyNodatavisible, "2")){
                DailyLogWebView.setVisibility(View.GONE);
                NoDataTVID.setVisibility(View.VISIBLE);
            }else
            {
                DailyLogWebView.setVisibility(View.VISIBLE);
                NoDataTVID.setVisibility(View.GONE);
            }

        } else if (TextUtils.equals(getSetTabed, "2"))
        {
            if (customloading== "0")
            {
                createprogressDialog();
                // The default custom range is from GettingData.lastseventhdate() to getDate; the
                // text views show both as dd/MM/yyyy, while customLogUrl receives the raw strings.
                toDateTv.setText(getDateformatt(getDate));
                fromDateTv.setText(getDateformatt(GettingData.lastseventhdate()));

                Log.d("7days", GettingData.lastseventhdate());

                customLogUrl(GettingData.lastseventhdate(),getDate);
                customloading = "1";
            }
            // The date-range row is shown only on the custom tab; tabs 0 and 1 hide it.
            datepickLL.setVisibility(View.VISIBLE);
            datepickLLvw.setVisibility(View.VISIBLE);
            hourLogWebView.setVisibility(View.GONE);
            DailyLogWebView.setVisibility(View.GONE);

            if (TextUtils.equals(customNodatavisible, "3")){
                customWebView.setVisibility(View.GONE);
                NoDataTVID.setVisibility(View.VISIBLE);
            }else
            {
                customWebView.setVisibility(View.VISIBLE);
                NoDataTVID.setVisibility(View.GONE);
            }
        }

    }

    // function to get date

    private void fromAndToDateClickTv() {


        // Both date fields open the picker on their own text, and the send button reads them back
        // to request the custom range.
        fromDateTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                getFromAndToDate(fromDateTv,"fromDateTv");
            }
        });
        toDateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFromAndToDate(toDateTv,"toDateTv");
            }
        });
        sendDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String fromDate = fromDateTv.getText().toString();
                String toDate = toDateTv.getText().toString();
                Log.d("s", "------------------=================------------------");
                Log.d("d", "fromDate"+fromDate);
                Log.d("f", "toDate"+toDate);
                Log.d("g", "------------------=================------------------");

                // Both fields hold dd/MM/yyyy text, so splitting on "/" gives day, month and year
                // at indexes 0, 1 and 2. They are rebuilt as yyyy-MM-dd with the from date at
                // 00:00:00 and the to date at 23:59:59, covering whole days.
                if (!fromDate.isEmpty() && !toDate.isEmpty()) {
                    String[] fromDateSplit = fromDate.split("/");
                    fromDate = fromDateSplit[2]+"-"+fromDateSplit[1]+"-"+fromDateSplit[0]+" 00:00:00";
                    String[] toDateSplit = toDate.split("/");
                    toDate = toDateSplit[2]+"-"+toDateSplit[1]+"-"+toDateSplit[0] + " 23:59:59";
                    // Both strings are parsed in the device's default time zone; they are compared
                    // only with each other, so the zone does not change the result.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date d1 = format.parse(fromDate);
                        Date d2 = format.parse(toDate);
                        long diff = dateTimeDifference( d2,d1);

                        // diff is counted in whole days, rounded down, so a from and to on the
                        // same day gives 0 and is accepted.
                        if (diff >= 0) {
                            createprogressDialog();
                            // The custom view is hidden while the new range loads; createchart's
                            // completion callback brings it back through showSelectedTab.
                            datechange = "1";
                            customWebView.setVisibility(View.GONE);
                            customLogUrl(fromDate, toDate);
                        }else {
                            Toast.makeText(getApplicationContext()," From date should be less than To date",Toast.LENGTH_SHORT).show();
                        }
                        print("gprsDifferentDays" + diff);

                    } catch (ParseException e) {
                        // A date that fails to parse is only logged, and no request is sent.
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    // getting date from calendar view
    private void getFromAndToDate(TextView getDateTV, String flag) {
        // Opens a date picker starting on the date already in the given field, or on today when
        // the field is empty, and writes the chosen date back as dd/MM/yyyy.
        Calendar calendar = Calendar.getInstance();
        //get date from textview
        String getTvDate = getDateTV.getText().toString();
        int year, month, day;
        //if the text view is empty use the current date,
        // otherwise use the date shown in the text view
        if (getTvDate.isEmpty()) {
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            //split date to set in calender

            String[] split = getTvDate.split("/");
            year = Integer.parseInt(split[2]);
            // The text holds a 1-based month and the picker wants a 0-based one, so "07" becomes
            // 6.
            month = Integer.parseInt(split[1]) - 1;
            day = Integer.parseInt(split[0]);
        }
        datePickerDialog = new DatePickerDialog(this, R.style.DialogTheme,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // Adds 1 back to the picker's 0-based month and pads day and month to two
                        // digits, keeping the dd/MM/yyyy form that the send button splits.
                        String month = GettingData.numberFormatTwo(monthOfYear + 1);
                        String splitDate = GettingData.numberFormatTwo(dayOfMonth) + "/" + month + "/" +  year;
                        getDateTV.setText(splitDate);
                    }
                }, year, month, day);
        datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE,"CANCEL",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        datePickerDialog.dismiss();
                    }
                });
        // Not cancelable, so only the dialog's buttons close it.
        datePickerDialog.setCancelable(false);
        datePickerDialog.show();
        // Dates can be picked from 30 days ago up to now. The 30L keeps the arithmetic in long: 30
        // × 24 × 60 × 60 × 1000 is 2,592,000,000, which is more than int can hold (2,147,483,647).
        datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        Date thirtyDaysAgo = new Date(System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000);
        datePickerDialog.getDatePicker().setMinDate(thirtyDaysAgo.getTime());
        // The dialog's buttons exist only after show(), so their colours are set after it.
        datePickerDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        datePickerDialog.getButton(DatePickerDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    /**
     * Shows a new cancelable loading dialog and starts a new timer that dismisses it after 5000
     * ms. The field always points to the newest dialog and timer, and createchart dismisses and
     * cancels whatever they hold when a page finishes loading.
     */
    private void createprogressDialog() {
        Log.d("createprogressDialog", "createprogressDialog1");
        progressDialog = new ProgressDialog(Lconlog.this);
        progressDialog.setTitle("Loading..");
        progressDialog.setMessage("please wait..!!");
        progressDialog.setCancelable(true);
        progressDialog.show();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer task runs on the Timer's own thread and dismisses whichever dialog the
                // field holds when it fires.
                if (progressDialog != null)
                    progressDialog.dismiss();
                timer.cancel();
            }
        }, 5 * 1000);
    }

    /**
     * Requests the last hour of readings, ending at the unit date-time from JavaBean converted by
     * GettingData, with log type "day".
     */
    private void hourLogUrl() {

        urlflag = "1";
        String from = GettingData.last1hourToiso6();
        String to = GettingData.CurrentdateToiso6(JavaBean.getUnitDateTime());
        logapicall(from, to, "day");

    }
    private void dailyLogUrl() {
        // Requests today's readings from the day's start to its end, as built by the dayStart and
        // dayEnd formatters and converted by GettingData.
        urlflag = "2";
        Date d = new Date();
        String startDate = dayStartFormat.format(d);
        String endDate = dayEndFormat.format(d);

        String from = GettingData.CurrentdateToiso6(startDate);
        String to = GettingData.CurrentdateToiso6(endDate);


        logapicall(from, to, "day");

    }
    /**
     * Appends the start-of-day and end-of-day times to the given bounds, converts them with
     * GettingData and requests them with log type "custom".
     */
    private void customLogUrl(String from,String to) {
        urlflag = "3";

        Log.d("TAG", "customLogUrl: "+from+" "+to);
        String fromTime = GettingData.CurrentdateToiso6(from + " 00:00:00");
        String toTime = GettingData.CurrentdateToiso6(to + " 23:59:59");
        logapicall(fromTime, toTime, "custom");

    }

    /**
     * Sends one GET request for the range and hands the body to getResponse, or shows the no-data
     * state on error. Without a device id no request is made, and the no-data state goes to the
     * tab named by the current urlflag.
     */
    private void logapicall(String from, String to, String logtype) {

        String IPaddress = JavaBean.IpAddress(this);
        if(deviceid!=null) {
            // Query values are joined into the url as given; mode is "oht" or "sump" as chosen in
            // setData.
            String url = IPaddress + "lcon/log/?type=" + logtype + "&from=" + from + "&to=" + to + "&device_id=" + deviceid + "&mode=" + mode;
            // Captures the tab flag at send time, because another tab may change urlflag before
            // this response arrives; both callbacks restore it so the result lands on the right
            // tab.
            String requestflag = urlflag;
            StringRequest customLog = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    print(url);
                    print("========================================================================");
                    print(response);
                    urlflag = requestflag;
                    // Both branches pass the body to getResponse, which chooses between a chart
                    // and the no-data state; the branch only changes what is logged.
                    if (response != "[]") {
                        getResponse(response);
                    } else {
                        print("No data");
                        getResponse(response);
                    }
                }


            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    urlflag = requestflag;
                    nodatashowfunc();
                }
            }) {

            };

            // Each call makes its own queue and stops it once its single request has finished.
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
            requestQueue.add(customLog);
        }else {
            nodatashowfunc();
        }

    }
    void nodatashowfunc() {
        // urlflag is put back to the failed request's own flag, so the no-data state lands on the
        // tab that started that request; the shared no-data text shows only while it is selected.
        if (urlflag=="1")
        {
            Nodatavisible = "1";
            hourLogWebView.setVisibility(View.GONE);
            if (TextUtils.equals(JavaBean.getSetTabselect(), "0")) NoDataTVID.setVisibility(View.VISIBLE);

        }else if (urlflag=="2"){

            // Each tab's no-data marker uses its own sentinel ("1", "2", "3") and showSelectedTab
            // compares against exactly that value, so the pairs must change together.
            dailyNodatavisible = "2";
            DailyLogWebView.setVisibility(View.GONE);
            if (TextUtils.equals(JavaBean.getSetTabselect(), "1")) NoDataTVID.setVisibility(View.VISIBLE);

        }else if (urlflag=="3"){

            customNodatavisible = "3";
            customWebView.setVisibility(View.GONE);
            if (TextUtils.equals(JavaBean.getSetTabselect(), "2")) NoDataTVID.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Expects an object with a "log" array and a "last_sync" string; if either is missing or the
     * body is not JSON, the outer catch shows the no-data state for the current tab. Otherwise it
     * updates the last-sync text and either draws a chart or shows no data.
     */
    private void getResponse(String response) {


        try {
            JSONObject jsonObject = new JSONObject(response);

            JSONArray jsonArray = jsonObject.getJSONArray("log");


            lstsyn = jsonObject.getString("last_sync");
            if (lstsyn != null) {

                String lstsync = "Last sync @ " ;
                String syncTime;
                // The sync time is turned into yyyy-MM-dd HH:mm:ss by GettingData, then shown as
                // dd/MM/yyyy with 24-hour time when enabled, or 12-hour time with a marker
                // otherwise.
                if (dateFormat.equals("enable")) {


                    String iso6todate = GettingData.iso6todate(lstsyn);
                    syncTime = GettingData.dateFormat("yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm:ss", iso6todate);


                } else {

                    String lsttime1= GettingData.iso6todate(lstsyn);
                    String defulst = GettingData.dateFormat("yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy hh:mm:ss aa", lsttime1);
                    // Upper-cases the 12-hour marker, so "pm" shows as "PM".
                    syncTime=defulst.toUpperCase(Locale.ROOT);

                }

                lastsync.setText(lstsync + syncTime);

            }

            // An empty log array is detected by its text form, "[]".
            if (!TextUtils.equals(jsonArray.toString(),"[]"))
            {
                // Each tab clears its no-data marker on success, so a later reload with data
                // shows its chart again.
                if (urlflag == "1"){
                    Nodatavisible = "0";
                } else if (urlflag == "2"){
                    dailyNodatavisible = "0";
                } else if (urlflag == "3"){
                    customNodatavisible = "0";
                }

                try {

                    // A single object is reused for every reading: each put overwrites "date" and
                    // "value", and its JSON text is appended as a string, so the array holds
                    // strings that the chart page parses with JSON.parse.
                    JSONObject mconObject = new JSONObject();
                    JSONArray mconArray = new JSONArray();
                    waterleveldetails.clear();
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject mconLogObject = new JSONObject(jsonArray.getString(j));

                        String dt = mconLogObject.getString("dt");
                        String level = mconLogObject.getString("level");

                        // Readings with an empty level are skipped, both for the chart and for the
                        // maximum.
                        if (!level.isEmpty()) {
                            waterleveldetails.add(Float.valueOf(level));
                            mconObject.put("date", GettingData.iso6todate(dt));
                            mconObject.put("value", Double.parseDouble(level));
                            mconArray.put(mconObject.toString());
                        }

                    }
                    // Collections.max needs at least one entry, so a log whose levels are all
                    // empty shows the no-data state instead.
                    if (waterleveldetails.isEmpty()) { nodatashowfunc(); return; }
                    float max = Collections.max(waterleveldetails);
                    // The axis bound only grows. With a tank height of 10 and a largest reading of
                    // 12.4, maxhight becomes 12 + 1 = 13 and stays there for later responses.
                    if(maxhight < max)
                    {
                        maxhight = Collections.max(waterleveldetails).intValue()+1;
                    }

                    // The custom range spans several days, so its labels show the date; the hourly
                    // and today tabs show only the time. The uppercase DD and YYYY are for
                    // moment.js, the other string is for the chart tooltip.
                    if(TextUtils.equals(urlflag,"3")) {
                        dateformatt = "DD/MM/YYYY HH:mm";
                        dateformatttooltip = "dd/MM/YYYY HH:mm";
                    }
                    else {
                        dateformatt = "HH:mm";
                        dateformatttooltip = "HH:mm";
                    }

                    print(mconArray.toString());

                    createchart(mconArray);

                    print("urlflag before load" + urlflag);


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            else {
                nodatashowfunc();
            }

        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            nodatashowfunc();
        }



    }
    /**
     * Reverses a dash-separated date into slash form, so yyyy-MM-dd becomes dd/MM/yyyy. The input
     * needs at least three dash-separated pieces; any later pieces are dropped.
     */
    public static String getDateformatt(String date) {

        String[] getDate=date.split("-");
        String natureddate=getDate[2]+"/"+getDate[1]+"/"+getDate[0];

        return natureddate;
    }

    /**
     * Builds a full HTML page that loads the chart libraries from the app's assets, embeds the
     * readings, the y-axis bound, the unit and both date formats, and loads it into the web view
     * for the current tab. In the page, moment turns each date string into milliseconds; the x
     * axis first shows the last fifth of the range (start 0.8), with a scrollbar; and the min and
     * max rows show the first reading that matches each extreme.
     */
    void createchart(JSONArray mconArray ) {

        String tmd = "<html><head>\n" +
                "<script src='file:///android_asset/mobile-js/jquery.dev.js'></script>\n" +
                " <script src='file:///android_asset/mobile-js/jquery.min.js'></script>\n" +
                " <link href='file:///android_asset/mobile-js/bootstrap.min.js' rel='stylesheet' >\n" +
                " <link href='file:///android_asset/mobile-js/bootstrap.min.css' rel='stylesheet' >\n" +
                " <script src='file:///android_asset/mobile-js/amcharts.core.js'></script>\n"+
                " <script src='file:///android_asset/mobile-js/amcharts.charts.js'></script>\n"+
                " <script src='file:///android_asset/mobile-js/amcharts.animated.js'></script>\n"+
                " <script src='file:///android_asset/mobile-js/moment.js'></script>\n"+

                " <style> #chartdiv {width: 100%;height:380px;}.unselectable {\n" +
                "    -webkit-touch-callout: none;\n" +
                "    -webkit-user-select: none;\n" +
                "    -khtml-user-select: none;\n" +
                "    -moz-user-select: none;\n" +
                "    -ms-user-select: none;\n" +
                "    user-select: none;\n" +
                "}</style></head>\n" +
                " <body> \n" +
                "<table style=\"width:100%\">\n" +
                "  <tr>\n" +
                "    <td id=\"Mintxt\" style =\"padding-bottom: 10px;padding-left: 20px;padding-top: 20px;\" class=\"unselectable\"></td>\n" +
                "    <td id=\"Min\" style =\"padding-bottom: 10px;padding-top: 20px; font-weight: bold;\" class=\"unselectable\"></td>\n" +
                "  </tr>\n" +
                "  <tr>\n" +
                "    <td id=\"Maxtxt\" style =\"padding-bottom: 10px;padding-left: 20px;\" class=\"unselectable\"></td>\n" +
                "    <td id=\"Max\"  style =\"padding-bottom: 10px; font-weight: bold;\" class=\"unselectable\"></td>\n" +
                "  </tr>\n" +
                "   </table>\n" +
                "    <div id='chartdiv'></div> \n " +
                "    <script> \n " +

                "    var maindata = " + mconArray + ";\n" +
                "     am4core.ready(function () { \n" +
                "      //am4core.useTheme(am4themes_animated); \n" +
                "      am4core.addLicense('ch-custom-attribution'); \n" +
                "      var chart = am4core.create('chartdiv', am4charts.XYChart); \n" +
                "    chart.paddingTop = 40;\n" +
                "      chart.colors.step = 2; \n" +
                "     chart.legend = new am4charts.Legend(); \n" +
                "    chart.legend.fontSize = 12;\n" +
                "     chart.legend.position = 'bottom'; \n" +
                "     chart.legend.labels.template.maxWidth = 95;\n\n" +
                " var mdata = maindata.map(x => JSON.parse(x)); \n" +
                "     var data = []; \n" +
                "     mdata.map(x => { \n" +
                "      x.date = moment(x.date, 'YYYY-MM-DD HH:mm:ss').valueOf(); \n" +
                "      data.push(x); \n" +
                "      });\n" +
                "      chart.data = data;\n" +
                "      var dateAxis = chart.xAxes.push(new am4charts.DateAxis());\n" +
                "      dateAxis.tooltip.disabled = true;\n" +
                "      dateAxis.renderer.minGridDistance = 60;\n" +
                "    dateAxis.start = 0.8;\n" +
                "    dateAxis.end = 1;\n" +
                "     var valueAxis = chart.yAxes.push(new am4charts.ValueAxis());\n" +
                "    valueAxis.tooltip.disabled = true;\n" +
                "    valueAxis.min = 0;\n" +
                "    valueAxis.max = "+maxhight+";\n" +
                "   valueAxis.title.rotation = 0;\n" +
                "   valueAxis.title.text = '("+wliunit+")';\n" +
                "   valueAxis.title.dy = -30;\n" +
                "   valueAxis.title.align = 'center';\n" +
                "   valueAxis.title.valign = 'top';\n" +
                "   valueAxis.layout = 'absolute';\n" +
                "    var tooltipHTML = `<div style=\"font-size: 8pt\">{dateX.formatDate('"+dateformatttooltip+"')}</div><div style=\"font-size: 8pt\">Water Level : {value} "+wliunit+"</div>`; \n" +
                "           var series = chart.series.push(new am4charts.LineSeries());\n" +
                "          series.dataFields.valueY = 'value';\n" +
                "           series.dataFields.dateX = 'date';\n" +
                "             series.tooltipHTML = tooltipHTML;\n" +
                "             series.name = 'Water Level';\n" +
                "          series.tooltip.pointerOrientation = 'vertical';\n" +
                "           chart.cursor = new am4charts.XYCursor();\n" +
                "           chart.cursor.behavior = 'none';\n" +
                "           var scrollbarX = new am4charts.XYChartScrollbar();\n" +
                "          scrollbarX.series.push(series);\n" +
                "          chart.scrollbarX = scrollbarX;\n" +
                "          chart.scrollbarX.minHeight = 35;\n" +
                "          chart.scrollbarX.parent = chart.bottomAxesContainer;\n" +
                "        });\n" +
                "       var waterlevel=[];\n" +
                "       var waterleveldate=[];\n" +
                "       var mdata1 = maindata.map(x => JSON.parse(x)); \n" +
                "       mdata1.map(x => { \n" +
                "       let wleveldate = moment(x.date).format('"+dateformatt+"'); \n" +
                "       waterleveldate.push(wleveldate); \n" +
                "       waterlevel.push(x.value);\n" +
                "      });\n" +
                "      var min = Math.min.apply(Math, waterlevel); \n" +
                "      var max = Math.max.apply(Math, waterlevel); \n" +
                "      const minindex = waterlevel.indexOf(min);\n" +
                "      const maxindex = waterlevel.indexOf(max);\n" +
                "     var  unit=\" "+wliunit+"\";\n" +
                "     document.getElementById('Mintxt').innerHTML = \"Minimum @ \"+waterleveldate[minindex];\n" +
                "     document.getElementById('Maxtxt').innerHTML = \"Maximum @ \"+waterleveldate[maxindex];\n" +
                "     document.getElementById('Min').innerHTML = unit =='m'|| unit =='ft'? min.toFixed(1) +unit : min +unit;\n" +
                "     document.getElementById('Max').innerHTML =unit =='m'|| unit =='ft'?max.toFixed(1) +unit:max+unit;\n" +
                "      </script>\n" +
                "    </body>\n" +
                "    </html>";

        print(tmd);
        // The page goes to the web view matching urlflag; the progress dialog and its fallback
        // timer are closed, and the selected tab's views set again, once the page reports 100
        // percent.
        if (urlflag == "1") {
            print("urlflag" + urlflag);

            // No base url is given; the page names its scripts with full android_asset file urls.
            hourLogWebView.loadDataWithBaseURL(null, tmd, "text/html", "utf-8", null);
            hourLogWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    if (newProgress == 100) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            timer.cancel();
                            showSelectedTab();

                        }

                    }
                }
            });


        } else if (urlflag == "2") {
            print("urlflag" + urlflag);

            DailyLogWebView.loadDataWithBaseURL(null, tmd, "text/html", "utf-8", null);
            DailyLogWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    if (newProgress == 100) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            timer.cancel();
                            showSelectedTab();
                        }
                    }
                }
            });

        } else if (urlflag == "3") {
            print("urlflag" + urlflag);
            customWebView.loadDataWithBaseURL(null, tmd, "text/html", "utf-8", null);
            customWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    if (newProgress == 100) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            timer.cancel();
                            showSelectedTab();
                        }
                    }
                }
            });
        }
    }

    /**
     * Debug logging under the "TAG" tag.
     */
    void print(String raw) {
        Log.d("TAG",  "print: "+raw);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_menu, menu);

        return true;

    }
    /**
     * Returns whole days between the two dates, rounded down; 47 hours apart gives 1, and a to
     * date one second before the from date gives -1.
     */
    private long dateTimeDifference( Date toDate, Date fromDate) {
        long diff = toDate.getTime() - fromDate.getTime();
        return Math.floorDiv(diff, 1000 * 60 * 60 * 24);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both the action bar's up arrow and the menu's home icon go back; the item is still
        // passed to the superclass.
        if (id == android.R.id.home || id == R.id.homeIconID) {
            onBackPressed();
        }


        return super.onOptionsItemSelected(item);


    }
}
