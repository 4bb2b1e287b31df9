/*
 * Keeps AppDataStore's cached list of installed apps in step with package add and remove
 * broadcasts. An added package is looked up through PackageManager for its label, appended,
 * re-sorted by NAME_COMPARATOR and saved. A removed package deletes the first entry whose package
 * name matches regardless of case, and the list is then saved. Other actions, this app's own
 * package and a missing cached list are ignored.
 */
package com.mellarel.patternlauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.mellarel.patternlauncher.Infra.AppDataStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Keep installed apps up to date
 * .
 */
public class AppInstalledRemovedBroadcastReceiver extends BroadcastReceiver {
    AppDataStore appDataStore;

    @Override
    public void onReceive(Context context, Intent intent) {

        // The store is obtained again on every broadcast and kept in the field that addApp and
        // removeApp read.
        appDataStore = AppDataStore.initialize(context);
        if (intent != null) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                String packageName = intent.getData().getSchemeSpecificPart();
                addApp(packageName, context);
            } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                String packageName = intent.getData().getSchemeSpecificPart();
                removeApp(packageName);
            }
        }
    }

    private void addApp(String packageName, Context context) {
        // This app's own package is never added to the list.
        if (packageName.equalsIgnoreCase("com.mellarel.patternlauncher")) {
            return;
        }
        ArrayList<AppInfo> appsInfo = appDataStore.getInstalledApps();
        if (appsInfo == null) {
            return;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);

            AppInfo appInfo = new AppInfo();
            appInfo.appName = context.getPackageManager().getApplicationLabel(info).toString();
            appInfo.appQualifiedName = packageName;
            appsInfo.add(appInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Collections.sort(appsInfo, AppInfo.NAME_COMPARATOR);
        appDataStore.saveInstalledApps(appsInfo);


    }

    private void removeApp(String packageName) {
        if (packageName.equalsIgnoreCase("com.mellarel.patternlauncher")) {
            return;
        }
        ArrayList<AppInfo> appsInfo = appDataStore.getInstalledApps();
        if (appsInfo == null) {
            return;
        }
        Iterator<AppInfo> iterator = appsInfo.iterator();
        AppInfo element;
        while (iterator.hasNext()) {
            element = iterator.next();
            if (element.appQualifiedName.equalsIgnoreCase(packageName)) {
                iterator.remove();
                // Only the first matching entry is removed; any later duplicates stay in the list.
                break;
            }


        }
        appDataStore.saveInstalledApps(appsInfo);
    }
}
