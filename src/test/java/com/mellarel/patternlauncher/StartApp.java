/*
 * Runs the app end to end on a simulated phone and prints what happens instead of asserting it. It
 * installs five apps through AppCase, four of them with an extra filter for a view action on a
 * scheme or a MIME type. It then resolves this package's launcher activity the way the system
 * does, builds that activity by its class name and waits for the default patterns. The printed
 * lines give the home screen's class and button labels, each stored pattern with its app, and the
 * package that drawing 1-2 starts.
 */
package com.mellarel.patternlauncher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.widget.Button;

import com.mellarel.patternlauncher.Infra.Path;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/**
 * Starts the app as Android does, on a phone with a few apps, and prints the home screen:
 * mvn -q test -Dtest=StartApp (not part of the test run, whose classes end in Test).
 */
public class StartApp extends AppCase {

    /**
     * Adds a second component, pkg.Open, whose filter takes the given action with the default
     * category, so the app also answers that action for the scheme or type; a null scheme or type
     * leaves that part out.
     */
    private void installFor(String pkg, String label, int color, String action, String scheme, String type)
            throws Exception {
        install(pkg, label, color);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) filter.addDataScheme(scheme);
        if (type != null) filter.addDataType(type);
        addFilter(new ComponentName(pkg, pkg + ".Open"), filter);
    }

    @Test
    public void start() throws Exception {
        installFor("org.example.browser", "Browser", 0xFF2196F3, Intent.ACTION_VIEW, "http", null);
        installFor("org.example.sms", "Messages", 0xFF4CAF50, Intent.ACTION_VIEW, "smsto", null);
        installFor("org.example.phone", "Phone", 0xFF009688, Intent.ACTION_VIEW, "tel", null);
        installFor("org.example.music", "Music", 0xFFFF5722, Intent.ACTION_VIEW, null, "audio/*");
        // Notes gets only its launcher entry.
        install("org.example.notes", "Notes", 0xFFFFC107);

        System.out.println("Application: " + app.getClass().getName());
        // The intent is limited to this package, so only the app's own launcher activity can
        // resolve.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo home = app.getPackageManager().resolveActivity(launcher, 0);
        // Names the resolved class on the intent, as a real launch from the home screen would.
        launcher.setClassName(app, home.activityInfo.name);
        // asSubclass throws if the resolved class is not an Activity.
        Activity activity = Robolectric.buildActivity(
                Class.forName(home.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        // Default patterns are assigned in the background, so this waits until the store holds
        // any.
        idleUntil(() -> !store.isAppListEmpty());
        System.out.println("Home screen: " + activity.getClass().getSimpleName() + ", buttons ["
                + ((Button) activity.findViewById(R.id.cancelButton)).getText() + "] ["
                + activity.findViewById(R.id.settingsButton).getContentDescription() + "]");
        List<Path> paths = store.getPathList();
        paths.sort(Path.pathComparator);
        for (Path path : paths) {
            // split("") breaks a key into its characters, so "159" prints as 1-5-9.
            System.out.println("  pattern " + String.join("-", path.verticesString.split(""))
                    + " starts " + path.appName + " (" + path.appQualifiedName + ")");
        }
        draw(activity.findViewById(R.id.patternView), 1, 2);
        Intent started = nextStarted(activity);
        // Prints nothing when the drawn pattern started no activity.
        System.out.println("Drawing 1-2 started: " + (started == null ? "nothing" : started.getPackage()));
    }
}
