/*
 * Shows the mobile number saved in the LoginFile preferences at login, and opens either the
 * privacy policy screen or the delete-account flow when one of those rows is tapped. The up arrow
 * closes the screen.
 */
package com.syrorel.mconproject;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

/**
 * Account screen opened from General Settings: the logged-in number, the privacy policy and the
 * way to delete the account.
 */
public class AccountdetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accountdetails);
        setTitle("Account");
        // requireNonNull makes the screen fail at once with a NullPointerException if the theme
        // gives no action bar, instead of failing later on a null.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        SharedPreferences sharedPreferences = getSharedPreferences("LoginFile", MODE_PRIVATE);
        TextView mobileTV = findViewById(R.id.accountMobileTvId);
        // The empty default means a missing key shows a blank number rather than null.
        mobileTV.setText(sharedPreferences.getString("userMobileNo", ""));

        findViewById(R.id.privacyPolicyTvId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AccountdetailsActivity.this, privacypolicy.class));
            }
        });
        findViewById(R.id.deleteAccountTvId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AccountdetailsActivity.this, DeletemyAccountActivity.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this screen, so the user goes back to the one that started it. The
        // item is still passed to super afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
