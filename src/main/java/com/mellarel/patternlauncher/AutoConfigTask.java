/*
 * Runs in the background to build a starting mapping of two-vertex patterns to installed apps for
 * five fixed categories. doInBackground first fills appsByCategory: four categories come from
 * probe intents and one from a fixed messenger list. It then builds template Paths into
 * pathsByCategory and finally gives each template its package and label, in order, collecting them
 * in resultPaths. The last step has to come after the template build, because it reads
 * pathsByCategory by index. onPreExecute shows a progress dialog, and onPostExecute closes it and
 * hands the map to the activity's resultCallback, tagged "AutoConfigTask".
 */
package com.mellarel.patternlauncher;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.mellarel.patternlauncher.Infra.Path;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class AutoConfigTask extends AsyncTask<Void, Void, HashMap<String, ArrayList<Path>>> {

    /**
     * Shown in onPreExecute and dismissed in onPostExecute.
     */
    ProgressDialog progressDialog;
    // stores the app packages found for each category.
    HashMap<String, ArrayList<String>> appsByCategory = new HashMap<String, ArrayList<String>>();
    /**
     * The map that doInBackground returns. It only gets an entry for a category that received at
     * least one app.
     */
    HashMap<String, ArrayList<Path>> resultPaths = new HashMap<String, ArrayList<Path>>();
    /**
     * Template paths keyed by category name. resolveAppPaths writes the app fields into these same
     * Path objects and then collects them.
     */
    HashMap<String, ArrayList<Path>> pathsByCategory = new HashMap<String, ArrayList<Path>>();
    private LaunchActivity activity;

    public AutoConfigTask(LaunchActivity activity) {
        this.activity = activity;
    }

    /**
     * Builds three paths from vertex 1, giving "12", "14" and "15". For each path, firstVertex,
     * lastVertex, verticesShort and verticesString all describe the same two vertices. Each call
     * replaces the category's entry with new Path objects.
     */
    private void buildBrowsingPaths() {

        int limit = 3;
        ArrayList<Path> pathsForThisCategory = new ArrayList<Path>();
        for (int i = 0; i < limit; i++) {
            Path p = new Path();
            p.firstVertex = 1;
            p.verticesShort.add((short)1);
            if (i == 0) {
                p.lastVertex = 2;
                p.verticesShort.add((short)2);
                p.verticesString = "12";
            }
            else if (i == 1) {
                p.lastVertex = 4;
                p.verticesShort.add((short)4);
                p.verticesString = "14";
            }
            else {
                p.lastVertex = 5;
                p.verticesShort.add((short)5);
                p.verticesString = "15";
            }
            pathsForThisCategory.add(p);
        }
        pathsByCategory.put("Browsing", pathsForThisCategory);
    }

    /**
     * Calling paths start at vertex 3 and end at 2, 5 and 6, giving "32", "35" and "36".
     */
    private void buildCallingPaths() {

        int limit = 3;
        ArrayList<Path> pathsForThisCategory = new ArrayList<Path>();
        for (int i = 0; i < limit; i++) {
            Path p = new Path();
            // first vertex of path
            p.firstVertex = 3;
            p.verticesShort.add((short)3);
            if (i == 0) {
                p.lastVertex = 2;
                p.verticesShort.add((short)2);
                p.verticesString = "32";
            }
            else if (i == 1) {
                p.lastVertex = 5;
                p.verticesShort.add((short)5);
                p.verticesString = "35";
            }
            else {
                p.lastVertex = 6;
                p.verticesShort.add((short)6);
                p.verticesString = "36";
            }
            pathsForThisCategory.add(p);
        }
        pathsByCategory.put("Calling", pathsForThisCategory);
    }

    /**
     * Messaging paths start at vertex 2 and end at 4, 5 and 6.
     */
    private void buildMessagingPaths() {

        int limit = 3;
        ArrayList<Path> pathsForThisCategory = new ArrayList<Path>();
        for (int i = 0; i < limit; i++) {
            Path p = new Path();
            // first vertex of path
            p.firstVertex = 2;
            p.verticesShort.add((short)2);
            if (i == 0) {
                p.lastVertex = 4;
                p.verticesShort.add((short)4);
                p.verticesString = "24";
            }
            else if (i == 1) {
                p.lastVertex = 5;
                p.verticesShort.add((short)5);
                p.verticesString = "25";
            }
            else {
                p.lastVertex = 6;
                p.verticesShort.add((short)6);
                p.verticesString = "26";
            }
            pathsForThisCategory.add(p);
        }
        pathsByCategory.put("Messaging", pathsForThisCategory);
    }

    /**
     * Multimedia paths start at vertex 4 and end at 2, 5 and 8.
     */
    private void buildMultimediaPaths() {

        int limit = 3;
        ArrayList<Path> pathsForThisCategory = new ArrayList<Path>();
        for (int i = 0; i < limit; i++) {
            Path p = new Path();
            // first vertex of path
            p.firstVertex = 4;
            p.verticesShort.add((short)4);
            if (i == 0) {
                p.lastVertex = 2;
                p.verticesShort.add((short)2);
                p.verticesString = "42";
            }
            else if (i == 1) {
                p.lastVertex = 5;
                p.verticesShort.add((short)5);
                p.verticesString = "45";
            }
            else {
                p.lastVertex = 8;
                p.verticesShort.add((short)8);
                p.verticesString = "48";
            }
            pathsForThisCategory.add(p);
        }
        pathsByCategory.put("Multimedia", pathsForThisCategory);
    }

    private void buildOtherMessengersPaths() {

        // Four templates here, which matches the limit of 4 that resolveAppPaths uses for
        // "OtherMessengers".
        int limit = 4;
        ArrayList<Path> pathsForThisCategory = new ArrayList<Path>();
        for (int i = 0; i < limit; i++) {
            Path p = new Path();
            // first vertex of path
            p.firstVertex = 5;
            p.verticesShort.add((short)5);
            if (i == 0) {
                p.lastVertex = 1;
                p.verticesShort.add((short)1);
                p.verticesString = "51";
            }
            else if (i == 1) {
                p.lastVertex = 3;
                p.verticesShort.add((short)3);
                p.verticesString = "53";
            }
            else if (i == 2) {
                p.lastVertex = 7;
                p.verticesShort.add((short)7);
                p.verticesString = "57";
            }
            else {
                p.lastVertex = 9;
                p.verticesShort.add((short)9);
                p.verticesString = "59";
            }
            pathsForThisCategory.add(p);
        }
        pathsByCategory.put("OtherMessengers", pathsForThisCategory);

    }

    // returns the messengers that are installed on the phone.
    private ArrayList<String> findInstalledMessengers() {
        // Keeps the listed order, which decides which template each messenger gets. For example,
        // if only the second and fourth packages are installed, they get "51" and "53".
        ArrayList<String> messengersInstalled = new ArrayList<String>();
        ArrayList<String> messengers = new ArrayList<String>();
        //hard coding 4 messengers.
        messengers.add("com.whatsapp");
        messengers.add("com.bsb.hike");
        messengers.add("jp.naver.line.android");
        messengers.add("com.tencent.mm");
        for (String packageName : messengers) {
            if (isInstalled(packageName)) {
                messengersInstalled.add(packageName);
            }
        }
        return messengersInstalled;
    }

    @Override
    protected HashMap<String, ArrayList<Path>> doInBackground(Void... params) {

        Log.d("AutoConfigTask", "Performing action");
        // These key strings must match the ones used by the build methods and by resolveAppPaths,
        // or a category gets no paths.
        appsByCategory.put("Browsing", findAppsForCategory("Browsing"));
        appsByCategory.put("Messaging", findAppsForCategory("Messaging"));
        appsByCategory.put("Calling", findAppsForCategory("Calling"));
        appsByCategory.put("Multimedia", findAppsForCategory("Multimedia"));
        appsByCategory.put("OtherMessengers", findInstalledMessengers());
        // generate the paths for each category.
        buildAllPaths();
        // Associate each path with corresponding apps.
        resolveAppPaths(appsByCategory);
        return resultPaths;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Runs on the UI thread before doInBackground and shows an indeterminate dialog.
        progressDialog = ProgressDialog.show(activity, "PatternLauncher",
                "Configuring App.. Please Wait..", true);

    }

    // Builds all the Paths
    private void buildAllPaths() {
        // Each build call replaces its category's entry, so after the loop the map holds the Paths
        // made in the last pass.
        for (int i = 0; i < 4; i++) {
            buildBrowsingPaths();
            buildMessagingPaths();
            buildCallingPaths();
            buildMultimediaPaths();
            buildOtherMessengersPaths();
        }
    }

    private boolean isInstalled(String appName) {
        try {
            // Flags 0 asks only for the basic package info. A NameNotFoundException is taken to
            // mean the package is absent.
            activity.getPackageManager().getPackageInfo(appName, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.d("AutoConfigTask", appName + " not installed");
            return false;
        }
    }

    /**
     * Runs one pass per entry in appsByCategory. Each pass picks the first category still present,
     * in the fixed order Browsing, Messaging, Calling, Multimedia, OtherMessengers, and then
     * removes it, so the map passed in is emptied. The first j packages are matched to the first j
     * templates, up to 3 per category or 4 for OtherMessengers. Any packages past the limit get no
     * pattern. For example, five browsers found means only the first three get "12", "14" and
     * "15".
     */
    private void resolveAppPaths(HashMap<String, ArrayList<String>> appsByCategory) {

        int categories = appsByCategory.size();
        String category = "";
        int limit = 3;
        ArrayList<Path> pathsForThisCategory = new ArrayList<Path>();

        for (int i = 0; i < categories; i++) {

            if (appsByCategory.containsKey("Browsing"))
                category = "Browsing";
            else if (appsByCategory.containsKey("Messaging"))
                category = "Messaging";
            else if (appsByCategory.containsKey("Calling"))
                category = "Calling";
            else if (appsByCategory.containsKey("Multimedia"))
                category = "Multimedia";
            else if (appsByCategory.containsKey("OtherMessengers")) {
                category = "OtherMessengers";
                limit = 4;
            }

            // Skipped when none of the known keys is left in the map.
            if (category != "") {
                pathsForThisCategory = new ArrayList<Path>();
                ArrayList<String> packages = appsByCategory.get(category);
                if (packages != null) {

                    for (int j = 0; j < packages.size(); j++) {
                        if (j > limit - 1)
                            break;
                        else {
                            // j stays below limit, which equals the number of templates built for
                            // the category, so get(j) stays within the list.
                            Path p = this.pathsByCategory.get(category).get(j);
                            p.appQualifiedName = packages.get(j);
                            try {
                                // Looks up the user-visible label. If the package has disappeared,
                                // appName is left as it was and the path is still added.
                                p.appName = activity
                                            .getPackageManager()
                                            .getPackageInfo(p.appQualifiedName, 0)
                                            .applicationInfo
                                            .loadLabel(activity.getPackageManager())
                                            .toString();
                            }
                            catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            pathsForThisCategory.add(p);
                        }

                    }
                }
            }
            // Categories that matched no package are left out of the result.
            if (pathsForThisCategory.size() > 0)
                resultPaths.put(category, pathsForThisCategory);
            // Removing the handled key lets the next pass fall through to the next category in the
            // priority chain.
            appsByCategory.remove(category);
        }
    }

    private ArrayList<String> findAppsForCategory(String category) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        int index = -1;
        switch (category) {
            case "Browsing":
                index = 0;
                break;
            case "Messaging":
                index = 1;
                break;
            case "Calling":
                index = 2;
                break;
            case "Multimedia":
                index = 3;
                break;
            default:
                break;
        }
        switch (index) {
            case 0:
                intent.setData(Uri.parse("http://www.someWebStuff.com"));
                break;
            case 1:
                intent.setData(Uri.parse("smsto:someone"));
                break;
            case 2:
                intent.setData(Uri.parse("tel:1234567891"));
                break;
            case 3:
                File file = new File("/some/path/to/a/file");
                intent.setDataAndType(Uri.fromFile(file), "audio/*");
                break;
            default:
                break;
        }
        return queryAppPackages(intent);
    }

    private ArrayList<String> queryAppPackages(Intent intent) {
        //get list of apps for the categories
        List<ResolveInfo> appChoices =
            activity.getPackageManager().queryIntentActivities(intent, 0);
        // One package can register several matching activities, so each package is added only
        // once, in the order PackageManager returns them.
        ArrayList<String> packageNames = new ArrayList<String>();

        for (ResolveInfo appChoice : appChoices) {
            if (!packageNames.contains(appChoice.activityInfo.packageName)) {
                // Packages with no launch intent are dropped, so every package kept can be started
                // directly.
                if (activity.getPackageManager()
                    .getLaunchIntentForPackage(appChoice.activityInfo.packageName) != null)
                    packageNames.add(appChoice.activityInfo.packageName);
            }
        }
        return packageNames;
    }

    @Override
    protected void onPostExecute(HashMap<String, ArrayList<Path>> result) {
        super.onPostExecute(result);
        // The dialog is dismissed before the callback runs, on the UI thread.
        progressDialog.dismiss();
        activity.resultCallback.onResult(result, "AutoConfigTask");
    }
}
