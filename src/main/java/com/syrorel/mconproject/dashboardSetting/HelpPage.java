/*
 * Help screen with a fixed version label and two buttons: one opens the dialer with the support
 * number filled in, the other opens the website in whatever app handles ACTION_VIEW. Both buttons
 * and both popup menu items go through dialIntent, which shows a toast when no app can take the
 * intent. showPopup builds a PopupMenu with this activity as its click listener, so
 * onMenuItemClick handles the items item1 and one.
 */
package com.syrorel.mconproject.dashboardSetting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.syrorel.mconproject.R;

public class HelpPage extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener {
    Button supportBtn, websiteBtn;
    TextView versionTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_page);
        supportBtn = findViewById(R.id.supportbtnId);
        websiteBtn = findViewById(R.id.websitebtnId);
        versionTv = findViewById(R.id.versionTvId);
        setTitle("Help");
        // The text is fixed here and not read from the installed package.
        versionTv.setText("Version 2.7(44)");
        onClickSupportBtn();
        onClickWebsiteBtn();
    }

    private void onClickSupportBtn() {
        supportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialIntent(Intent.ACTION_DIAL,"tel: " + "01234567890");
            }
        });
    }
    private void onClickWebsiteBtn() {
        websiteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialIntent(Intent.ACTION_VIEW,"https://www.vendor.example");
            }
        });
    }

    /**
     * The menu resource must define item1 or one for onMenuItemClick to act on its items.
     */
    private void showPopup(View v, int menuResId) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.setOnMenuItemClickListener(this);
        popup.inflate(menuResId);
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning true marks a click as handled; any other item returns false, so it passes on
        // to other handlers.
        switch (item.getItemId()) {

            case R.id.item1:
                dialIntent(Intent.ACTION_VIEW,"https://www.vendor.example");
                return true;

            case R.id.one:
                dialIntent(Intent.ACTION_DIAL,"tel: " + "01234567890");
                return true;

        }
        return false;
    }
    /**
     * startActivity throws ActivityNotFoundException if no installed app handles the action and
     * URI, e.g. no dialer on a tablet; the user is told so.
     */
    private void dialIntent(String action,String url){
        Intent intent = new Intent(action, Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No app found to open this", Toast.LENGTH_SHORT).show();
        }
    }


}
