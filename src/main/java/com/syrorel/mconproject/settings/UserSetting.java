/*
 * Builds one text block listing the users from JavaBean's fourth packet, and reloads it through
 * GettingData's swipe hook. Of the GetPacketInfo callbacks, only setPacket4Data has a body.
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
 * The unit's users as the fourth packet carries them: fields 3 to 11 are A1 to A9 and field 13 is
 * the master (MR). A swipe re-reads the packet and asks the unit for it again ("ID").
 */
public class UserSetting extends AppCompatActivity implements GetPacketInfo {
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView usersTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);
        setTitle("User Settings");
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        swipeRefreshLayout = findViewById(R.id.userSettingRefreshID);
        usersTV = findViewById(R.id.usersUSTVID);
        GettingData.swipeToRefresh(swipeRefreshLayout, this);
        setPacket4Data();
    }

    @Override
    public void setPacket4Data() {
        String fourthPacket = JavaBean.getFourthPacket();
        // A null reference or the literal text "null" leaves the previous text in place.
        if (fourthPacket != null && !fourthPacket.equals("null")) {
            String[] split = fourthPacket.split(",");
            StringBuilder users = new StringBuilder();
            // The loop is bounded by both 11 and split.length, so a short packet gives fewer lines
            // instead of throwing. The label is the index minus 2: index 3 gives A1 and index 11
            // gives A9. String.split drops trailing empty fields, so empty last fields also
            // shorten the array.
            for (int i = 3; i <= 11 && i < split.length; i++) {
                users.append("A").append(i - 2).append(" : ").append(split[i]).append("\n");
            }
            // The master line needs index 13, so at least 14 fields. Index 12 is never shown, and
            // this last line has no trailing newline.
            if (split.length > 13) {
                users.append("MR : ").append(split[13]);
            }
            // The text is replaced as a whole, so users from an earlier packet do not linger.
            usersTV.setText(users.toString());
        }
        // The spinner is stopped even when there is no packet, so a swipe never leaves it turning.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void setPacket1Data() {
    }

    @Override
    public void setPacket2Data() {
    }

    @Override
    public void setPacketLiveData() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
