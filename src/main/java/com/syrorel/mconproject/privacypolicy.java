/*
 * Shows the privacy policy page in a WebView. onStart shows a non-cancelable progress dialog and
 * calls loadPrivacyPolicy. That method fetches JSON from the server address plus "youtube/", reads
 * its "privacy_policy" URL and loads that URL into the WebView. The dialog is removed when
 * MyWebViewClient sees the page finish, or on a JSON or network error.
 */
package com.syrorel.mconproject;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class privacypolicy extends AppCompatActivity {

    /**
     * Shared by onStart, the request callbacks and MyWebViewClient; each onStart replaces it.
     */
    ProgressDialog prDialog;
    WebView privacypolicyWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacypolicy);
        // requireNonNull throws at once if this activity has no action bar, instead of failing
        // later on a null.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle("Privacy Policy");

        privacypolicyWebView = findViewById(R.id.privacypolicyWebViewID);
        WebSettings webSettings = privacypolicyWebView.getSettings();
        // JavaScript runs on the loaded page, and the built-in zoom controls are off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setAllowContentAccess(true);

    }

    private void loadPrivacyPolicy() {

        String url = JavaBean.IpAddress(this) + "youtube/";
        StringRequest privacyPolicyRequest = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String privacyPolicyUrl = jsonObject.getString("privacy_policy");
                            // The client is set before loadUrl so that its onPageFinished can
                            // dismiss the dialog. With a client set, links also open inside this
                            // WebView instead of an outside browser.
                            privacypolicyWebView.setWebViewClient(new MyWebViewClient());
                            privacypolicyWebView.loadUrl(privacyPolicyUrl);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply without a "privacy_policy" string loads nothing, so the
                            // dialog is closed here.
                            if (prDialog != null && prDialog.isShowing()) {
                                prDialog.dismiss();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the page stays blank and only the dialog is removed.
                if (prDialog != null && prDialog.isShowing()) {
                    prDialog.dismiss();
                }
            }
        }) {
        };

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(privacyPolicyRequest);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs on every return to the screen, so the dialog, the fetch and the page load
        // repeat each time. A dialog of an earlier start that is still showing is dismissed first.
        if (prDialog != null && prDialog.isShowing()) {
            prDialog.dismiss();
        }
        prDialog = new ProgressDialog(this);
        prDialog.setMessage("Please wait ...");
        prDialog.setCancelable(false);
        prDialog.show();

        loadPrivacyPolicy();

    }

    // Home (up) button goes back
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // onBackPressed closes the screen just as the system Back button does.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }


    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap icon) {
            super.onPageStarted(view, url, icon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);
            // May run for each page load; the isShowing check makes a later call do nothing.
            if (prDialog != null && prDialog.isShowing()) {
                prDialog.dismiss();
            }
        }
    }
}
