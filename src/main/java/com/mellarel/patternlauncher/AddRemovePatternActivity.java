/*
 * Lists the registered patterns sorted by Path.pathComparator, with a floating button that opens
 * AddPatternActivity and row taps that open EditPatternActivity. A long press enters a
 * multi-select action mode. Checked rows are tracked in the adapter's selectedPaths, and Delete
 * removes each one from both the store and the adapter. onResume rebuilds the list when the store
 * reports changes, such as those made by the add and edit screens.
 */
package com.mellarel.patternlauncher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellarel.patternlauncher.Infra.AppDataStore;
import com.mellarel.patternlauncher.Infra.Path;
import com.getbase.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;

public class AddRemovePatternActivity extends android.support.v7.app.AppCompatActivity {
    ListView list;

    public ArrayList<Path> paths;
    PatternListAdapter adapter;
    FloatingActionButton addButton;
    AppDataStore pathStore;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_remove_pattern);
        context = getApplicationContext();
        pathStore = AppDataStore.initialize(getApplicationContext());
        paths = pathStore.getPaths();
        list = findViewById(R.id.mainList);
        addButton = findViewById(R.id.fab);


        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent appSelectIntent = new Intent(context, AddPatternActivity.class);
                startActivity(appSelectIntent);
            }
        });

        // In multiple-modal mode a long press starts the contextual action mode, and the rows
        // become checkable.
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);

        list.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

                // The checked flag is ignored; toggleSelection flips the path's state, so it
                // relies on the adapter staying in step with the list's own checks.
                adapter.toggleSelection((Path) adapter.getItem(position));
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_delete:

                        // Each selected path is removed from the store by its verticesString and
                        // from the adapter, and the store is saved after every removal.
                        for (Path path : adapter.selectedPaths) {
                            pathStore.removeByKey(path.verticesString);
                            adapter.removePath(path);
                            pathStore.saveRegisteredApps();
                            adapter.notifyDataSetChanged();

                        }
                        // The selection is cleared before the mode closes; onDestroyActionMode
                        // clears it again and refreshes the rows.
                        adapter.selectedPaths = new ArrayList<Path>();
                        mode.finish();
                        return true;

                    default:
                        return false;
                }
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.menu_edit_pattern, menu);
                return true;
            }


            @Override
            public void onDestroyActionMode(ActionMode mode) {
                adapter.selectedPaths = new ArrayList<Path>();
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {


                // Returning false reports that the menu needs no update.
                return false;
            }

        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                TextView tv = view.findViewById(R.id.title);

                // The pattern key comes from the tag stored under R.id.patternView on the row's
                // title view, not from paths by position.
                final String pathId = (String) tv.getTag(R.id.patternView);
                Intent intent = new Intent(context, EditPatternActivity.class);
                intent.putExtra("pathId", pathId);
                startActivity(intent);


            }
        });

        // Sorting comes before the adapter is built, so row order follows the comparator.
        Collections.sort(paths, Path.pathComparator);
        adapter = new PatternListAdapter(this, paths);
        list.setAdapter(adapter);


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_remove_pattern, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {

            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a reported change triggers a reload. The new adapter replaces the old one, which
        // discards any selection state held there.
        if (pathStore.isRegisteredAppsChanged()) {
            pathStore.loadRegisteredApps();
            paths = pathStore.getPaths();
            Collections.sort(paths, Path.pathComparator);
            adapter = new PatternListAdapter(this, paths);
            list.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }
}
