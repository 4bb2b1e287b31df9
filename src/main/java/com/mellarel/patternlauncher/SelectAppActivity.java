/*
 * Lists installed apps so one can be attached to a pattern path received as JSON in the path
 * extra. In add mode the chosen app's names are written into that path and it is stored; in edit
 * mode a new path with the same vertices replaces the old one and EditPatternActivity is opened
 * for it. The list comes either from the stored installed-app list or from a background load that
 * answers through resultCallback, and typed text narrows it through AppPathRepository. The Add
 * button asks for confirmation when the chosen app is already registered.
 */
package com.mellarel.patternlauncher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.mellarel.patternlauncher.Infra.AppDataStore;
import com.mellarel.patternlauncher.Infra.AppPathRepository;
import com.mellarel.patternlauncher.Infra.GsonProvider;
import com.mellarel.patternlauncher.Infra.ListLoadListener;
import com.mellarel.patternlauncher.Infra.Path;

import java.util.ArrayList;

public class SelectAppActivity extends AppCompatActivity {

    /**
     * Called back with the loaded installed-app list; the className tag is not read here.
     */
    public ListLoadListener resultCallback;
    private AppDataStore pathStore;
    private Path path;
    private boolean editMode;
    private AppSelectAdapter appListAdapter;
    private ListView appListView;
    private EditText searchEditText;
    private Button addButton;
    private SelectAppActivity activity;

    private ArrayList<AppInfo> apps;
    private Context context;

    /**
     * Takes the chosen app from the adapter's selectedPosition. Both branches save the registered
     * apps and finish this screen.
     */
    private void saveSelectedApp() {
        if (editMode) {
            Path oldPath =path;
            AppInfo info = appListAdapter.getItem(appListAdapter.selectedPosition);
            Path newPath = new Path();
            newPath.appName = info.appName;
            newPath.appQualifiedName = info.appQualifiedName;
            newPath.verticesString = oldPath.verticesString;
            newPath.verticesShort = oldPath.verticesShort;
            // The old entry is removed by its vertex string before the new path, which keeps that
            // same vertex string, is added.
            pathStore.removeByKey(oldPath.verticesString);
            pathStore.addPath(newPath);
            pathStore.saveRegisteredApps();
            Intent intent = new Intent(context, EditPatternActivity.class);
            // The vertex string passed as pathId now identifies the new entry.
            intent.putExtra("pathId", newPath.verticesString);
            startActivity(intent);
            finish();

        } else {
            AppInfo addedApp = appListAdapter.getItem(appListAdapter.selectedPosition);
            path.appName = addedApp.appName;
            path.appQualifiedName = addedApp.appQualifiedName;
            pathStore.addPath(path);
            pathStore.saveRegisteredApps();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_app);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String pathString = (String) extras.get("path");
            path = GsonProvider.getGson().fromJson(pathString, Path.class);
            // getBoolean yields false when editMode is absent, which means add mode.
            editMode = extras.getBoolean("editMode");
        }


        pathStore = AppDataStore.initialize(this.getApplicationContext());
        activity = this;
        context = this.getApplicationContext();
        searchEditText = findViewById(R.id.searchEditText);
        appListView = findViewById(R.id.listView);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A non-empty query enables Add only when there are hits. An empty query shows the
                // full installed list again and enables Add.
                if (searchEditText.getText().length() > 0) {
                    ArrayList<AppInfo> results = AppPathRepository.getInstance(activity).searchApps(s, 8, activity);
                    appListAdapter.setApps(results);
                    appListAdapter.notifyDataSetChanged();
                    if (results.size() == 0)
                        addButton.setEnabled(false);
                    else
                        addButton.setEnabled(true);
                }
                // The two branches are exclusive, since the text is either empty or not; an empty
                // query restores the full stored list.
                if (searchEditText.getText().length() == 0) {
                    appListAdapter.setApps(pathStore.getInstalledApps());
                    appListAdapter.notifyDataSetChanged();
                    addButton.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        appListView.setClickable(true);

        appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Forwards a row tap to the row's radio button through callOnClick, so its own
                // click handling runs for a tap anywhere in the row.
                RelativeLayout row = (RelativeLayout) view;
                RadioButton radioButton = row.findViewById(R.id.radioButton);
                radioButton.callOnClick();
            }
        });

        resultCallback = (Object result,String className) -> {
            // The result is saved only when non-empty but shown either way.
            apps = (ArrayList<AppInfo>)result;
            if (apps.size() > 0)
                pathStore.saveInstalledApps(apps);
            populateList(apps);
        };

        // When this returns false the stored installed-app list is shown at once; otherwise
        // populateList is left to resultCallback.
        if (!pathStore.loadAppsIfModified(activity, "SelectAppActivity")) {
            populateList(pathStore.getInstalledApps());
        }

        // The text watcher above reads addButton only once text changes, by which point it has
        // been found here.
        addButton = findViewById(R.id.button);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AppInfo selectedApp = appListAdapter.getItem(appListAdapter.selectedPosition);
                // No closes the dialog and leaves everything unchanged; Yes saves exactly as an
                // unregistered app would.
                if (pathStore.isAppRegistered(selectedApp)) {
                    AlertDialog dialog = new AlertDialog.Builder(activity)
                            .setTitle("App Added Previously")
                            .setMessage("Do you still want to add it again?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    saveSelectedApp();
                                    return;
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    return;
                                }
                            }).create();
                    dialog.show();
                }
                else
                    saveSelectedApp();
            }
        });
    }

    /**
     * Builds a new adapter rather than updating the current one; the text watcher and the Add
     * button read whichever adapter is set last.
     */
    private void populateList(ArrayList<AppInfo> listItems) {
        appListAdapter = new AppSelectAdapter(activity, listItems);
        appListView.setAdapter(appListAdapter);
    }

}
