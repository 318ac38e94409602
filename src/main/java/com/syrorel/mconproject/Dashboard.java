/*
 * Dashboard screen that shows one grid tile per unit from a dashboard JSON response fetched with
 * Volley, polled every 45 seconds while the screen is visible. onStart reads the user's selected
 * units, shows the cached last response when offline, builds the serial list level "0" users need,
 * then sends a request and starts the timer. Each response flows through makeServiceCall into
 * getResponse, which rebuilds the packet lists, caches the raw text and hands the lists to
 * gridAdapter. The search box, the error handler and item clicks all read and replace the same
 * shared packet lists, so these fields are the state that ties the methods together.
 */
package com.syrorel.mconproject;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.syrorel.mconproject.dashboardSetting.DashboardSetting;
import com.syrorel.mconproject.dashboardSetting.ListAllDevices;
import com.syrorel.mconproject.settings.OtherSetting;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Dashboard extends AppCompatActivity {

    private ProgressDialog progressDialog;
    /**
     * Units chosen by a level "0" user. onStart overwrites the set created in onCreate with the
     * stored set, which is null when nothing was saved.
     */
    private Set<String> selectedUnitArrayList;
    private String getIpAddress, versionName;
    String userMobileNo, userLevel;
    /**
     * Parallel lists: index i of livePacketArrayList and of secondPacketArray come from the same
     * unit key. The two filter lists are what the adapter shows, and after an empty search they
     * are the very same objects as the full lists.
     */
    private ArrayList<String> livePacketArrayList, filterLivePacketArray, secondPacketArray, filterSecondPacketArray;
    DashboardBaseAdapter dashboardBaseAdapter;
    private Timer startTimer;
    /**
     * The Timer fires on its own thread. handler is built during field setup on the main thread,
     * so the work it posts runs where views and the Volley queue may be used.
     */
    private TimerTask timerTask;
    final Handler handler = new Handler();
    private GridView gridView;
    private ImageView noInternetImg;
    /**
     * Latest successful response, keyed by unit id; itemClicked looks units up here.
     */
    private JSONObject dashboardObj;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * dashboardSP is only assigned in getStoredResponse, and it opens the same "LoginFile" store
     * as sharedPreferences; storeDashboardResponse depends on that assignment having happened.
     */
    private SharedPreferences tokenSP, sharedPreferences, dashboardSP;
    private FirebaseAnalytics firebaseAnalytics;
    private RequestQueue MyrequestQueue;
    /**
     * server_time of the last unit parsed, passed to the adapter with each reload.
     */
    String serverTime;
    /**
     * Comma-joined serials built by adminUnits and appended to the level "0" URL by sendUrl.
     */
    StringBuilder formSerialNum;
    /**
     * A non-empty searchQuery freezes the grid against new responses; showUpdateAlert flips to
     * "no" after the first update prompt.
     */
    String searchQuery = "", showUpdateAlert = "yes";




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        setTitle("Dashboard");

        gridView = findViewById(R.id.gridViewID);
        noInternetImg = findViewById(R.id.noInternetConnectionImgID);
        swipeRefreshLayout = findViewById(R.id.dashRefreshID);
        tokenSP  = getSharedPreferences("tokenFile", Context.MODE_PRIVATE);
        sharedPreferences = getSharedPreferences("LoginFile", MODE_PRIVATE);
        userLevel = sharedPreferences.getString("userLevel", "");
        // One queue serves every dashboard request for the life of the activity.
        MyrequestQueue = Volley.newRequestQueue(this);
        getIpAddress = JavaBean.getIpAddress(this);
        versionName = BuildConfig.VERSION_NAME;
        noInternetImg.setVisibility(View.GONE);
        selectedUnitArrayList = new LinkedHashSet<>();
        livePacketArrayList = new ArrayList<>();
        filterLivePacketArray = new ArrayList<>();
        secondPacketArray = new ArrayList<>();
        // With no stored number the Crashlytics user id is left unset.
        userMobileNo = sharedPreferences.getString("userMobileNo", null);
        JavaBean.setLoginNumber(userMobileNo);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        if (userMobileNo != null) FirebaseCrashlytics.getInstance().setUserId(userMobileNo);


        // Only warns when offline; the fetch itself starts in onStart.
        checkConnection();
        swipeToRefresh();
        playWelcomeAudio();


        //for progress loading
        if (GettingData.isNetworkConnected(this)){progressDialog();}

    }

    @Override
    protected void onStart() {
        super.onStart();

        //fetching selected units
        selectedUnitArrayList = sharedPreferences.getStringSet("selectedUnitArrayList", null);

        // Runs before any request goes out, so dashboardSP is set before a response can be cached.
        // Cached data is replayed only when there is no network.
        getStoredResponse();
        // Must precede sendUrl, which reads the formSerialNum built here. For a level "0" user
        // with no selection this opens the unit picker instead.
        adminUnits();


        // One immediate request, then the timer takes over after 45 seconds.
        if (GettingData.isNetworkConnected(this)){
            sendUrl();
            startTimer();
        }

    }


    private void youtubebtn_click() {
        // Fetches a small JSON object from the server's "youtube/" path and opens its "youtube"
        // URL, first in the YouTube app and, when that app is missing, in any app that can view
        // the link.
        String geturl = JavaBean.IpAddress(Dashboard.this) + "youtube/";

        StringRequest request = new StringRequest(Request.Method.GET, geturl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        print("========================================================================");
                        print(response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws when "privacy_policy" is absent, so such a response
                            // ends in the catch and opens nothing.
                            jsonObject.getString("privacy_policy");
                            String youtubeUrl = jsonObject.getString("youtube");
                            if (youtubeUrl != null) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setPackage("com.google.android.youtube");
                                    intent.setData(Uri.parse(youtubeUrl));
                                    startActivity(intent);

                                } catch (ActivityNotFoundException ex) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(youtubeUrl));
                                    startActivity(intent);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                        }

                    }
                }, new Response.ErrorListener() {
            // Failures are silent; nothing is shown to the user.
            @Override
            public void onErrorResponse(VolleyError error) {



            }
        }) {
        };
        // A separate queue per click, stopped once its single request finishes so its worker
        // threads end.
        RequestQueue queue = Volley.newRequestQueue(Dashboard.this);
        queue.addRequestFinishedListener(finished -> queue.stop());
        queue.add(request);
    }






    @Override
    protected void onStop() {
        super.onStop();
        // Polling stops whenever the screen is stopped and is restarted from onStart.
        stopTimer();
    }

    /**
     * The first run comes a full 45 seconds after scheduling; callers send their own immediate
     * request. Each call builds a fresh Timer and TimerTask.
     */
    void startTimer() {
        startTimer = new Timer();
        initializeTimerTask();
        startTimer.schedule(timerTask, 45000, 45000);
    }

    void stopTimer() {
        // The null check lets this run when no timer was ever started, as in the error path or
        // onStop before any network.
        if (startTimer != null) {
            startTimer.cancel();
            startTimer = null;
        }
    }

    /**
     * TimerTask.run executes on the Timer thread, so the request is posted to the main thread
     * rather than sent from there.
     */
    void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        sendUrl();
                    }
                });
            }
        };
    }

    /**
     * Builds the dashboard URL from the server base address and the stored token. Level "0" users
     * get a request only when they have selected units, and it carries their serial list; every
     * other level gets the unfiltered dashboard.
     */
    void sendUrl() {
        String tokenId = tokenSP.getString("token",null);
        String dashUrl = getIpAddress+"dashboard&type=otp&p=app&token_id="+tokenId+"&product="+"MCON";
        // The URL is handed to JavaBean before the level suffix is added, so JavaBean keeps the
        // base form.
        JavaBean.setDashUrl(dashUrl);
        if(userLevel.equals("0")){
            if((selectedUnitArrayList != null)&&(selectedUnitArrayList.size()!=0)){

                // For selected serials 101 and 205 this appends "&level=0&serial=101,205".
                dashUrl = dashUrl+"&level=0&serial="+formSerialNum;
                makeServiceCall(dashUrl);
            }
        }else{
            makeServiceCall(dashUrl);
        }
    }

    /**
     * Only level "0" users pick units. The set is re-read so changes made on the picker screen
     * apply when this screen starts again.
     */
    void adminUnits() {
        if(userLevel.equals("0")){
             selectedUnitArrayList = sharedPreferences.getStringSet("selectedUnitArrayList",null);
            if((selectedUnitArrayList != null)&&(selectedUnitArrayList.size()!=0)){
                Iterator iterator = selectedUnitArrayList.iterator();
                //Traversing set elements
                formSerialNum = new StringBuilder();

                while (iterator.hasNext()) {
                    String unitSerialNum  = iterator.next().toString();
                    formSerialNum.append(unitSerialNum).append(",");
                }
                // Removes the trailing separator: 101 then 205 give "101,205," and then "101,205".
                // The set is non-empty here, so a comma always exists.
                formSerialNum.deleteCharAt((formSerialNum.lastIndexOf(",")));
            }else{
                // Empties the grid and closes the loading dialog before sending the user to pick
                // units.
                filterLivePacketArray.clear();
                if (progressDialog != null) progressDialog.dismiss();
                 gridAdapter();
                Intent i = new Intent(this, ListAllDevices.class);
                startActivity(i);
                GettingData.normalToast(this, "No Unit Found.Please Select Unit");
            }


        }

    }

    private void swipeToRefresh() {
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Online, it fetches now and restarts the cycle so the next poll comes a
                        // full 45 seconds later; offline, the spinner is stopped at once because
                        // no response will arrive to end it.
                        if (GettingData.isNetworkConnected(Dashboard.this)) {
                            sendUrl();
                            stopTimer();
                            startTimer();

                        } else swipeRefreshLayout.setRefreshing(false);
                    }
                }
        );
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dashboard_menu, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Lets the expanded search field take the whole action bar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit and every keystroke both refilter, so the grid tracks the text live;
                // returning false keeps SearchView's default handling.
                searchQuery = query;
                doFilter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchQuery = newText;
                doFilter(newText);
                return false;
            }
        });

        return true;
    }

    /**
     * Rebuilds the shown lists from the full ones. An empty query restores the full lists by
     * reference; otherwise a packet is kept when field 4 or field 1 of its comma-separated text
     * contains the query, ignoring case. Packet "a,T-12,b,c,Pump 1" matches "pump" through field
     * 4. Each live packet needs at least five fields.
     */
    private void doFilter(String query) {
        ArrayList<String> filterArrayList = new ArrayList<>();
        if (query.isEmpty()) {
            filterLivePacketArray = livePacketArrayList;
            filterSecondPacketArray = secondPacketArray;

        } else {
            filterSecondPacketArray = new ArrayList<>();
            for (String myString : livePacketArrayList) {
                String[] splitArray = myString.split(",");
                String fieldName = splitArray[4];
                String typeAndSerial = splitArray[1];
                if (fieldName.toLowerCase().contains(query.toLowerCase()) || typeAndSerial.toLowerCase().contains(query.toLowerCase())) {
                    filterArrayList.add(myString);
                    // The grid pairs each live packet with the second packet at the same position.
                    filterSecondPacketArray.add(secondPacketArray.get(livePacketArrayList.indexOf(myString)));
                }
            }
            filterLivePacketArray = filterArrayList;
        }
        gridAdapter();

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search item is consumed here; the other handled items still fall through to the
        // superclass.
        switch (item.getItemId()){
            case R.id.Youtubebtn:
                    youtubebtn_click();
                break;
            case R.id.action_search:
                return true;
            case R.id.setting://Open setting page
                Intent intent = new Intent(this, DashboardSetting.class);
                startActivity(intent);
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Sends the dashboard request on the shared queue. Any response closes the loading dialog.
     * Among errors, only those whose text contains "NoConnection" empty the grid, show the offline
     * image and stop polling, after which only a swipe or a new onStart resumes it; every error
     * ends the refresh spinner.
     */
    private void makeServiceCall(String url) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (progressDialog != null) progressDialog.cancel();
                        print(response);

                        // While the search box holds any text, fresh responses are dropped so they
                        // don't overwrite the filtered grid; polling results apply again only once
                        // the query is cleared. The refresh spinner ends either way.
                        if (searchQuery.equals("")) getResponse(response);
                        else swipeRefreshLayout.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String err = error.toString();
                if (progressDialog != null) progressDialog.cancel();

                if(err.contains("NoConnection")){
                    // After an empty search this list is the same object as livePacketArrayList,
                    // so clearing it empties both.
                    if (filterLivePacketArray != null) {
                        filterLivePacketArray.clear();
                    } else filterLivePacketArray = new ArrayList<>();

                    noInternetImg.setVisibility(View.VISIBLE);

                    stopTimer();
                    gridAdapter();
                    setTitle("Dashboard");
                }

                swipeRefreshLayout.setRefreshing(false);

            }
        });

        MyrequestQueue.add(stringRequest);
    }

    /**
     * Caches the raw response in "LoginFile". Writing "" marks the cache as empty, since
     * getStoredResponse ignores "".
     */
    private void storeDashboardResponse(String dashboardResponse) {
        dashboardSP.edit().putString("dashboardResponse",dashboardResponse).apply();
    }

    private void getStoredResponse() {
        dashboardSP = getSharedPreferences("LoginFile", MODE_PRIVATE);
        String storedResponse = dashboardSP.getString("dashboardResponse","");
        // A cached response is used only when one exists and the device is offline; online, the
        // live request supplies the data.
        if((!storedResponse.equals(""))&&(!GettingData.isNetworkConnected(this))){
            noInternetImg.setVisibility(View.GONE);
            getResponse(storedResponse);
        }
    }

    /**
     * Parses a dashboard response into fresh lists, so any filtered view is discarded and
     * filterSecondPacketArray again aliases secondPacketArray. A response with "state" is a status
     * reply, and any state other than "failed" leaves the grid as it was because gridAdapter is
     * not called. Otherwise every top-level key is a unit id.
     */
    private void getResponse(String response){
        swipeRefreshLayout.setRefreshing(false);
        livePacketArrayList = new ArrayList<>();
        filterLivePacketArray = new ArrayList<>();
        secondPacketArray = new ArrayList<>();
        filterSecondPacketArray = secondPacketArray;
        try {
            dashboardObj = new JSONObject(response);
            if (dashboardObj.has("state")) {
                String state = dashboardObj.getString("state");
                // The cache is wiped so an offline start does not replay a rejected session. With
                // a message the user sees it first; without one they go straight to login.
                if (state.equals("failed")) {
                    if (dashboardObj.has("message")) {
                        String message = dashboardObj.getString("message");
                        storeDashboardResponse("");
                        faildedalert(message);
                    } else {
                        storeDashboardResponse("");
                        navigateToLogin();
                    }
                }

            } else {
                noInternetImg.setVisibility(View.GONE);
                // Only successful responses are cached.
                storeDashboardResponse(response);

                String unit_id = "", getAndroidVersion, notificationSetting;

                //Get the packets of each unit
                Iterator key = dashboardObj.keys();
                // Each unit must hold packets.live and packets."2" as strings; a missing one
                // throws JSONException, which shows "Parsing Error" and leaves the grid unchanged.
                while (key.hasNext()) {
                    unit_id = (String) key.next();
                    String getLivePacket = dashboardObj.getJSONObject(unit_id).getJSONObject("packets").getString("live");
                    String seconPacketBind = dashboardObj.getJSONObject(unit_id).getJSONObject("packets").getString("2");
                    livePacketArrayList.add(getLivePacket);
                    filterLivePacketArray.add(getLivePacket);
                    secondPacketArray.add(seconPacketBind);

                }

                // The count shows only above six units, e.g. seven units give "Dashboard - 7".
                if (filterLivePacketArray.size()>6) setTitle("Dashboard - " + filterLivePacketArray.size());
                else setTitle("Dashboard");

                //Looks update version
                getAndroidVersion = dashboardObj.getJSONObject(unit_id).getJSONObject("version").getString("android");
                // These reads use the key the loop ended on, so the version, notification flag and
                // server time come from the last unit. With no units the lookups throw and the
                // parsing toast appears.
                notificationSetting = dashboardObj.getJSONObject(unit_id).getString("notification");
                serverTime = dashboardObj.getJSONObject(unit_id).getString("server_time");
                // The notification flag is stored under "notificationStatus" in the login
                // preferences.
                sharedPreferences.edit().putString("notificationStatus",notificationSetting).apply();
                compareVersion(versionName,getAndroidVersion);
                //Display DataSets
                gridAdapter();
            }

        } catch (JSONException e) {
            GettingData.normalToast(this, "Parsing Error");
        }
    }

    private void faildedalert(String message) {
        // The dialog cannot be cancelled, so Dismiss is the only way out and it always leads to
        // login.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                navigateToLogin();


            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void compareVersion(String installed, String newVersion) {
        String[] installedParts = installed.split("\\."), newParts = newVersion.split("\\.");
        // Stops at the first differing part and treats missing parts as 0, so "2.7" and "2.7.0"
        // compare equal and prompt nothing.
        int compared = 0;
        for (int i = 0; compared == 0 && i < Math.max(installedParts.length, newParts.length); i++)
            compared = Integer.compare(i < installedParts.length ? Integer.parseInt(installedParts[i]) : 0,
                    i < newParts.length ? Integer.parseInt(newParts[i]) : 0);
        // showUpdateAlert limits the prompt to once per activity instance. Versions are compared
        // part by part as numbers, e.g. "2.9" against "2.10" or "2.10.1" prompts. A non-numeric
        // part throws NumberFormatException, which the JSONException handler does not catch.
        if (showUpdateAlert.equals("yes") && compared < 0) {
            // Flipped before the dialog shows, so later polls in this activity skip the prompt.
            showUpdateAlert = "no";
            alert("We've got an update for you.\n\nInstalled version: " + installed
                    + "\nNew version: " + newVersion, "Update");
        }
    }

    /**
     * Clears the "isLogged" flag and opens the login screen. finish() only marks the activity to
     * close, so the lines after it still run.
     */
    private void navigateToLogin(){
        SharedPreferences sharedPreferences = getSharedPreferences("LoginFile", MODE_PRIVATE);
        finish();
        sharedPreferences.edit().remove("isLogged").apply();
        startActivity(new Intent(this, LoginPage.class));
    }

    private void gridAdapter() {
        // The first call creates the adapter; later calls pass the current filtered lists and
        // server time to the same adapter.
        if(dashboardBaseAdapter == null){
            dashboardBaseAdapter = new DashboardBaseAdapter(this,filterSecondPacketArray,filterLivePacketArray,serverTime);
            gridView.setAdapter(dashboardBaseAdapter);
        }else dashboardBaseAdapter.reloadData(filterSecondPacketArray,filterLivePacketArray,serverTime);

    }

    /**
     * index is a grid position, so it indexes the filtered list the grid shows. Field 1 of the
     * packet is split on "-" and its second part is the unit id key, e.g. "T-12" gives "12". The
     * unit's JSON goes to MainPage as a string extra, and the expiry dates are stored on JavaBean
     * before getRechargeRemainder runs. Any missing key ends in the catch and nothing opens.
     */
    public void itemClicked(int index){
        try {
            String slice = filterLivePacketArray.get(index).split(",")[1];
            String unitId = slice.split("-")[1];
            JSONObject unitResponse = dashboardObj.getJSONObject(unitId);
            JavaBean.setUnitID(unitId);
            Intent intent = new Intent(Dashboard.this, MainPage.class);
            intent.putExtra("unitResponse", String.valueOf(unitResponse));
            String smsExpired = unitResponse.getString("sms_ex");
            String gprsExpired = unitResponse.getString("gprs_ex");
            JavaBean.setSmsExpDate(smsExpired);
            JavaBean.setGprsExpDate(gprsExpired);
            OtherSetting.getRechargeRemainder();
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelable dialog. Only an "Update" positive button acts, by opening the store listing;
     * other labels such as "ok", and Cancel, just dismiss.
     */
    private void alert(String message, String positiveBtn){
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder =  new androidx.appcompat.app.AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(true);

        alertDialogBuilder.setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                if (positiveBtn.equals("Update")){
                    String url = "https://play.google.com/store/apps/details?id=com.syrorel.mconproject";
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            }
        });

        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {

            }
        });
        androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void checkConnection() {
        if(!GettingData.isNetworkConnected(this)){
            alert("Please check your internet connection","ok");
        }
    }

    /**
     * Blocks touches until the first response or error closes it, or adminUnits does when no units
     * are selected.
     */
    private void progressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("loading..");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void playAudio() {
        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // Plays only in normal ringer mode, so silent and vibrate modes stay quiet. The sound is
        // the app's raw resource, addressed by package name and resource id.
        if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL){
            Uri alert = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.com);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), alert);
            r.play();
        }
    }

    private void playWelcomeAudio() {
        // Defaults to "enable", so the sound plays unless the setting was stored as something
        // else.
        String welcomeAudio =  sharedPreferences.getString("welcomeAudio","enable");
        if (welcomeAudio.equals("enable")){playAudio();}
    }


/**
 * Debug logging under the "dashboardPrint" tag.
 */
private void print(String mes){ Log.d("dashboardPrint", mes); }

}
