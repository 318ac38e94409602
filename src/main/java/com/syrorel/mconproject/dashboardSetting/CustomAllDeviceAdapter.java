/*
 * Supplies a ListView with one row per serial number. Each row shows the location at the same
 * index and a tick when that serial number is in the selected set. The two lists are parallel:
 * position indexes both, so the location list must be at least as long as the serial list.
 * reloadData swaps in all three collections at once and asks the list to redraw.
 */
package com.syrorel.mconproject.dashboardSetting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrorel.mconproject.R;

import java.util.ArrayList;
import java.util.Set;

class CustomAllDeviceAdapter extends BaseAdapter {
    /**
     * Its size alone sets the row count in getCount.
     */
    private ArrayList<String> serialNumberArrayList;
    private ArrayList<String> locationNameArrayList;
    /**
     * A Set despite its name; rows match against it by the exact serial-number string.
     */
    private Set<String> selectedUnitArrayList;
    private Context context;

    CustomAllDeviceAdapter(Context context, ArrayList<String> serialNumberArrayList, ArrayList<String> locationNameArrayList, Set<String> selectedUnitArrayList) {
        this.context = context;
        this.serialNumberArrayList = serialNumberArrayList;
        this.locationNameArrayList = locationNameArrayList;
        this.selectedUnitArrayList = selectedUnitArrayList;
    }

    void reloadData(ArrayList<String> serialNumberArrayList, ArrayList<String> locationNameArrayList, Set<String> selectedUnitArrayList) {
        this.serialNumberArrayList = serialNumberArrayList;
        this.locationNameArrayList = locationNameArrayList;
        this.selectedUnitArrayList = selectedUnitArrayList;
        // Without this the ListView keeps drawing the old rows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return serialNumberArrayList.size();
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
        // A new row is inflated on every call; attachToRoot is false because the ListView adds the
        // returned view itself.
        convertView = LayoutInflater.from(context).inflate(R.layout.list_all_devices_layout, parent, false);


        TextView locationTv = convertView.findViewById(R.id.locationAdminTVID);
        TextView serialNumTv = convertView.findViewById(R.id.serialNumAdminTVID);
        ImageView selectedTickImg = convertView.findViewById(R.id.selectedTickImgID);

        locationTv.setText(locationNameArrayList.get(position));
        serialNumTv.setText(serialNumberArrayList.get(position));

        // Example: with serial "A12" in the set the tick shows; INVISIBLE rather than GONE keeps
        // the tick's space, so the row layout stays the same.
        if (selectedUnitArrayList.contains(serialNumberArrayList.get(position))) {
            selectedTickImg.setVisibility(View.VISIBLE);
        } else {
            selectedTickImg.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
}
