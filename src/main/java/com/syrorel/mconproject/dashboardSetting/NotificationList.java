/*
 * Shows notification rows from three parallel lists, where index i gives a row's message, title
 * and time. reload swaps in new lists and asks the ListView to redraw.
 */
package com.syrorel.mconproject.dashboardSetting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrorel.mconproject.R;

import java.util.ArrayList;

class NotificationList extends BaseAdapter {
    private Context context;
    /**
     * The three lists must be the same length, because getCount uses commandArray alone while
     * getView reads all three at the same position.
     */
    private ArrayList<String> commandArray,timeArray,titleArray;

    NotificationList(Context ctx, ArrayList<String> cmdArr, ArrayList<String> timeArr, ArrayList<String> titArr){

        this.context=ctx;
        this.commandArray=cmdArr;
        this.timeArray=timeArr;
        this.titleArray=titArr;
    }

    void reload(ArrayList<String> cmdArr, ArrayList<String> timeArr,ArrayList<String> titArr){

        this.commandArray=cmdArr;
        this.timeArray=timeArr;
        this.titleArray=titArr;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return commandArray.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row view is inflated on every call and convertView is not reused.
        View view = LayoutInflater.from(context).inflate(R.layout.notification, parent, false);
        TextView nameTV = view.findViewById(R.id.fieldNameNotification);
        TextView msgTV=view.findViewById(R.id.messageNotification);
        TextView timeTV=view.findViewById(R.id.timeNotification);

        msgTV.setText(commandArray.get(position));
        nameTV.setText(titleArray.get(position));
        timeTV.setText(timeArray.get(position));


        return view;
    }
}
