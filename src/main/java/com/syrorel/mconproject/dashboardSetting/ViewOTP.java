/*
 * Shows a single web page inside a WebView on this screen, with JavaScript and built-in zoom
 * turned on, and a back arrow in the action bar that closes the screen. A nested WebViewClient
 * keeps every link inside the same view. It shows a blocking progress dialog from each page start
 * until that page finishes, and both callbacks share the one prDialog field.
 */
package com.syrorel.mconproject.dashboardSetting;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.syrorel.mconproject.R;

import java.util.Objects;

public class ViewOTP extends AppCompatActivity {

    private ProgressDialog prDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_otp);

        ActionBar actionBar = getSupportActionBar();
        // requireNonNull makes a missing action bar fail here with an exception rather than later.
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
        setTitle("View OTP");

        WebView myWebView = findViewById(R.id.viewOtpWebViewID);
        // The client is set before loadUrl so the first page already gets the progress dialog and
        // in-view link handling.
        myWebView.setWebViewClient(new MyWebViewClient());

        WebSettings webSettings= myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);

        myWebView.loadUrl("https://otp-portal.example/otp.php?ssap=YOUR_OTP_PASS");

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow finishes the activity, which returns to the previous screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps navigation inside this WebView instead
            // of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // A new dialog is made for every page start; an earlier one still showing is dismissed
            // first, so prDialog holds the only one.
            if (prDialog!=null){
                prDialog.dismiss();
            }
            prDialog= new ProgressDialog(ViewOTP.this);
            prDialog.setMessage("Please wait ...");
            prDialog.setCancelable(false);
            prDialog.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (prDialog!=null){
                prDialog.dismiss();
            }
        }
    }

}
