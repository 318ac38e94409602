/*
 * Shows a device's pressure log as charts in two tabs: tab 0 covers the last hour and tab 1 covers
 * one chosen day from the last 30. Each load sets urlflag, then logapicall sends a Volley GET.
 * getResponse turns the JSON rows into chart rows, and createWebViewchart embeds them in an HTML
 * page with amCharts, loaded into myWebView for flag "1" or customwebView for flag "2". The fields
 * dailynodata, customnodata, showdata and loadingflag, plus the tab index kept in JavaBean, are
 * shared by the response handlers and the tab switcher to decide which of the two charts or the
 * no-data panel is visible. onStart resets to tab 0 and starts the last-hour load each time the
 * screen comes to the front.
 */
package com.syrorel.mconproject;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.tabs.TabLayout;

import java.util.Calendar;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class pressureLog extends AppCompatActivity {
    /**
     * Two tabs: position 0 is the last-hour chart and position 1 is the chosen-day chart.
     */
    TabLayout tablayout;
    /**
     * selectDateTVID holds the chosen day as dd/MM/yyyy text, which todaytvclick and
     * getFromAndToDate parse back. The other two show live pressure values written by
     * pressuredetails.
     */
    TextView selectDateTVID,inputpressure,outputpressure;
    /**
     * noDataTVID is the shared no-data panel used by both tabs. todaylogLL is only shown on tab 1.
     */
    LinearLayout noDataTVID,todaylogLL;
    /**
     * Day string from GettingData.getDate(). It is the initial label text and the day loaded into
     * the custom tab by default.
     */
    String fromDate;
    /**
     * myWebView draws the last-hour chart and customwebView draws the chosen-day chart.
     */
    WebView myWebView,customwebView;
    /**
     * Replaced by each createProgressDialog call, so only the latest dialog is dismissed by the
     * handlers.
     */
    ProgressDialog progressDialog;

    String tokenId,unitId,deviceid;
    String ipAddress;

    DatePickerDialog datePickerDialog;

    /**
     * Target of the next request: "1" routes results to myWebView and dailynodata, "2" routes them
     * to customwebView and customnodata. It must be set before logapicall, which captures it.
     */
    String urlflag="1";
    /**
     * Becomes "1" when the last-hour request failed or returned an empty array, and goes back to
     * "0" when rows arrive.
     */
    String dailynodata="0";
    /**
     * Same as dailynodata, but for the chosen-day chart.
     */
    String customnodata="0";
    /**
     * Stays "no" until a chart page reports full progress, so showalldata changes no visibility
     * before then.
     */
    String showdata="no";
    /**
     * "0" until tab 1 is first opened. While it is "0", showSelectedTab fetches the default day
     * and each finished daily chart triggers a chosen-day load.
     */
    String loadingflag="0";
    String themeselc,dailyflag="0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pressure_log);

        tablayout = findViewById(R.id.tablayout);
        inputpressure = findViewById(R.id.inputpressure);
        textviewtextcolor(inputpressure);
        outputpressure = findViewById(R.id.outputpressure);
        textviewtextcolor(outputpressure);
        myWebView = findViewById(R.id.myWebView);
        customwebView = findViewById(R.id.customwebView);
        todaylogLL = findViewById(R.id.todaylogLL);
        // Today's-log row only belongs to tab 1, so it starts hidden. showSelectedTab toggles it.
        todaylogLL.setVisibility(View.GONE);
        selectDateTVID = findViewById(R.id.selectDateTVID);
        noDataTVID = findViewById(R.id.noDataTVID);
        noDataTVID.setVisibility(View.GONE);
        WebSettings webSettings = myWebView.getSettings();
        // JavaScript is needed because the chart, the summary table and the date parsing all run
        // as script in the generated page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        myWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // No caching, so every reload builds the page from the string just generated.
        myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        WebSettings webSettings1 = customwebView.getSettings();
        webSettings1.setJavaScriptEnabled(true);
        webSettings1.setBuiltInZoomControls(false);
        webSettings1.setDomStorageEnabled(true);
        webSettings1.setAllowContentAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSettings1.setAllowFileAccess(true);
        webSettings1.setAllowFileAccessFromFileURLs(true);
        webSettings1.setAllowUniversalAccessFromFileURLs(true);
        customwebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        customwebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // INVISIBLE keeps the custom view's layout space while the last-hour tab is the one shown.
        customwebView.setVisibility(View.INVISIBLE);

        setTitle("Pressure log");
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        SharedPreferences sharedPreferences = getSharedPreferences("LoginFile", MODE_PRIVATE);
        themeselc = sharedPreferences.getString("theme", "0");
        // Runs after the TextViews are found, because pressuredetails writes into inputpressure
        // and outputpressure.
        pressuredetails();

        SharedPreferences sharedPreferences1 = getSharedPreferences("tokenFile", MODE_PRIVATE);
        tokenId = sharedPreferences1.getString("token", null);

        ipAddress = JavaBean.getIpAddress(this);
        fromDate = GettingData.getDate();
        // Device id passed by the launching screen. If it is null, logapicall sends nothing and
        // shows the no-data panel.
        deviceid=getIntent().getStringExtra("deviceid");
        unitId = JavaBean.getUnitID();

        // Only the selection callbacks act. Reselecting a tab does not reload.
        tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab index is stored before showSelectedTab runs, because showSelectedTab
                // reads it back from JavaBean.
                if (tab.getPosition() == 0) {
                    JavaBean.setTabselect("0");
                    showSelectedTab();

                } else if (tab.getPosition() == 1) {
                    JavaBean.setTabselect("1");
                    showSelectedTab();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // getDateformatt turns yyyy-MM-dd into dd/MM/yyyy by reversing the three parts, which is
        // the form getFromAndToDate parses.
        selectDateTVID.setText(getDateformatt(fromDate));
        selectDateTVID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFromAndToDate(selectDateTVID, "toDateTv");

            }
        });


    }


    /**
     * Opens a date picker that starts on the day shown in toDateTv, or on today if the text is
     * empty. The text is parsed as dd/MM/yyyy: parts 0, 1 and 2 are day, month and year, and the
     * month is lowered by one because Calendar months start at zero. Picking a date writes it back
     * in the same format and reloads that day through todaytvclick.
     */
    private void getFromAndToDate(final TextView toDateTv, final String flag) {
        Calendar calendar = Calendar.getInstance();

        int year;
        int month;
        int date;
        String toDate = toDateTv.getText().toString();

        if (toDate.isEmpty()) {
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            date = calendar.get(Calendar.DATE);
        } else {
            String[] split = toDate.split("/");
            year = Integer.parseInt(split[2]);
            month = Integer.parseInt(split[1]) - 1;
            date = Integer.parseInt(split[0]);
        }

        // month_ is zero-based, so 1 is added before formatting. Day and month are passed through
        // GettingData.numberFormatTwo before being joined as dd/MM/yyyy.
        datePickerDialog = new DatePickerDialog(this,R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year_, int month_, int date_) {
                String monthS = GettingData.numberFormatTwo(month_ + 1);
                String dateS = GettingData.numberFormatTwo(date_);

                String toDate = dateS + '/' + monthS + '/' + year_;
                toDateTv.setText(toDate);
                todaytvclick();

            }

        }, year, month, date);
        datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                datePickerDialog.dismiss();
            }
        });
        // Not cancelable, so the dialog only closes through its buttons.
        datePickerDialog.setCancelable(false);
        datePickerDialog.show();

        // Only the last 30 days up to today can be picked
        datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        // The max date has already been taken from the unchanged calendar (now), so it must be set
        // before this subtraction. The min date is then now minus 30 days.
        calendar.add(Calendar.DAY_OF_MONTH, -30);
        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        // The buttons exist only after show(), so recolouring them has to come after that call.
        datePickerDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        datePickerDialog.getButton(DatePickerDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
    }

       /**
        * Reloads the chosen-day chart for the date shown in selectDateTVID, converting dd/MM/yyyy
        * to yyyy-MM-dd by swapping the outer parts. Text without a slash is passed on unchanged.
        * It hides the no-data panel and the old custom chart before the request so stale data is
        * not on screen while loading. Empty text does nothing.
        */
       void todaytvclick(){
            String tvvalue=selectDateTVID.getText().toString();

            if(!tvvalue.isEmpty()){
                if (tvvalue.contains("/")) {
                    String[] split = tvvalue.split("/");
                    tvvalue = split[2] + '-' + split[1] + '-' + split[0];
                }
                createProgressDialog();
                noDataTVID.setVisibility(View.GONE);
                customwebView.setVisibility(View.GONE);
                Customdateurl(tvvalue);
            }

       }

       /**
        * Loads the last hour. urlflag must be "1" before logapicall captures it, so the result
        * goes to myWebView.
        */
       private void last1hourfromurl() {
        urlflag="1";

        String from = GettingData.last1hourToiso6();
        // The end of the window comes from JavaBean.getUnitDateTime() rather than from the phone
        // clock.
        String to = GettingData.CurrentdateToiso6(JavaBean.getUnitDateTime());
        logapicall(from, to);
    }

        /**
         * Loads one whole day from 00:00:00 to 23:59:59 of tvvalue, which is expected as
         * yyyy-MM-dd because the time is appended after a space. Setting urlflag to "2" routes the
         * result to customwebView.
         */
        private void Customdateurl(String tvvalue) {
        urlflag="2";
        String from = GettingData.CurrentdateToiso6(tvvalue+" 00:00:00");
        String to = GettingData.CurrentdateToiso6(tvvalue+" 23:59:59");
        logapicall(from,to);
    }
    /**
     * The response is routed by urlflag as it stood when the request was sent: the request's flag
     * is put back before the response or error is handled. Without a device id no request is made
     * and the current tab goes straight to the no-data state. Any Volley error also ends in the
     * no-data state.
     */
    private void logapicall(String from,String to) {
        String fullIpAddress = JavaBean.IpAddress(pressureLog.this);
        String api = "/pressure/log?device_id=";
        if (deviceid != null) {
            // from and to are inserted into the query string as they are, with no encoding.
            String uri = fullIpAddress + api + deviceid + "&from=" + from + "&to=" + to;
            // Captured per request, because another load can change urlflag before this response
            // arrives. For example, the chosen-day preload switches it to "2" while a last-hour
            // reply may still be pending.
            String requestflag = urlflag;

            StringRequest stringRequest = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    print(uri);
                    print("========================================================================");
                    print(response);
                    urlflag = requestflag;
                    getResponse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    urlflag = requestflag;
                    nodatashowfunc();
                }
            }) {
            };
            // A new queue is made for every call. The finished listener stops it once its single
            // request completes, success or error.
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
            requestQueue.add(stringRequest);
        } else {
            nodatashowfunc();
        }
    }
    /**
     * Parses the reply as a JSON array of rows with dt, high_value, low_value, high_limit and
     * low_limit fields. It converts dt with GettingData.iso6todate and the numeric strings to
     * floats, then passes the rows to createWebViewchart. An empty array or a JSON error leads to
     * nodatashowfunc.
     */
    private void getResponse(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            if(jsonArray.toString().equals("[]")){
                nodatashowfunc();
                return;
            }
            JSONObject jsonObject = new JSONObject();
            JSONArray array = new JSONArray();

            if (jsonArray.length() == 0 || jsonArray.equals("")) return;

            // Rows arrived, so the no-data mark is cleared for whichever view this response
            // belongs to.
            if(urlflag=="1") {
                dailynodata = "0";
            }else if(urlflag=="2") {
                customnodata = "0";
            }

            // One JSONObject is reused for every row, but each row is stored as a string snapshot
            // through toString, so later rows do not overwrite earlier ones.
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject jsonObject2 = jsonArray.getJSONObject(index);
                print("data => "+jsonObject2.toString());
                String dt = jsonObject2.getString("dt");
                dt = GettingData.iso6todate(dt);
                jsonObject.put("date", dt);
                // The four values arrive as strings and are parsed to floats, so the page gets
                // numbers.
                jsonObject.put("high_value",Float.parseFloat(jsonObject2.getString("high_value")));
                jsonObject.put("low_value",Float.parseFloat(jsonObject2.getString("low_value")));
                jsonObject.put("high_limit",Float.parseFloat(jsonObject2.getString("high_limit")));
                jsonObject.put("low_limit",Float.parseFloat(jsonObject2.getString("low_limit")));
                // The array holds JSON strings rather than objects, which is why the page script
                // runs JSON.parse on each entry.
                array.put(jsonObject.toString());
            }
            createWebViewchart(array);
            print("Chartdata"+array.toString());
        } catch (JSONException e) { e.printStackTrace();  nodatashowfunc(); }
    }

        /**
         * Shows the no-data panel in place of the view that the current request targets, while
         * its tab is selected, and records that for the tab switcher.
         */
        void nodatashowfunc(){
            // The dialog is dismissed first so it does not stay up after a failed or empty load.
            if (progressDialog != null) { progressDialog.dismiss();}
            if(urlflag=="1") {
                dailynodata = "1";
                myWebView.setVisibility(View.GONE);
                if (JavaBean.getTabselect().equals("0")) noDataTVID.setVisibility(View.VISIBLE);
            }
            else if(urlflag=="2") {
                customwebView.setVisibility(View.GONE);
                if (JavaBean.getTabselect().equals("1")) noDataTVID.setVisibility(View.VISIBLE);
                customnodata= "1";
            }
    }

    /**
     * Once a chart has loaded, shows the view for the current tab from JavaBean, or the no-data
     * panel if that tab's no-data flag is "1". It always hides the other tab's chart. Runs from
     * the WebView progress callbacks.
     */
    void showalldata(){
        if(showdata.equals("yes")) {
            String tabselect = JavaBean.getTabselect();
            if (tabselect.equals("0")) {
                customwebView.setVisibility(View.GONE);
                if(dailynodata=="1") {
                    myWebView.setVisibility(View.GONE);
                    noDataTVID.setVisibility(View.VISIBLE);
                }else{
                    myWebView.setVisibility(View.VISIBLE);
                    noDataTVID.setVisibility(View.GONE);
                }

            }else if (tabselect.equals("1")) {
                myWebView.setVisibility(View.GONE);
                if(customnodata=="1") {
                    customwebView.setVisibility(View.GONE);
                    noDataTVID.setVisibility(View.VISIBLE);
                }else{
                    customwebView.setVisibility(View.VISIBLE);
                    noDataTVID.setVisibility(View.GONE);
                }

            }
            if(progressDialog!=null)   {progressDialog.dismiss();}

        }
    }
    /**
     * Builds a complete HTML page as one string and loads it into the WebView chosen by urlflag.
     * The rows are embedded as a script array literal, and moment turns each 'YYYY-MM-DD HH:mm:ss'
     * date into epoch milliseconds for the date axis. Four line series are drawn: the two
     * pressures and the two limits on a fixed 0 to 10 bar axis. The script also fills the table
     * cells with min, max and average per pressure, to one decimal place.
     */
    void createWebViewchart(JSONArray jsonArray) {
        // Min and max use filter(Number), which drops zeros. For [0, 2.5, 3] the min is 2.5,
        // labelled with that row's HH:mm time. If every value is zero, the filtered min is
        // Infinity, so the branch falls back to the unfiltered array and shows no time. Averages
        // keep zeros: [1, 2, 3] gives 6 / 3 = 2.0.
        String chartDesign = "<html><head>\n" +
                "<script src='file:///android_asset/mobile-js/jquery.dev.js.js'></script>\n"+
                " <script src='file:///android_asset/mobile-js/jquery.min.js'></script>\n"+
                " <link href='file:///android_asset/mobile-js/bootstrap.min.js' rel='stylesheet' >\n"+
                " <link href='file:///android_asset/mobile-js/bootstrap.min.css' rel='stylesheet' >\n"+
                " <script src='file:///android_asset/mobile-js/amcharts.core.js'></script>\n"+
                " <script src='file:///android_asset/mobile-js/amcharts.charts.js'></script>\n"+
                " <script src='file:///android_asset/mobile-js/amcharts.animated.js'></script>\n"+
                " <script src='file:///android_asset/mobile-js/moment.js'></script>\n"+
                " <style> #chart {width: 100%;height:350px;}" +
                ".Temperaturetable {\n" +
                "  display: table;\n" +
                "  background: linear-gradient(330deg, #7ec458 0%, #32b1cc 80%);\n" +
                "  -webkit-background-clip: text;\n" +
                "  -webkit-text-fill-color: transparent;\n" +
                "  font-weight: bold;\n" +
                "}\n" +
                ".card-horizontal {\n" +
                "    display: flex;\n" +
                "}"+
                "</style></head>\n" +
                "    <body>\n" +
                "<table style= 'width:100% '>\n"+
                " <tr>\n"+
                "  <td id='ipmin' style = 'padding-bottom: 10px;padding-left: 20px;padding-top: 20px; ' class= 'unselectable '></td>\n"+
                " <td id='imin' style = 'padding-bottom: 10px; padding-top: 20px;font-weight: bold; ' class= 'unselectable'></td>\n"+
                "</tr>\n"+
                "<tr>\n"+
                "  <td id='ipmax' style = 'padding-bottom: 10px;padding-left: 20px;' class= 'unselectable '></td>\n"+
                "  <td id='imax'  style = 'padding-bottom: 10px; font-weight: bold;' class= 'unselectable'></td>\n"+
                " </tr>\n"+
                " <tr>\n"+
                "   <td id= 'ipavg' style = 'padding-bottom: 10px;padding-left: 20px; ' class= 'unselectable '></td>\n"+
                "  <td id= 'iavg'  style = 'padding-bottom: 10px; font-weight: bold; ' class= 'unselectable'></td>\n"+
                " </tr>\n"+
                " <tr>\n"+
                " <td id= 'opmin' style = 'padding-bottom: 10px;padding-left: 20px; ' class= 'unselectable '></td>\n"+
                " <td id= 'omin'  style = 'padding-bottom: 10px; font-weight: bold; ' class= 'unselectable '></td>\n"+
                "</tr>\n"+
                " <tr>\n"+
                "   <td id= 'opmax' style = 'padding-bottom: 10px;padding-left: 20px; ' class= 'unselectable '></td>\n"+
                "   <td id= 'omax'  style = 'padding-bottom: 10px; font-weight: bold; ' class= 'unselectable'></td>\n"+
                " </tr>\n"+
                "<tr>\n"+
                "  <td id= 'opavg' style = 'padding-bottom: 10px;padding-left: 20px; ' class= 'unselectable'></td>\n"+
                "  <td id= 'oavg'  style = 'padding-bottom: 10px; font-weight: bold; ' class= 'unselectable'></td>\n"+
                " </tr>\n"+
                " </table>\n"+
                "\t<div id='chart'></div>\n" +
                "    <script>\n" +
                "   // am4core.useTheme(am4themes_animated);\n" +
                "  am4core.addLicense('ch-custom-attribution'); \n"+
                "    var chart = am4core.create(\"chart\", am4charts.XYChart);\n" +
                "    chart.paddingTop = 40;\n" +
                "  var maindata = " + jsonArray + ";\n" +
                "  var mdata = maindata.map(x => JSON.parse(x)); \n" +
                "      var data = []; \n" +
                "      mdata.map(x => {  \n" +
                "      x.date = moment(x.date, 'YYYY-MM-DD HH:mm:ss').valueOf(); \n" +
                "      data.push(x); \n" +
                "      }); \n" +
                "    chart.data = data;\n" +
                "    var categoryAxis = chart.xAxes.push(new am4charts.DateAxis());\n" +
                "    categoryAxis.renderer.grid.template.location = 0;\n" +
                "    categoryAxis.tooltip.disabled = true;\n" +
                "    //categoryAxis.renderer.minGridDistance = 30;\n" +
                "    var valueAxis = chart.yAxes.push(new am4charts.ValueAxis());\n" +
                "   valueAxis.tooltip.disabled = true;\n" +
                "   valueAxis.min = 0;\n" +
                "   valueAxis.max = 10;\n" +
                "   valueAxis.title.rotation = 0;\n" +
                "   valueAxis.title.text = '(bar)';\n" +
                "   valueAxis.title.dy = -30;\n" +
                "   valueAxis.title.align = 'center';\n" +
                "   valueAxis.title.valign = 'top';\n" +
                "   valueAxis.layout = 'absolute';\n" +
                "   function createSeries(field, name,colors,strokewidth) {\n" +
                "  var series = chart.series.push(new am4charts.LineSeries());\n" +
                "  series.dataFields.valueY = field;\n" +
                "  series.dataFields.dateX = \"date\";\n" +
                "  series.name = name;\n" +
                "  series.tooltipText = \"{dateX.formatDate('dd-MM-YYYY HH:mm')}: [b]{valueY} Bar[/]\";\n" +
                "  series.strokeWidth = strokewidth;\n" +
                "  series.stroke = am4core.color(colors);\n" +
                "  // Set up tooltip\n" +
                "  series.adapter.add(\"tooltipText\", function(ev) {\n" +
                "    var text = \"[bold]{dateX.formatDate('HH:mm')}[/]\\n\"\n" +
                "    chart.series.each(function(item) {\n" +
                "      if (!item.isHidden) {\n" +
                "        text += \"[\" + item.stroke.hex + \"] \" + item.name + \": {\" + item.dataFields.valueY + \"} bar\\n\";\n" +
                "      }\n" +
                "    });\n" +
                "    return text;\n" +
                "  });\n" +
                "  series.tooltip.getFillFromObject = false;\n" +
                "  series.tooltip.background.fill = am4core.color(\"#fff\");\n" +
                "  series.tooltip.label.fill = am4core.color(\"#00\");\n" +
                "  series.tooltip.defaultState.transitionDuration = 0;\n" +
                "  series.tooltip.hiddenState.transitionDuration = 0;\n" +
                "    series.tooltip.label.fontSize = 12;\n" +
                "       var scrollbarX = new am4charts.XYChartScrollbar();\n" +
                "      scrollbarX.series.push(series);\n" +
                "      chart.scrollbarX = scrollbarX;\n" +
                "      chart.scrollbarX.minHeight = 35;\n" +
                "      chart.scrollbarX.parent = chart.bottomAxesContainer;\n" +
                "  return series;\n" +
                "}\n" +
                "    createSeries(\"high_value\", \"Pressure 1\",\"#428bca\",2);\n" +
                "    createSeries(\"low_value\", \"Pressure 2\",\"#006C11\",2);\n" +
                "    createSeries(\"low_limit\", \"Low limit\",\"#ED282B\",0.5);\n" +
                "    createSeries(\"high_limit\", \"High limit\",\"#ED282B\",0.5);\n" +
                "    chart.legend = new am4charts.Legend();\n" +
                "     chart.legend.fontSize = 12;\n" +
                "    chart.legend.labels.template.maxWidth = 95;\n" +
                "    chart.cursor = new am4charts.XYCursor();\n" +
                "    chart.cursor.behavior = 'none';\n"+
                "\tchart.cursor.maxTooltipDistance = -1; \n"+
                "var ippres=[];\n"+
                "var oppres=[];\n"+
                "var presdate=[];\n"+
                "var mdata1 = maindata.map(x => JSON.parse(x));\n"+
                "mdata1.map(x => {\n"+
                "let prdate = moment(x.date).format('HH:mm');\n"+
                "presdate.push(prdate);\n"+
                "ippres.push(x.high_value);\n"+
                "oppres.push(x.low_value);\n"+
                " });\n"+
                " var qi = Math.min.apply(Math, ippres.filter(Number));\n"+
                "var qa = Math.max.apply(Math, ippres.filter(Number));\n"+
                "var qoi = Math.min.apply(Math, oppres.filter(Number));\n"+
                "var qoa = Math.max.apply(Math, oppres.filter(Number));\n"+
                "var imin;\n"+
                "var imax;\n"+
                "var omin;\n"+
                " var omax;\n"+
                " var imindate;\n"+
                " var imaxdate;\n"+
                " var iminindex;\n"+
                " var imaxindex;\n"+
                " var omindate;\n"+
                "var omaxdate;\n"+
                " var ominindex;\n"+
                " var omaxindex;\n"+
                "   if(qi == Infinity||qi ==-Infinity)"+
"{\n"+
"      imin = Math.min.apply(Math, ippres);\n"+
"      imindate = '';\n"+"      iminindex = ippres.indexOf(imin);\n"+
"     }\n"+
"     else{\n"+
"       imin = qi;\n"+
"       iminindex = ippres.indexOf(imin);\n"+
"       imindate = '@ ' +presdate[iminindex];\n"+
"     }\n"+
"     if(qa == Infinity||qa ==-Infinity ){\n"+
"      imax = Math.max.apply(Math, ippres);\n"+
"      imaxdate = '';\n"+
"      imaxindex = ippres.indexOf(imax);\n"+
"     }\n"+
"     else{\n"+
"      imax = qa;\n"+
"      imaxindex = ippres.indexOf(imax);\n"+
"      imaxdate = '@ ' +presdate[imaxindex];\n"+
"     }\n"+
"     \n"+
"     if(qoi == Infinity||qoi ==-Infinity){\n"+
"        omin = Math.min.apply(Math, oppres);\n"+
"        omindate = '';\n"+
"        ominindex = oppres.indexOf(omin);\n"+
"        console.log(ominindex);\n"+
"     }\n"+
"     else{\n"+
"        console.log(ominindex);\n"+
"        omin = qoi;\n"+
"        ominindex = oppres.indexOf(omin);\n"+
"        omindate = '@ ' +presdate[ominindex];\n"+
"     }\n"+
"     \n"+
"     if(qoa == Infinity||qoa ==-Infinity){\n"+
"       omax = Math.max.apply(Math, oppres);\n"+
"       omaxdate = '';\n"+
"       omaxindex = oppres.indexOf(omax);\n"+
"     }\n"+
"     else{\n"+
"       omax = qoa;\n"+
"      omaxindex = oppres.indexOf(omax);\n"+
"      omaxdate = '@ ' +presdate[omaxindex];\n"+
"     }\n"+
"  const isum=ippres.reduce((a, b) => a + b);\n"+
"  const iavg=(isum/ippres.length).toFixed(1);\n"+
"  const osum=oppres.reduce((a, b) => a + b);\n"+
 " const oavg=(osum/oppres.length).toFixed(1);\n"+
"document.getElementById('ipmin').innerHTML = 'Pressure 1.Min' + imindate;\n"+
"document.getElementById('ipmax').innerHTML = 'Pressure 1.Max' + imaxdate;\n"+
"document.getElementById('ipavg').innerHTML = 'Pressure 1.Avg';\n"+
 " document.getElementById('opmin').innerHTML = 'Pressure 2.Min'+omindate;\n"+
 " document.getElementById('opmax').innerHTML = 'Pressure 2.Max'+omaxdate;\n"+
 " document.getElementById('opavg').innerHTML = 'Pressure 2.Avg';\n"+
 " document.getElementById('imin').innerHTML = (imin).toFixed(1) +' bar';\n"+
 " document.getElementById('imax').innerHTML = (imax).toFixed(1) +' bar';\n"+
 " document.getElementById('omin').innerHTML = (omin).toFixed(1) +' bar';\n"+
 " document.getElementById('omax').innerHTML = (omax).toFixed(1) +' bar';\n"+
 " document.getElementById('iavg').innerHTML = iavg +' bar';\n"+
 " document.getElementById('oavg').innerHTML = oavg +' bar';\n"+
                "             </script>\n" +
                "           </body>\n" +
                "          </html>";
        // The view is picked by urlflag, which logapicall has already restored to the flag of the
        // request that produced these rows.
        if (urlflag == "1") {
            myWebView.loadDataWithBaseURL(null, chartDesign, "text/html", "utf-8", null);
            myWebView.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int newProgress) {
                    // At 100 the page has finished loading. Nothing is shown until then, and only
                    // if a progress dialog exists.
                    if (newProgress == 100   ) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            showdata="yes";
                            showalldata();
                            // After the first daily chart, preload today's chart for the custom tab
                            if(loadingflag=="0"){
                                // Customdateurl switches urlflag to "2", so the response to this
                                // request goes to the custom view.
                                dailyflag = "1";
                                // Done only on the daily path and only while loadingflag is "0".
                                // This loads the default day into the hidden custom view, so tab 1
                                // has a chart ready.
                                Customdateurl(fromDate);
                            }
                        }
                    }
                }
            }); }
            else if(urlflag=="2"){
            // The chosen-day page only updates visibility when it finishes. It triggers no further
            // loads.
            customwebView.loadDataWithBaseURL(null, chartDesign, "text/html", "utf-8", null);
            customwebView.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int newProgress) {
                    if (newProgress == 100   ) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            showdata="yes";
                            showalldata();
                        }
                    }
                }
            });
        }
    }

    /**
     * Debug logging under the tag "TAG".
     */
    void print(String message) {
        Log.d("TAG", "print: " + message);
    }

    /**
     * Reverses the three parts of a date and joins them with slashes: yyyy-MM-dd becomes
     * dd/MM/yyyy, and a slash-separated date has its first and last parts swapped. Input with
     * fewer than three parts throws ArrayIndexOutOfBoundsException.
     */
    public static String getDateformatt(String fromDate) {
        String datefrom;
        if (fromDate.contains("-")) {
            String[] split = fromDate.split("-");
            datefrom = split[2] + "/" + split[1] + "/" + split[0];
        } else {
            String[] split = fromDate.split("/");
            datefrom = split[2] + "/" + split[1] + "/" + split[0];
            }

        return datefrom;
    }
    /**
     * Paints the text with a two-colour linear gradient. The gradient width is measured from a
     * fixed sample string rather than the TextView's own text, and CLAMP repeats the end colours
     * past that width.
     */
    public void textviewtextcolor(final TextView tv){
        float width = tv.getPaint().measureText("DCON, DCON");
        Shader textShader=new LinearGradient(0, 100, width, tv.getTextSize(),
                new int[]{
                        Color.parseColor("#32b1cc"),
                        Color.parseColor("#7ec458"),
                }, null, Shader.TileMode.CLAMP);
        tv.getPaint().setShader(textShader);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start resets to tab 0 and reloads the last hour, so returning to the screen always
        // refreshes the daily chart.
        JavaBean.setTabselect("0");
        createProgressDialog();
        last1hourfromurl();
    }

    /**
     * A new dialog is made on every call. The back button can cancel it, and the load still
     * continues in the background.
     */
    private void createProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading..");
        progressDialog.setMessage("please wait..!!");
        progressDialog.setCancelable(true);
        progressDialog.show();
    }
    /**
     * Applies the visibility for the tab stored in JavaBean from the current no-data flags. The
     * first time tab 1 opens, it also starts a load of the default day and sets loadingflag so
     * later switches reuse that chart. The visibility set here may be updated again by showalldata
     * when a pending chart finishes.
     */
    public void showSelectedTab(){
        String tabselect = JavaBean.getTabselect();
        Log.d("TAG", "showSelectedTab: " + tabselect);
        if(tabselect.equals("0")) {
            if(dailynodata=="1") {
                noDataTVID.setVisibility(View.VISIBLE);
                myWebView.setVisibility(View.GONE);
                customwebView.setVisibility(View.GONE);
                todaylogLL.setVisibility(View.GONE);
            }else{
                noDataTVID.setVisibility(View.GONE);
                myWebView.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE, so the custom view keeps its size while the daily
                // chart is shown.
                customwebView.setVisibility(View.INVISIBLE);
                todaylogLL.setVisibility(View.GONE);
            }
        }else if(tabselect.equals("1"))
        {
            if(loadingflag=="0") {
                createProgressDialog();
                Customdateurl(fromDate);
                // Set after the request starts, so the chosen-day preload in the daily progress
                // callback no longer runs after this.
                loadingflag="1";
            }
            if(customnodata=="1") {
                noDataTVID.setVisibility(View.VISIBLE);
                todaylogLL.setVisibility(View.VISIBLE);
                myWebView.setVisibility(View.GONE);
                customwebView.setVisibility(View.GONE);
            }else{
                noDataTVID.setVisibility(View.GONE);
                myWebView.setVisibility(View.GONE);
                todaylogLL.setVisibility(View.VISIBLE);
                customwebView.setVisibility(View.VISIBLE);
            }
        }


    }

    /**
     * Fills the two pressure labels from the live packet. It does nothing when the live packet is
     * null or the text "null", or when pressureEdData returns "0". Field 31 of the comma-separated
     * packet must hold two numbers joined by a hyphen: the first is shown as Pressure 1 and the
     * second as Pressure 2.
     */
    public void pressuredetails(){
        String livePackets = JavaBean.getLivePacket();
        if(livePackets == null) return;
        if(livePackets.equals("null")) return;
            String[] split2 = livePackets.split(",");
            if(pressureEdData().equals("0")) return;
            String opprespstr = split2[31];
            String[] opprespsp =  opprespstr.split("-");
            String opprepres1;
            String opprepres2;

            // Both parts are parsed as floats, so a non-numeric part throws NumberFormatException.
            if(Float.parseFloat(opprespsp[0]) <Float.parseFloat(opprespsp[1])) {
                 opprepres1 = opprespsp[0];
                 opprepres2 = opprespsp[1];
            }else{
                 opprepres1 = opprespsp[0];
                 opprepres2 = opprespsp[1];
            }

            inputpressure.setText("Pressure 1  : " + opprepres1 + " bar ");
            outputpressure.setText("Pressure 2  : " + opprepres2 + " bar");
    }

    /**
     * Returns "0" when the first packet is missing or is the text "null". Otherwise it returns the
     * part before the first hyphen of field 36 of that comma-separated packet. pressuredetails
     * treats "0" as a reason to leave the labels unchanged.
     */
    private String pressureEdData() {
        String firstPackets = JavaBean.getFirstPackets();
        if (firstPackets == null) return "0";
        if (TextUtils.equals(firstPackets, "null")) return "0";

        String[] split = firstPackets.split(",");
        String value = split[36];
        String[] split_ = value.split("-");
        return split_[0];
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu,menu);
        return true;
    }

    /**
     * The action-bar up arrow and the home menu icon both go back, then the item is also passed to
     * the superclass handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case android.R.id.home:
            case R.id.homeIconID:
                onBackPressed();

                    break;
            }

        return super.onOptionsItemSelected(item);
    }
}
