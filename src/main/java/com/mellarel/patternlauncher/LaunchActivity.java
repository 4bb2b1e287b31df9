/*
 * Main pattern screen: drawn paths on a PatternView are matched against stored patterns, and a
 * completed match launches the linked app. Stored paths go from AppDataStore into a PathFinder,
 * and the PatternView listener asks that finder for candidate paths to display and for the matched
 * package name, which fills the label and icon in the text field. Tapping the text field enters
 * search mode, where typed text picks paths from AppPathRepository that feed both the finder and
 * the view; cancelSearch restores the stored paths. On a first run with no stored apps,
 * AutoConfigTask fills the store and reports through resultCallback, and only then is the finder
 * created.
 */
package com.mellarel.patternlauncher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.mellarel.patternlauncher.Infra.AppDataStore;
import com.mellarel.patternlauncher.Infra.AppPathRepository;
import com.mellarel.patternlauncher.Infra.BitmapConverter;
import com.mellarel.patternlauncher.Infra.ListLoadListener;
import com.mellarel.patternlauncher.Infra.Path;
import com.mellarel.patternlauncher.Infra.PathChangeListener;
import com.mellarel.patternlauncher.Infra.PathEvent;
import com.mellarel.patternlauncher.Infra.PathFinder;
import com.mellarel.patternlauncher.widget.PatternView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LaunchActivity extends AppCompatActivity {

    /**
     * Called back by background loads; the className tag tells which task produced the result
     * object.
     */
    public ListLoadListener resultCallback;
    private PathFinder pathFinder;
    private ArrayList<Path> paths;
    private PatternView patternView;
    private Button cancelButton;
    /**
     * Kept so anonymous listeners can reach this activity, where this refers to the listener.
     */
    private LaunchActivity activity;
    private EditText searchEditText;
    private AppDataStore pathStore;
    /**
     * True between startSearch and cancelSearch; decides whether text field touches, text changes
     * and the removed-app dialog follow the search flow or the pattern flow.
     */
    private boolean searchMode;
    /**
     * Built in startSearch and reused whenever the cancel icon has to be shown again.
     */
    private Drawable cancelIcon;
    private Context context;
    /**
     * Smaller of the display width and height in pixels; app and cancel icons are scaled to one
     * fifteenth of it.
     */
    private int screenSize;
    private Vibrator vibrator;

    /**
     * Needs pathFinder to exist already. initPathList or clearPathList creates it.
     */
    private void reloadPaths() {
        paths = pathStore.getPaths();
        pathFinder.setPaths(paths);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With readAgain false, defaults from pref_general are written only if they have never
        // been applied before.
        PreferenceManager.setDefaultValues(this, R.xml.pref_general, false);

        activity = this;
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // Example: a 1080 by 1920 display gives screenSize 1080, so icons become 72 by 72 pixels.
        if (width < height) screenSize = width;
        else screenSize = height;

        setContentView(R.layout.activity_launch);
        context = getApplicationContext();
        pathStore = AppDataStore.initialize(context);
        // An AutoConfigTask result is a map from category name to paths; any other sender passes a
        // list of installed apps.
        resultCallback = (Object result,String className) -> {
            if (className == "AutoConfigTask") {
                HashMap<String,List<Path>> apps = (HashMap<String,List<Path>>)result;
                saveAutoConfigResults (apps);
                // On a first run, pathFinder is only created here, once auto-config has stored its
                // paths.
                initPathList();
            }
            else {
                ArrayList<AppInfo> loadedApps = (ArrayList<AppInfo>) result;
                // An empty list is not saved, so the previously stored installed-app list stays.
                if (loadedApps.size() > 0)
                    pathStore.saveInstalledApps(loadedApps);
            }
        };

        // When consumeTutorialShown returns false, the defaults are read again despite the earlier
        // call; values already set are not overwritten.
        if (!pathStore.consumeTutorialShown()) {
            PreferenceManager.setDefaultValues(this, R.xml.pref_general, true);
        }

        // INIT lets the service decide from the notification preference whether to show its
        // notification.
        Intent startIntent = new Intent(this, LaunchService.class);
        startIntent.putExtra("indication", LaunchService.Indication.INIT);
        startService(startIntent);

        // An empty app list means nothing is configured yet, so the path list is built only when
        // AutoConfigTask answers through resultCallback.
        if (pathStore.isAppListEmpty()) {
            Log.d("LaunchActivity", "AutoConfigTask will be run");
            new AutoConfigTask(this).execute();
        }
        else {
            initPathList();
        }

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        searchEditText = findViewById(R.id.editText);
        searchEditText.setCursorVisible(false);

        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 is the right-hand slot of the left, top, right, bottom array returned by
                // getCompoundDrawables.
                final int DRAWABLE_RIGHT = 2;
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    if (searchMode) {
                        // touch released on the cancel icon at the right edge
                        if(event.getRawX() >= (searchEditText.getRight() -
                                searchEditText.getCompoundDrawables()[DRAWABLE_RIGHT]
                                        .getBounds().width()))

                        {
                            cancelSearch();
                                return true;
                        }
                    }
                    else {
                        // Outside search mode a tap starts search: the finder is emptied so drawn
                        // patterns match nothing, and installed apps are requested through
                        // loadAppsIfModified with this activity's tag.
                        startSearch();
                        pathFinder.setPaths(new ArrayList<>());
                        pathStore.loadAppsIfModified(activity, "LaunchActivity");
                        cancelButton.setText("Cancel Search");
                    }
                }
                // Returning false lets the EditText handle the touch as usual, including focus and
                // its click listener; only a tap on the cancel icon consumes it.
                return false;
            }
        });

        searchEditText.setSingleLine();
        searchEditText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startSearch();
                        pathFinder.setPaths(new ArrayList<>());
                        pathStore.loadAppsIfModified(activity, "LaunchActivity");
                        cancelButton.setText("Cancel Search");
                    }
                }
        );

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // search paths using pattern
                if (searchMode && searchEditText.getText().length() > 0) {
                    // Search results replace the path set in both the finder and the view, so only
                    // matching patterns can be drawn and matched.
                    ArrayList<Path> results = AppPathRepository.getInstance(activity).searchPaths(charSequence, 8, activity);
                    patternView.setSearchMode(true);
                    pathFinder.setPaths(results);
                    patternView.setPaths(results);
                }
                else if (searchMode && searchEditText.getText().length() == 0) {
                    ArrayList<Path> emptyPaths = new ArrayList<>();
                    patternView.setPaths(emptyPaths);
                    pathFinder.setPaths(emptyPaths);
                    patternView.invalidate();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        patternView = findViewById(R.id.patternView);
        patternView.setRecordMode(false);
        patternView.addListener(new PathChangeListener() {
            @Override
            public void onPathAdded(PathEvent args) {
                // Each event gives 15 milliseconds of vibration, then narrows the shown paths to
                // the finder's candidates for the current drawn path.
                vibrator.vibrate(15);
                ArrayList<Path> candidates = pathFinder.getCandidates(args.getPath(), PathFinder.SearchMode.GiveMeRegisteredApps);
                patternView.setPaths(candidates);
            }


            @Override
            public void onPathRemoved(PathEvent args) {
                // Label and icon are cleared first, so they remain only when the shortened path
                // still matches an app.
                searchEditText.setText("");
                searchEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                vibrator.vibrate(15);
                ArrayList<Path> candidates = pathFinder.getCandidates(args.getPath(), PathFinder.SearchMode.GiveMeRegisteredApps);
                // An empty string means no stored path matches; otherwise the value is a package
                // name, as passed to getApplicationInfo.
                String pathString = pathFinder.getMatchedKey(args.getPath());
                if (!pathString.equals("")) {
                    ApplicationInfo info;
                    try {
                        info = getPackageManager().getApplicationInfo(pathString, 0);
                        searchEditText.setText(" "+getPackageManager().getApplicationLabel(info));
                        Bitmap bitmap = BitmapConverter.toBitmap(getPackageManager().getApplicationIcon(info));
                        // Icon scaled to a screenSize/15 square and placed at the left edge of the
                        // field.
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, screenSize / 15, screenSize / 15, true));
                        searchEditText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        patternView.addExtraDots();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    // Extra dots stay for a path through vertex 10 or 11 and are removed
                    // otherwise.
                    if (!isSpecialPath(args.getPath()))
                        patternView.removeExtraDots();
                }
                patternView.setPaths(candidates);
            }

            @Override
            public void onPathChanged(PathEvent args) {
                // Same lookup as in onPathRemoved, but a match here also launches the app.
                String pathString = pathFinder.getMatchedKey(args.getPath());
                if (!pathString.equalsIgnoreCase("")) {
                    // getLaunchIntentForPackage returns null when the package has no launchable
                    // activity, for instance after it has been uninstalled.
                    Intent intent = getPackageManager().getLaunchIntentForPackage(pathString);
                    ApplicationInfo info;

                    try {
                        info = getPackageManager().getApplicationInfo(pathString, 0);
                        searchEditText.setText(" "+getPackageManager().getApplicationLabel(info));
                        Bitmap bitmap = BitmapConverter.toBitmap(getPackageManager().getApplicationIcon(info));
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, screenSize / 15, screenSize / 15, true));
                        searchEditText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        patternView.addExtraDots();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    // Without a launch intent the user is warned; dismissing the dialog either
                    // refreshes and reloads the stored paths or, in search mode, restores the
                    // cancel icon and clears the query.
                    if (intent == null) {
                        AlertDialog dialog = new AlertDialog.Builder(activity)
                                .setTitle("App Removed")
                                .setMessage("This app was probably removed. A configuration check will be run in the background")
                                .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        if (!searchMode) {
                                            pathStore.refreshPaths();
                                            paths = pathStore.getPaths();
                                            pathFinder.setPaths(paths);
                                        }
                                        else {
                                            searchEditText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                                    cancelIcon, null);
                                            searchEditText.setText(null);
                                        }
                                        return;
                                    }
                                    }).create();
                        dialog.show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                        // Finishing removes this activity from the back stack once the app has
                        // been started.
                        finish();
                    }

                }
                else {
                    // no app matched: in search mode bring back the cancel icon
                    if (searchMode) {
                        ArrayList<Path> results = new ArrayList<>();
                        searchEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, cancelIcon, null);

                        if (results.size() > 0) {
                            patternView.setPaths(results);
                        }
                    }
                    // With no match the extra dots are removed in both modes.
                    patternView.removeExtraDots();
                }
            }
        });

        cancelButton = findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same button leaves search mode when searching and closes the screen
                // otherwise.
                if (searchMode)
                    cancelSearch();
                else
                    finish();
            }
        });

        ImageButton settingsButton = findViewById(R.id.settingsButton);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the view was searching, the finder gets the stored path list back before
                // search mode is left.
                if (patternView.getSearchMode())
                    pathFinder.setPaths(pathStore.getPathList());
                patternView.resetPaths();
                patternView.setSearchMode(false);
                searchMode = false;
                cancelSearch();
                // A click opens AddRemovePatternActivity; a long press opens AddPatternActivity
                // instead.
                Intent intent = new Intent(context, AddRemovePatternActivity.class);
                startActivity(intent);
           }
        });
        settingsButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                vibrator.vibrate(15);
                if (patternView.getSearchMode())
                    pathFinder.setPaths(pathStore.getPathList());
                patternView.resetPaths();
                patternView.setSearchMode(false);
                searchMode = false;
                cancelSearch();
                Intent intent = new Intent(context, AddPatternActivity.class);
                startActivity(intent);
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Paths are reloaded on every return, for example after the pattern screens change them.
        // pathFinder is still null while the first auto-config run is pending.
        paths = pathStore.getPaths();
        if (pathFinder != null)
            pathFinder.setPaths(paths);
    }

    /**
     * Leaves search mode: resets the view, hides the keyboard, clears the field and reloads stored
     * paths. searchMode is cleared before setText(null), so the text watcher, whose branches both
     * need searchMode, does nothing. reloadPaths relies on the finder that startSearch created.
     */
    private void cancelSearch() {
        patternView.resetPaths();
        patternView.setSearchMode(false);
        patternView.invalidate();
        patternView.requestLayout();
        patternView.requestFocus();

        searchMode = false;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        searchEditText.setCompoundDrawables(null, null, null, null);
        searchEditText.setCursorVisible(false);
        searchEditText.setText(null);
        reloadPaths();
        cancelButton.setText("Cancel");
        searchMode = false;
    }


    /**
     * Enters search mode and shows the cancel icon at the right of the field, then replaces the
     * finder with an empty one so no drawn pattern matches until search results arrive.
     */
    private void startSearch() {
        patternView.setSearchMode(true);
        searchMode = true;
        searchEditText.setCursorVisible(true);
        Bitmap bitmap = BitmapConverter.toBitmap(getResources().getDrawable(R.drawable.ic_cancel_black_48dp));
        cancelIcon = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, screenSize / 15, screenSize / 15, true));
        // setCompoundDrawables needs explicit bounds; the touch listener also reads this width to
        // find taps on the icon.
        cancelIcon.setBounds(0, 0, cancelIcon.getIntrinsicWidth(), cancelIcon.getIntrinsicHeight());
        searchEditText.setCompoundDrawables(null, null, cancelIcon, null);
        clearPathList();
    }

    /**
     * Loads registered apps into the store and creates the finder over its paths; this is where
     * pathFinder first exists on any run.
     */
    private void initPathList() {
        pathStore.loadRegisteredApps();
        paths = pathStore.getPaths();
        pathFinder = new PathFinder();
        pathFinder.setPaths(paths);
    }

    /**
     * A fresh finder with no paths, so nothing matches while search mode waits for typed text.
     */
    private void clearPathList() {
        pathFinder = new PathFinder();
        ArrayList<Path> emptyPaths = new ArrayList<>();
        pathFinder.setPaths(emptyPaths);
    }

    /**
     * True when the path's vertex list holds 10 or 11; onPathRemoved uses this to keep the extra
     * dots.
     */
    private boolean isSpecialPath(Path path) {
        if (path.verticesShort.contains((short)10) || path.verticesShort.contains((short)11))
            return true;
        return false;
    }

    /**
     * Copies auto-config paths into the store one category per pass, in the fixed order Browsing,
     * Messaging, Calling, Multimedia, OtherMessengers, then saves once. Example: a map holding
     * Calling and Browsing gives count 2; pass one takes Browsing and removes it, pass two takes
     * Calling. Keys other than these five names are not read.
     */
    private void saveAutoConfigResults(HashMap<String,List<Path>> apps ) {
        int count = apps.size();
        String key = "";
        for (int i = 0; i < count; i++) {
            if (apps.containsKey("Browsing")) key = "Browsing";
            else if (apps.containsKey("Messaging")) key = "Messaging";
            else if (apps.containsKey("Calling")) key = "Calling";
            else if (apps.containsKey("Multimedia")) key = "Multimedia";
            else if (apps.containsKey("OtherMessengers")) key = "OtherMessengers";

            if (!key.equals("")) {
                ArrayList<Path> appList = new ArrayList<>();
                // A category mapped to null adds nothing but is still removed below.
                if (apps.get(key) != null) {
                    appList.addAll(apps.get(key));
                    for (int j = 0; j < appList.size(); j++) {
                        Path path = appList.get(j);
                        pathStore.addPath(path);
                    }
                }
            }
            // Removing the key lets the next pass fall through to the next category in the order.
            apps.remove(key);
        }
        pathStore.saveRegisteredApps();
    }
}
