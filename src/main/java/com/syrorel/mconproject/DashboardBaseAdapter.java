/*
 * Builds one dashboard row for each entry of the live-packet list, pairing it with the entry at
 * the same position in the second-packet list. The second packet decides whether the row shows a
 * tank level in a wave view instead of a motor icon, and which unit suffix to use. The live packet
 * supplies the field name, the power, phase and motor states, a timestamp and the two level
 * values. checkCommunication measures the packet's age against the server time, lastCummTV turns
 * that age into text, and the same age selects the out-of-communication icon. reloadData swaps in
 * new data and redraws; a tap on a row calls Dashboard.itemClicked with its position.
 */
package com.syrorel.mconproject;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import me.itangqi.waveloadingview.WaveLoadingView;

public class DashboardBaseAdapter extends BaseAdapter {
    /**
     * These fields are shared across getView calls. sp, isOhtEnable, isSumpEnable and dmodesymbol
     * are reassigned only when a row's second packet has more than 11 fields. dmodesymbol keeps
     * its earlier value when the mode is not 1, 2 or 3.
     */
    String sp[],ohtED, isOhtEnable, isSumpEnable, op, oval, sval, dmodesymbol;
    private Dashboard context;
    private ArrayList<String> secondPackrtlist,livePacketArrayList;
    private String serverTime;

    /**
     * Replaces the lists and the server time, then notifyDataSetChanged makes the list call
     * getCount and getView again.
     */
    void reloadData(ArrayList<String> secondPackrtlist, ArrayList<String>livePacketArrayList, String serverTime) {
        this.secondPackrtlist = secondPackrtlist;
        this.livePacketArrayList = livePacketArrayList;
        this.serverTime = serverTime;
        notifyDataSetChanged();
    }


    DashboardBaseAdapter(Dashboard context, ArrayList<String> secondPackrtlist, ArrayList<String>livePacketArrayList, String serverTime) {
        super();
        this.context = context;
        this.secondPackrtlist = secondPackrtlist;
        this.livePacketArrayList = livePacketArrayList;
        this.serverTime = serverTime;
    }


    /**
     * The row count follows the live list, so the second list must have at least as many entries,
     * or the lookup in getView fails.
     */
    public int getCount() {
        return livePacketArrayList.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, and convertView is not reused.
        View viewRow = LayoutInflater.from(context).inflate(R.layout.dashboard_layout,parent,false);
        TextView fieldNameTV = viewRow.findViewById(R.id.fieldNameTVID);
        TextView daysAgoTV = viewRow.findViewById(R.id.daysAgoTVID);
        TextView mmconTV = viewRow.findViewById(R.id.mmconTVID);
        ImageView motorImg = viewRow.findViewById(R.id.motorImageImgID);
        WaveLoadingView wave = viewRow.findViewById(R.id.waveLoadingView);

        String secondpacket = secondPackrtlist.get(position);
        ohtED = "NO";
        if(secondpacket!=null && !secondpacket.contains("null")) {
            sp = secondpacket.split(",");
            // Index 10 is read, so at least 12 fields are needed. For example, mode "2" gives the
            // suffix " m", so a level of 3.5 is titled "3.5 m".
            if (sp.length > 11) {
                String isOhtEnable = sp[3];
                String isSumpEnable = sp[6];
                String mode = sp[10];

                if(mode.equals("1")){
                    dmodesymbol =" %";
                }else if (mode.equals("2")){
                    dmodesymbol = " m";
                }else if (mode.equals("3")){
                    dmodesymbol = " ft";
                }
                this.isOhtEnable = isOhtEnable;
                this.isSumpEnable = isSumpEnable;
                // If either the overhead or the sump flag is "1", the row shows the wave view
                // instead of the motor icon.
                if(isSumpEnable.equals("1") || this.isOhtEnable.equals("1")){
                    ohtED = "YES";
                }else {
                    ohtED = "NO";
                }
            }else {
                ohtED = "NO";
            }
        }

        String packet = livePacketArrayList.get(position);
        fieldNameTV.setText("Error");
        // This reads fields up to index 23, so a packet needs at least 24 fields. A null or "null"
        // packet leaves the row titled "Error", with the motor icon, as it has no level to show.
        if(packet!=null && !packet.equals("null")) {
            String lp[] = packet.split(",");
            String dateTime;
            // The time is the text after the first "!" and before any second one.
            if (lp[2].contains("!")) {
                String temp[] = lp[2].split("!");
                dateTime = temp[1];
            } else {
                // This placeholder yields a large day count, so an icon row gets the communication
                // icon.
                dateTime = "0000-00-00 00:00:00";
            }
            String powerStatus = lp[5];
            String phaseStatus = lp[6];
            String motorStatus = lp[7];
            oval = lp[22];
            sval = lp[23];

            // Motor states "0" and "2" turn the wave red; this only shows when the row is in level
            // mode.
            if (lp[7].equals("0") || lp[7].equals("2")) {
                wave.setWaveColor(Color.RED);
                wave.setBorderColor(Color.RED);

            }

            String spDiffArr[] = new String[3];
            int spDiffDays = 0, spDiffHours = 0, spDiffMins = 0;
            try {
                // If the server time can't be parsed, the result has only two parts. Days and
                // hours are still parsed, index 2 throws, and minutes stay 0, so the row reads
                // "few secs ago".
                spDiffArr = checkCommunication(dateTime, serverTime);
                spDiffDays = Integer.parseInt(spDiffArr[0]);
                spDiffHours = Integer.parseInt(spDiffArr[1]);
                spDiffMins = Integer.parseInt(spDiffArr[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String fieldname = lp[4];
            if(fieldname.length()>10){
                fieldNameTV.setTextSize(12);
            }else {
                fieldNameTV.setTextSize(16);
            }
            fieldNameTV.setText(fieldname);
            // The checks run in priority order: more than an hour old, then motor on ("1" or "3"),
            // then power "0", then one of the four listed phase codes, then motor off. For
            // example, an age of 0 days, 0 hours and 45 minutes, with motor "0", power "1" and
            // phase "1-R", gives phase_fail.
            if (ohtED.equals("NO")) {
                if (spDiffDays != 0 || spDiffHours >= 1) {
                    motorImg.setImageResource(R.drawable.motor_comm);
                } else {
                    if (motorStatus.equals("1") || motorStatus.equals("3")) {
                        motorImg.setImageResource(R.drawable.motor_on);
                    } else {
                        if (powerStatus.equals("0")) {
                            motorImg.setImageResource(R.drawable.power_off);
                        } else {
                            if (phaseStatus.equals("1-B") || phaseStatus.equals("1--") || phaseStatus.equals("1-R") || phaseStatus.equals("1-Y")) {
                                motorImg.setImageResource(R.drawable.phase_fail);
                            } else {
                                motorImg.setImageResource(R.drawable.motor_off);
                            }
                        }
                    }
                }
            }
            String time = lastCummTV(spDiffDays, spDiffHours, spDiffMins);
            daysAgoTV.setText(time);
        } else ohtED = "NO";

        viewRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.itemClicked(position);
            }
        });
        // When both flags are "1", the overhead value lp[22] is shown; a sump-only row shows
        // lp[23]. The progress is truncated, so "57.8" with mode 1 sets 57 and the title "57.8 %".
        if(ohtED.equals("YES")){
            motorImg.setVisibility(View.GONE);
            wave.setVisibility(View.VISIBLE);
            wave.setShapeType(WaveLoadingView.ShapeType.CIRCLE);
            if(isOhtEnable.equals("1")&&isSumpEnable.equals("1")){
                wave.setProgressValue((int)Float.parseFloat(oval));
                wave.setCenterTitle(oval+dmodesymbol);
            }else if(isOhtEnable.equals("1")){
                wave.setProgressValue((int)Float.parseFloat(oval));
                wave.setCenterTitle(oval+dmodesymbol);
            }else if (isSumpEnable.equals("1")){
                wave.setProgressValue((int)Float.parseFloat(sval));
                wave.setCenterTitle(sval+dmodesymbol);
            }
        }else {
            motorImg.setVisibility(View.VISIBLE);
            wave.setVisibility(View.GONE);
        }
        return viewRow;
    }

    /**
     * Days take precedence over hours, and hours over minutes. For example, (0, 2, 30) gives "2
     * hours ago", and (0, 0, 0) gives "few secs ago". Minutes always use the word "mins".
     */
    private String lastCummTV(int days, int hours, int mins) {
        String str = "";
        if(days!=0){
            if (days==1){
                str = days+" day ago";
            }else {
                str = days+" days ago";
            }
        } else {
            if(hours != 0){
                if(hours == 1){
                    str = hours+" hour ago";
                }else {
                    str = hours+" hours ago";
                }
            }else if (mins == 0){
                str = "few secs ago";
            }else {
                str = mins+" mins ago";
            }
        }

        return str;
    }

    /**
     * Both strings must match "yyyy-MM-dd HH:mm:ss". The caller reads the parts as days, hours and
     * minutes. An unreadable start reads as "0000-00-00 00:00:00", days ago; an unreadable end gives
     * {"0","0"}.
     */
    private String[] checkCommunication(String startDate, String endDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String[] differenceArr = {"0", "0"};
        try {
            Date d1 = format.parse(startDate);
            Date d2 = format.parse(endDate);
            String difference = GettingData.dateTimeDifference(d1, d2);
            // GettingData.dateTimeDifference returns a dash-joined string, and its parts are split
            // out here.
            differenceArr = difference.split("-");

        } catch (ParseException e) {

            e.printStackTrace();
            // A packet time that can't be read counts as none, as for a packet without one.
            if (!startDate.equals("0000-00-00 00:00:00")) differenceArr = checkCommunication("0000-00-00 00:00:00", endDate);
        }
        // The retry passes the placeholder, which the guard skips, so the recursion goes one level
        // at most. If the end time is unreadable, both tries fail and {"0","0"} comes back.
        return differenceArr;
    }


    private void print(String s) {
        Log.d("dashboardAdapter", s);
    }
}
