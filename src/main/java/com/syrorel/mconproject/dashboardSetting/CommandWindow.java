/*
 * Shows a web page inside a WebView on its own screen, and the action bar's up arrow closes the
 * screen. JavaScript and built-in zoom are turned on. The private WebViewClient keeps every link
 * navigation inside this same WebView. A blocking, non-cancelable progress dialog covers the
 * screen from each page start until that page finishes. The dialog lives in a field shared by the
 * client's two callbacks.
 */
package com.syrorel.mconproject.dashboardSetting;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.syrorel.mconproject.R;

import java.util.Objects;

public class CommandWindow extends AppCompatActivity {
    /**
     * Null until the first page starts; after that it holds the dialog of the most recent page
     * load.
     */
    private ProgressDialog prDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_command_window);
        // requireNonNull throws NullPointerException if the activity's theme gives no action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle("Command Window");
        WebView CmdWebView = findViewById(R.id.viewCmdWebViewID);
        // The client is set before loadUrl, so the very first load already shows the dialog.
        CmdWebView.setWebViewClient(new MyWebViewClient());
        WebSettings webSettings = CmdWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        CmdWebView.loadUrl("https://portal.example/cmd.php?ssap=YOUR_ACCESS_KEY");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate; the call still falls through to
        // super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private class MyWebViewClient extends WebViewClient {

        /**
         * Loading the URL in this view and returning true keeps links here instead of handing them
         * to another app.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // A new dialog is built on every page start; an earlier one still showing is dismissed
            // first, so prDialog holds the only one for onPageFinished to dismiss.
            if (prDialog != null) {
                prDialog.dismiss();
            }
            prDialog = new ProgressDialog(CommandWindow.this);
            prDialog.setMessage("Please wait ...");
            prDialog.setCancelable(false);
            prDialog.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The null check covers a finish callback that arrives before any start callback.
            if (prDialog != null) {
                prDialog.dismiss();
            }
        }
    }
}
