/*
 * Backs the list in AddRemovePatternActivity: one row per stored Path, showing the app name, icon,
 * a comma-separated vertex subtitle and a read-only PatternView. The PatternView draws the Path
 * that AppDataStore holds under the row's vertex string. Selection lives in selectedPaths:
 * toggleSelection adds or removes a path and redraws, and selected rows are painted gray.
 * removePath only edits the backing list.
 */
package com.mellarel.patternlauncher;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellarel.patternlauncher.Infra.AppDataStore;
import com.mellarel.patternlauncher.Infra.Path;
import com.mellarel.patternlauncher.widget.PatternView;

import java.util.ArrayList;

public class PatternListAdapter extends BaseAdapter {

    private AddRemovePatternActivity activity;
    private ArrayList<Path> paths;
    private LayoutInflater inflater;
    View rowView;
    private AppDataStore pathStore;
    // Customized Adapter User for Custom List in the AddRemovePatternActivity.class.
    private Path currentPath;
    private PatternView patternView;

    // needed to toggle selection.
    public ArrayList<Path> selectedPaths;

    public PatternListAdapter(AddRemovePatternActivity activity, ArrayList<Path> paths) {
        super();
        this.activity = activity;
        this.paths = paths;
        inflater = (LayoutInflater) activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        selectedPaths = new ArrayList<Path>();
        pathStore = AppDataStore.initialize(activity);

    }

    /**
     * Does not notify the list or clear the path from selectedPaths; the caller has to do both if
     * needed.
     */
    public void removePath(Path path) {
        paths.remove(path);
    }

    public void toggleSelection(Path path) {
        if (!selectedPaths.contains(path))
            selectedPaths.add(path);
        else {
            // Removes by index so that exactly the first equal entry goes.
            int index = selectedPaths.indexOf(path);
            selectedPaths.remove(index);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the vertex string read as a number, so "125" gives 125. A string with any
        // non-digit character throws NumberFormatException.
        return Long.parseLong(paths.get(position).verticesString);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        rowView = convertView;
        currentPath = paths.get(position);
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.pattern_list_row, null);
        }

        TextView appName = rowView.findViewById(R.id.title);
        TextView patternSubTitle = rowView.findViewById(R.id.subTitle);
        ImageView appIcon = rowView.findViewById(R.id.appIcon);
        patternView = rowView.findViewById(R.id.patternView);

        appName.setText(currentPath.appName);
        // Stores the vertex string on the title view under the R.id.patternView key, so click
        // handlers can tell which pattern a row shows.
        appName.setTag(R.id.patternView, currentPath.verticesString);

        // Puts commas between the vertex characters. For example, "125" becomes "1,2,5".
        StringBuilder vertices = new StringBuilder();
        for (int i = 0; i < currentPath.verticesString.length(); i++) {
            vertices.append(currentPath.verticesString.charAt(i));
            if (i != currentPath.verticesString.length() - 1)
                vertices.append(",");
        }

        patternSubTitle.setText("Connect " + vertices.toString() + " to launch "
                                + currentPath.appName);

        patternView.setSmallSizeDots(false);
        patternView.setReadOnly(true);
        patternView.setLightMode(true);

        ArrayList<Path> patternList = new ArrayList<Path>();
        // Draws the path stored in AppDataStore under this vertex string, not the row's own Path
        // object.
        patternList.add(pathStore.getPath(currentPath.verticesString));
        patternView.setPaths(patternList);

        patternView.invalidate();

        // The icon is cached on the Path. If the lookup fails, the Path keeps its earlier appIcon,
        // which may be null.
        try {
            currentPath.appIcon =
                activity.getPackageManager().getApplicationIcon(currentPath.appQualifiedName);
        }
        catch (Exception e) {
            Log.d("CustomAdapter", "Exception in getting package Icon");
        }

        appIcon.setImageDrawable(currentPath.appIcon);

        // change color for selected item.
        if (selectedPaths.contains(getItem(position)))
            rowView.setBackgroundColor(Color.GRAY);
        else
            rowView.setBackgroundColor(activity.getResources().getColor(
                                           R.color.background_material_light));

        return rowView;
    }

}
