/*
 * Keeps the launcher's registered pattern paths in one shared instance, stored as a JSON list
 * under "RegisteredApps" in the private preferences file, plus a JSON list of installed apps under
 * "InstalledApps". initialize must run first, because prefs, editor and context stay null until it
 * does. Loading parses the JSON, rebuilds the fields Gson does not write (vertices, first and last
 * vertex, icon, color) and keys each path by verticesString in pathsByKey. addPath and
 * refreshPaths change that map, and saveRegisteredApps writes it back. loadAppsIfModified starts
 * InstalledAppsLoader, and saveInstalledApps stores a list it is given.
 */
package com.mellarel.patternlauncher.Infra;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.mellarel.patternlauncher.AppInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.support.v7.graphics.Palette;

/* App data store */

public class AppDataStore {
    /**
     * Created eagerly with the private constructor, so every initialize call configures and
     * returns this same object.
     */
    private static AppDataStore instance = new AppDataStore();
    /**
     * Keyed by verticesString, so adding a path whose key is already present replaces the earlier
     * path.
     */
    private HashMap<String, Path> pathsByKey = new HashMap<>();
    /**
     * Holds the JSON text last parsed; because it starts as "", loadRegisteredApps skips parsing
     * while nothing is stored under "RegisteredApps".
     */
    private String registeredCache = "";
    private ArrayList<AppInfo> installedApps = new ArrayList<>();
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;
    private Gson gson;
    private Context context;
    /**
     * Set when a stored package can no longer be found, and then read by loadRegisteredApps to
     * trigger a re-save.
     */
    private boolean missingApp;

    private AppDataStore() {
        this.gson = GsonProvider.getGson();
    }

    /**
     * Both prefs and editor open the same "PreferencesFile", so values committed through editor
     * are read back through prefs.
     */
    public static AppDataStore initialize(Context context) {
        instance.context = context;
        instance.prefs = context.getSharedPreferences("PreferencesFile", Context.MODE_PRIVATE);
        instance.editor = context.getSharedPreferences("PreferencesFile",
                Context.MODE_PRIVATE).edit();
        return instance;
    }

    public boolean removeByKey(String key) {
        return (pathsByKey.remove(key) == null);
    }

    /**
     * Returns a new list, so callers can change it without touching the map; its order follows
     * HashMap iteration and is not defined.
     */
    public ArrayList<Path> getPathList() {
        ArrayList<Path> pathsList = new ArrayList<>();
        pathsList.addAll(pathsByKey.values());
        return pathsList;
    }

    /**
     * Same contents as getPathList; an empty map yields a fresh empty list.
     */
    public ArrayList<Path> getPaths() {

        ArrayList<Path> paths = new ArrayList<>();

        if (pathsByKey.size() > 0) {
            for (Map.Entry<String, Path> entry : pathsByKey.entrySet()) {
                paths.add(entry.getValue());
            }
        } else {
            return new ArrayList<>();
        }

        return paths;
    }

    /**
     * True when nothing was ever saved under "RegisteredApps", since the default "" is what is
     * compared.
     */
    public boolean isAppListEmpty() {
        String appsRegisteredJson = this.prefs.getString("RegisteredApps", "");

        if (appsRegisteredJson != null) {
            return appsRegisteredJson.equals("");
        } else {
            return false;
        }
    }

    /**
     * The match is exact, so a change only in letter case is also seen.
     */
    public boolean isRegisteredAppsChanged() {
        String appsRegisteredJson = this.prefs.getString("RegisteredApps", "");
        if (this.registeredCache == null) {
            return false;
        } else {
            return !this.registeredCache.equals(appsRegisteredJson);
        }
    }

    /**
     * Returns false only on the first call ever, storing true at once, so every later call returns
     * true.
     */
    public boolean consumeTutorialShown() {
        boolean tutorialShown = prefs.getBoolean("TutorialShown", false);
        if (!tutorialShown) {
            this.editor.putBoolean("TutorialShown", true);
            this.editor.commit();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Parses only when the stored JSON differs from registeredCache, and merges into pathsByKey
     * without clearing it first.
     */
    public void loadRegisteredApps() {

        if (!isRegisteredAppsChanged()) {
            return;
        }

        String appsRegisteredJson = this.prefs.getString("RegisteredApps", "");
        this.registeredCache = appsRegisteredJson;
        // The anonymous subclass keeps the generic List<Path> type so Gson can build Path objects.
        TypeToken<List<Path>> listType = new TypeToken<List<Path>>() {
        };

        List<Path> loadedPaths = gson.fromJson(appsRegisteredJson, listType.getType());
        // Gson returns null for empty JSON input, so an empty list is used instead.
        if (loadedPaths == null) {
            loadedPaths = new ArrayList<>();
        }

        for (Path pathLoaded : loadedPaths) {
            Log.i("AppData", pathLoaded.toString());
            // Starts from an empty list because convertShortToVertex appends to whatever vertices
            // already holds.
            pathLoaded.vertices = new ArrayList<>();
            pathLoaded.convertShortToVertex();
            // Needs at least one stored index; with verticesShort [1, 5, 9] this sets firstVertex
            // 1 and lastVertex 9.
            pathLoaded.firstVertex = pathLoaded.vertices.get(0).index;
            pathLoaded.lastVertex = pathLoaded.vertices.get(pathLoaded.vertices.size() - 1).index;
            PackageManager pm = context.getPackageManager();
            try {
                // The icon lookup also tests that the package is still installed; if it is not,
                // the path is skipped and never enters pathsByKey.
                pathLoaded.appIcon = pm.getApplicationIcon(pathLoaded.appQualifiedName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                this.missingApp = true;
                continue;
            }

            Drawable appIconDrawable = pathLoaded.appIcon;
            if (appIconDrawable != null) {
                Bitmap bitmap = BitmapConverter.toBitmap(appIconDrawable);

                // The path colour is the icon's vibrant palette colour, or black when the palette
                // finds no vibrant swatch.
                Palette palette = new Palette.Builder(bitmap).generate();
                Paint colorPaint = new Paint();
                colorPaint.setColor(palette.getVibrantColor(Color.BLACK));

                pathLoaded.color = colorPaint;
            } else {
                Paint colorPaint = new Paint();
                colorPaint.setColor(Color.BLACK);

                pathLoaded.color = colorPaint;

            }
            pathsByKey.put(pathLoaded.verticesString, pathLoaded);
        }

        // Save again so that paths of apps that could not be found are dropped.
        if (missingApp) {
            // Writing the map back leaves out the skipped paths, because only entries placed in
            // pathsByKey are saved.
            saveRegisteredApps();
        }
    }

    public void saveRegisteredApps() {
        ArrayList<Path> pathsToSend = new ArrayList<>();
        for (Map.Entry<String, Path> entry : this.pathsByKey.entrySet()) {
            pathsToSend.add(entry.getValue());
        }

        Type listType = new TypeToken<List<Path>>() {
        }.getType();

        String appsRegisteredJson = GsonProvider.getGson().toJson(pathsToSend, listType);
        this.editor.putString("RegisteredApps", appsRegisteredJson);
        this.editor.commit();
    }

    /**
     * Returns null when nothing is stored yet, since Gson yields null for the default "".
     */
    public ArrayList<AppInfo> getInstalledApps() {
        String appsInstalledJson = this.prefs.getString("InstalledApps", "");
        Type listType = new TypeToken<ArrayList<AppInfo>>() {
        }.getType();
        return this.gson.fromJson(appsInstalledJson, listType);
    }

    /**
     * Rebuilds the map from the current paths, dropping any whose package is no longer installed,
     * then saves. The icon is not fetched again, so the colour comes from the appIcon already on
     * each path.
     */
    public void refreshPaths() {
        HashMap<String, Path> pathsRefreshed = new HashMap<>();

        List<Path> loadedPaths = getPaths();

        for (Path pathLoaded : loadedPaths) {
            pathLoaded.vertices = new ArrayList<>();
            pathLoaded.convertShortToVertex();
            pathLoaded.firstVertex = pathLoaded.vertices.get(0).index;
            pathLoaded.lastVertex = pathLoaded.vertices.get(pathLoaded.vertices.size() - 1).index;

            PackageManager pm = context.getPackageManager();

            try {
                pm.getPackageInfo(pathLoaded.appQualifiedName, PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                this.missingApp = true;
                continue;
            }

            Drawable appIconDrawable = pathLoaded.appIcon;
            if (appIconDrawable != null) {
                Bitmap bitmap = BitmapConverter.toBitmap(appIconDrawable);
                Palette palette = new Palette.Builder(bitmap).generate();
                Paint colorPaint = new Paint();
                colorPaint.setColor(palette.getVibrantColor(Color.BLACK));

                pathLoaded.color = colorPaint;
            } else {
                Paint colorPaint = new Paint();
                colorPaint.setColor(Color.BLACK);

                pathLoaded.color = colorPaint;

            }
            pathsRefreshed.put(pathLoaded.verticesString, pathLoaded);
        }

        // The new map replaces the old one only after the loop, so dropped paths disappear in one
        // step.
        this.pathsByKey = pathsRefreshed;
        saveRegisteredApps();

    }

    /**
     * Changes only memory; saveRegisteredApps must be called to persist. convertShortToVertex
     * appends, so vertices should be empty beforehand.
     */
    public void addPath(Path path) {
        path.convertShortToVertex();
        path.firstVertex = path.vertices.get(0).index;
        path.lastVertex = path.vertices.get(path.vertices.size() - 1).index;

        PackageManager pm = context.getPackageManager();
        try {
            path.appIcon = pm.getApplicationIcon(path.appQualifiedName);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package leaves appIcon as it was, so the path may still be added with a
            // black colour.
            e.printStackTrace();
        }

        Drawable appIconDrawable = path.appIcon;
        if (appIconDrawable != null) {
            Bitmap bitmap = BitmapConverter.toBitmap(appIconDrawable);
            Palette palette = new Palette.Builder(bitmap).generate();
            Paint colorPaint = new Paint();
            colorPaint.setColor(palette.getVibrantColor(Color.BLACK));

            path.color = colorPaint;
        } else {
            Paint colorPaint = new Paint();
            colorPaint.setColor(Color.BLACK);
            path.color = colorPaint;
        }

        pathsByKey.put(path.verticesString, path);
    }

    public Path getPath(String key) {
        return pathsByKey.get(key);
    }

    /**
     * Linear scan over every registered path, comparing package names without regard to letter
     * case.
     */
    public boolean isAppRegistered(AppInfo appFromList) {

        for (Map.Entry<String, Path> entry : pathsByKey.entrySet()) {
            if (appFromList.appQualifiedName.equalsIgnoreCase(entry.getValue().appQualifiedName)) {
                return true;
            }
        }

        return false;

    }

    /**
     * "AppListModified" defaults to true, so the first call starts the loader. The flag is cleared
     * as soon as the task starts, not when it finishes. Returns whether a load was started.
     */
    public boolean loadAppsIfModified(Activity activity, String className) {
        boolean appListModified = this.prefs.getBoolean("AppListModified", true);
        if (appListModified) {
            new InstalledAppsLoader(activity, className, this.installedApps.size()).execute();
            this.editor.putBoolean("AppListModified", false);
            this.editor.commit();
        }
        return appListModified;
    }

    public void saveInstalledApps(ArrayList<AppInfo> installedApps) {
        Type listType = new TypeToken<ArrayList<AppInfo>>() {
        }.getType();
        String appsInstalledJson = GsonProvider.getGson().toJson(installedApps, listType);
        this.editor.putString("InstalledApps", appsInstalledJson);
        this.editor.commit();
    }

}
