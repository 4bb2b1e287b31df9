/*
 * Shows each AppInfo as a list row with the app's name, its icon from the PackageManager and a
 * radio button. The rows share one selection through selectedPosition. Tapping a radio button
 * stores that row's position and calls notifyDataSetChanged, so every visible row is bound again
 * and only the tapped one stays checked. setApps swaps in a new list and moves the selection back
 * to the first row.
 */
package com.mellarel.patternlauncher;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

public class AppSelectAdapter extends BaseAdapter {

    private SelectAppActivity activity;
    private ArrayList<AppInfo> apps;
    private LayoutInflater inflater;
    View rowView;
    // Customized Adapter User for Custom List in the SelectAppActivity.class.
    private AppInfo currentApp;

    public AppSelectAdapter(SelectAppActivity activity, ArrayList<AppInfo> appInfos) {
        super();
        this.activity = activity;
        this.apps = appInfos;
        inflater = (LayoutInflater) activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Does not call notifyDataSetChanged itself, so the list only redraws with the new apps once
     * that is called.
     */
    public void setApps(ArrayList<AppInfo> apps) {
        this.apps = apps;
        selectedPosition = 0;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public AppInfo getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, so ids change whenever the list is replaced.
        return position;
    }

    /**
     * Starts at 0, and again with each new list, so the first row is checked until the user taps
     * another radio button.
     */
    int selectedPosition = 0;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused as is, and only a null one is inflated fresh, without a
        // parent.
        rowView = convertView;
        currentApp = apps.get(position);
        if(convertView == null) {
            rowView = inflater.inflate(R.layout.appselect_list_row, null);
        }
        TextView appName = rowView.findViewById(R.id.title);
        ImageView appIcon = rowView.findViewById(R.id.appIcon);
        RadioButton radio = rowView.findViewById(R.id.radioButton);
        // A recycled row may still be checked from its earlier position, so both branches must set
        // the state.
        if (position == selectedPosition) {
            radio.setChecked(true);
        }
        else {
            radio.setChecked(false);
        }
        // The tag is set again on every bind, so the listener reads the row's current position.
        // For example, a row recycled from position 2 to position 7 reports 7.
        radio.setTag(position);
        radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = (Integer)v.getTag();
                notifyDataSetChanged();
            }
        });
        appName.setText(currentApp.appName);
        try {
            // If the package is not found, only a stack trace is printed and the ImageView keeps
            // whatever drawable it already held.
            appIcon.setImageDrawable(activity.getPackageManager()
                                     .getApplicationIcon(currentApp.appQualifiedName));
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return rowView;
    }
}
