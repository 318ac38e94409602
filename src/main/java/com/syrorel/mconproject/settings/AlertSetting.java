/*
 * Fills two labels from the comma-separated first packet that JavaBean holds, and hooks the page's
 * SwipeRefreshLayout up through GettingData.swipeToRefresh. Of the GetPacketInfo callbacks, only
 * setPacket1Data has a body; the other three are empty.
 */
package com.syrorel.mconproject.settings;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syrorel.mconproject.GetPacketInfo;
import com.syrorel.mconproject.GettingData;
import com.syrorel.mconproject.JavaBean;
import com.syrorel.mconproject.R;

import java.util.Objects;

/**
 * The unit's alert settings from the first packet: field 11 is the SMS mode and field 14 the log
 * SMS, "1" meaning enabled. The unit takes no command for them, so this screen only shows them.
 */
public class AlertSetting extends AppCompatActivity implements GetPacketInfo {
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView smsModeTV, logSmsTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_setting);
        setTitle("Alert Settings");
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        swipeRefreshLayout = findViewById(R.id.alertSettingRefreshID);
        smsModeTV = findViewById(R.id.smsModeASTVID);
        logSmsTV = findViewById(R.id.logSmsASTVID);
        GettingData.swipeToRefresh(swipeRefreshLayout, this);
        // Called once directly so the labels show the packet already held, without waiting for a
        // refresh.
        setPacket1Data();
    }

    @Override
    public void setPacket1Data() {
        String firstPacket = JavaBean.getFirstPackets();
        // Both a null reference and the literal text "null" mean there is no packet. In that case
        // the labels keep whatever they showed before.
        if (firstPacket != null && !firstPacket.equals("null")) {
            // Needs at least 15 fields, indices 0 to 14. With fewer, split[14] throws
            // ArrayIndexOutOfBoundsException.
            String[] split = firstPacket.split(",");
            // Anything other than exactly "1", for example "0", "" or " 1", is shown as Disabled.
            smsModeTV.setText(split[11].equals("1") ? "Enabled" : "Disabled");
            logSmsTV.setText(split[14].equals("1") ? "Enabled" : "Disabled");
        }
        // The spinner is stopped even when there is no packet, so a swipe never leaves it turning.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void setPacket2Data() {
    }

    @Override
    public void setPacketLiveData() {
    }

    @Override
    public void setPacket4Data() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
