/*
 * Fetches the user's units from the server and lets the user pick up to 20 of them, keeping the
 * choice in the "LoginFile" preferences under "selectedUnitArrayList". onCreate sends one request,
 * and its reply fills two parallel lists of locations and serials, parsed from "location ~ serial"
 * strings. getResponse then copies both lists into the shown lists, loads the saved selection,
 * builds the adapter and attaches the row click handler. A search box narrows the shown lists, and
 * each toggle or clear rewrites the stored set and refreshes the title and the rows.
 */
package com.syrorel.mconproject.dashboardSetting;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.syrorel.mconproject.GettingData;
import com.syrorel.mconproject.JavaBean;
import com.syrorel.mconproject.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListAllDevices extends AppCompatActivity {

    private ListView listView;
    /**
     * serialNumberArrayList and locationNameArrayList are parallel, so index i in both is the same
     * unit; the two filter lists form a parallel pair in the same way, and list row positions
     * index into them.
     */
    private ArrayList<String> serialNumberArrayList,filterUnitSerialArrayList,filterUnitLocationArrayList;
    private ArrayList<String> locationNameArrayList;
    /**
     * Holds serial numbers; a LinkedHashSet keeps them in the order they were picked.
     */
    private Set<String> selectedUnitArrayList;

    private SharedPreferences sharedPreferences;
    private CustomAllDeviceAdapter customAllDeviceAdapter;
    private RequestQueue createVolleyObject;
    /**
     * Shown before the request is sent and dismissed by whichever of the two listeners runs.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_all_devices);
        listView=findViewById(R.id.listViewAllDeviceID);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // The selection is read from and written to this file.
        sharedPreferences=getSharedPreferences("LoginFile",MODE_PRIVATE);

        serialNumberArrayList=new ArrayList<>();
        locationNameArrayList=new ArrayList<>();
        selectedUnitArrayList = new LinkedHashSet<>();
        filterUnitSerialArrayList = new ArrayList<>();
        filterUnitLocationArrayList = new ArrayList<>();

        createVolleyObject = Volley.newRequestQueue(this);
        // The queue is stopped once its first request finishes, so it serves only the device-list
        // request.
        createVolleyObject.addRequestFinishedListener(request -> createVolleyObject.stop());
        String token = getSharedPreferences("tokenFile",MODE_PRIVATE).getString("token",null);
        String IP_ADDRESS= JavaBean.getIpAddress(this);
        String SERVICE_CALL=IP_ADDRESS+"get_devices_1&p=app&product=MCON&token_id="+token;
        // The dialog cannot be cancelled, so the screen stays blocked until a reply or an error
        // arrives.
        createProgressDialog();
        makeServiceCall(SERVICE_CALL);
    }
    /**
     * Runs only after a reply has been parsed. The saved selection is loaded before the adapter is
     * built, so the adapter receives the stored set, and the click handler is attached only once
     * rows exist.
     */
    private void getResponse(){

        if(serialNumberArrayList!=null) {
            filterUnitSerialArrayList.addAll(serialNumberArrayList);
            filterUnitLocationArrayList.addAll(locationNameArrayList);
            getSharedPreferences();
            adapter();
            listItemClick();
        }else{
            setTitle("Select Unit");
        }
    }
    void createProgressDialog(){
        progressDialog=new ProgressDialog(this);
        progressDialog.setTitle("Loading..");
        progressDialog.setMessage("please wait..!!");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    void makeServiceCall(String serviceCall) {
        Log.d("TAG", "makeServiceCall");

        StringRequest postRequest = new StringRequest(Request.Method.GET,serviceCall,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {

                        // response
                        if(progressDialog!=null)
                            progressDialog.dismiss();

                        try {

                            // The reply must be a JSON object whose "MCON" array holds strings;
                            // "Pump house ~ 12345" split on " ~ " gives the location "Pump house"
                            // at [0] and the serial "12345" at [1]. If this array cannot be read,
                            // the listener returns and no list is built.
                            JSONArray jsonArray=new JSONObject(response).getJSONArray("MCON");
                            for (int i=0;i<jsonArray.length();i++){
                                String unitNameWithSerial=jsonArray.getString(i);
                                String[] split = unitNameWithSerial.split(" ~ ");
                                locationNameArrayList.add(split[0]);
                                serialNumberArrayList.add(split[1]);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        // The "PGSM" array is optional: a failure here is only logged, and the
                        // list is still built from the MCON entries, with any PGSM entries after
                        // them.
                        try
                        {
                            JSONArray jsonArray=new JSONObject(response).getJSONArray("PGSM");
                            for (int i=0;i<jsonArray.length();i++){
                                String unitNameWithSerial=jsonArray.getString(i);
                                String[] split = unitNameWithSerial.split(" ~ ");
                                locationNameArrayList.add(split[0]);
                                serialNumberArrayList.add(split[1]);
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        getResponse();
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        if(progressDialog!=null)
                            progressDialog.dismiss();
                        // On a network or server error, only a toast appears and the list stays
                        // empty.
                        GettingData.normalToast(ListAllDevices.this, "Please try again..");
                    }
                }
        );
        createVolleyObject.add(postRequest);
    }

    private void getSharedPreferences() {
        // getStringSet gives null when nothing was stored yet; in that case an empty set is used
        // and the title is left as it was.
        selectedUnitArrayList=sharedPreferences.getStringSet("selectedUnitArrayList",null);

        if(selectedUnitArrayList==null)
            selectedUnitArrayList = new LinkedHashSet<>();
        else
            setTitle("Units - "+selectedUnitArrayList.size()+"/"+serialNumberArrayList.size());
    }
    private void listItemClick(){
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The position indexes the filtered list, so after a search the tapped row
                    // maps to the serial that is actually shown.
                    String serialNumber = filterUnitSerialArrayList.get(position);

                    if(selectedUnitArrayList.contains(serialNumber))
                        selectedUnitArrayList.remove(serialNumber);
                    else{
                        // Removing a unit is always allowed, but a 21st unit is refused with a
                        // toast; the store still runs and rewrites the unchanged set.
                        if(selectedUnitArrayList.size()<20)
                            selectedUnitArrayList.add(serialNumber);
                        else
                            GettingData.normalToast(ListAllDevices.this,"Reached maximum");
                    }
                    storeSelectedUnits();
            }
        });
    }
    /**
     * Rewrites the whole set, then updates the "selected/total" title and hands the current
     * selection to the adapter.
     */
    private void storeSelectedUnits(){
        sharedPreferences.edit().remove("selectedUnitArrayList").apply();
        sharedPreferences.edit().putStringSet("selectedUnitArrayList",selectedUnitArrayList).apply();

        setTitle("Units - "+selectedUnitArrayList.size()+"/"+serialNumberArrayList.size());
        adapter();
    }
    private void adapter(){

        // The adapter is created once; later calls pass the current shown lists and selection
        // through reloadData.
        if(customAllDeviceAdapter==null){
            customAllDeviceAdapter=new CustomAllDeviceAdapter(this, filterUnitSerialArrayList,filterUnitLocationArrayList,selectedUnitArrayList);
            listView.setAdapter(customAllDeviceAdapter);
        }else{
            customAllDeviceAdapter.reloadData(filterUnitSerialArrayList,filterUnitLocationArrayList, selectedUnitArrayList);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(serialNumberArrayList!=null) {
            getMenuInflater().inflate(R.menu.admin_menu, menu);
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            MenuItem menuSearch = menu.findItem(R.id.unitActionSearch);
            SearchView search = (SearchView) menuSearch.getActionView();
            search.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            // Integer.MAX_VALUE lets the expanded search field use the full toolbar width.
            search.setMaxWidth(Integer.MAX_VALUE);
            search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    doFilter(query);
                    // Returning false leaves the SearchView's default handling in place.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    doFilter(newText);
                    return false;
                }
            });
        }
        return true;

    }
    /**
     * An empty query restores the full lists. Otherwise, a unit is kept when its serial ends with
     * the query or its location contains it, ignoring case. For example, "45" matches serial
     * "12345", and "pump" matches location "Pump house".
     */
    private void doFilter(String filterString){

        ArrayList<String> newUnitSerialArray=new ArrayList<>();
        ArrayList<String> newUnitLocationArray=new ArrayList<>();
        if(filterString.isEmpty()){
            filterUnitSerialArrayList=serialNumberArrayList;
            filterUnitLocationArrayList=locationNameArrayList;
        }
        else{
            for(int i=0;i<serialNumberArrayList.size();i++){
                String serialNo=serialNumberArrayList.get(i);
                if(serialNo.toLowerCase().endsWith(filterString.toLowerCase())
                        || locationNameArrayList.get(i).toLowerCase().contains(filterString.toLowerCase())){

                    int position = serialNumberArrayList.indexOf(serialNo);

                    newUnitSerialArray.add(serialNo);
                    newUnitLocationArray.add(locationNameArrayList.get(position));
                }
            }
            filterUnitSerialArrayList=newUnitSerialArray;
            filterUnitLocationArrayList=newUnitLocationArray;
        }
        // Hands the new shown lists to the adapter so the rows and the click positions change
        // together.
        adapter();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            case R.id.unSelectAllAdminMenuID:
                // Clearing goes through storeSelectedUnits, so the title becomes "Units - 0/N" and
                // the rows lose their marks.
                selectedUnitArrayList.clear();
                storeSelectedUnits();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
