/*
 * Swaps one of three fragments into the frame whenever a tab is selected, and shows the fragment
 * for the tab that is selected at start-up.
 */
package com.syrorel.mconproject.viewStatus;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.syrorel.mconproject.R;

import java.util.Objects;

/**
 * View Status screen: the unit's General, Parameter and Timer status, one fragment per tab.
 */
public class ViewStatus extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_status);
        setTitle("View Status");
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        TabLayout tabLayout = findViewById(R.id.viewStatusTabLayoutID);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The listener only fires on later changes, so the first fragment is shown by hand. If no
        // tab is selected, the position is -1 and falls through to General.
        showTab(tabLayout.getSelectedTabPosition());
    }

    private void showTab(int position) {
        Fragment fragment;
        // Position 1 gives Parameter and 2 gives Timer. Any other value, such as 0 or -1, gives
        // General.
        if (position == 1)
            fragment = new Parameter();
        else if (position == 2)
            fragment = new Timer();
        else
            fragment = new General();
        // replace removes the previous fragment, and each selection builds a new instance, so
        // nothing carries over between tabs. The transaction is not added to the back stack, so
        // back and up leave the screen. Reselecting a tab does nothing because onTabReselected is
        // empty.
        getSupportFragmentManager().beginTransaction().replace(R.id.viewStatusFrameID, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
