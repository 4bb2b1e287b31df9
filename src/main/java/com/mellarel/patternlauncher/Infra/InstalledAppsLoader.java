/*
 * Builds, off the UI thread, a name-sorted list of installed apps that can be launched, and hands
 * it to the calling activity. A progress dialog is shown in onPreExecute, doInBackground queries
 * the package manager and sorts, and onPostExecute closes the dialog and passes the list to the
 * caller's resultCallback with the name "ListLoaderTask". callerName picks which activity type the
 * caller is cast to.
 */
package com.mellarel.patternlauncher.Infra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import com.mellarel.patternlauncher.AppInfo;
import com.mellarel.patternlauncher.LaunchActivity;
import com.mellarel.patternlauncher.SelectAppActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class InstalledAppsLoader extends AsyncTask<Void, Void, ArrayList<AppInfo>> {
    String callerName;
    Activity activity;

    public InstalledAppsLoader(Activity caller, String className, int nbrLoaded) {
        this.callerName = className;
        this.activity = caller;
    }

    @Override
    protected ArrayList<AppInfo> doInBackground(Void... params) {
        ArrayList<AppInfo> launcherApps = loadInstalledApps();
        Collections.sort(launcherApps, AppInfo.NAME_COMPARATOR);
        return launcherApps;
    }

    ProgressDialog progressDialog;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(activity, "Loading Apps", "Please wait...", true);
    }

    /**
     * Lists every installed package, skipping the launcher's own package and any package with no
     * launch intent, and keeps each app's visible label and package name.
     */
    private ArrayList<AppInfo> loadInstalledApps() {

        ArrayList<AppInfo> loadedApps = new ArrayList<>();
        List<PackageInfo> packs = activity.getPackageManager().getInstalledPackages(0);

        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            String appQualifiedName = p.packageName;
            if (appQualifiedName.equals("com.mellarel.patternlauncher")) {
                continue;
            }

            // Packages without a launch intent have nothing to open, so they are left out of the
            // list.
            if (activity.getPackageManager().getLaunchIntentForPackage(appQualifiedName) == null) {
                continue;
            }

            AppInfo newInfo = new AppInfo();
            newInfo.appName = p.applicationInfo.loadLabel(activity.getPackageManager()).toString();
            newInfo.appQualifiedName = appQualifiedName;
            loadedApps.add(newInfo);
        }

        return loadedApps;
    }

    @Override
    protected void onPostExecute(final ArrayList<AppInfo> loadedApps) {
        super.onPostExecute(loadedApps);
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Only the two caller names listed get the result; for any other name the list is dropped
        // after the dialog closes.
        switch (callerName) {
            case "SelectAppActivity":
                ((SelectAppActivity) activity).resultCallback.onResult(loadedApps, "ListLoaderTask");
                break;
            case "LaunchActivity":
                ((LaunchActivity) activity).resultCallback.onResult(loadedApps, "ListLoaderTask");
                break;
        }
    }
}
