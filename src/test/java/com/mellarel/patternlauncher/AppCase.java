package com.mellarel.patternlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.mellarel.patternlauncher.Infra.AppDataStore;
import com.mellarel.patternlauncher.Infra.Path;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** Shared set-up for the tests: a fresh store, installed apps and drawn patterns. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    protected android.app.Application app;
    protected ShadowPackageManager packages;
    protected AppDataStore store;

    @Before
    public void resetStore() {
        // The store is a process-wide singleton: each test starts from an empty one.
        ReflectionHelpers.setStaticField(AppDataStore.class, "instance",
                ReflectionHelpers.callConstructor(AppDataStore.class));
        app = RuntimeEnvironment.getApplication();
        packages = shadowOf(app.getPackageManager());
        store = AppDataStore.initialize(app);
    }

    /** Installs an app with a label, a one-colour icon and a launcher activity. */
    protected void install(String pkg, String label, int color) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        packages.installPackage(info);
        Bitmap icon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        icon.eraseColor(color);
        packages.setApplicationIcon(pkg, new BitmapDrawable(app.getResources(), icon));
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        addFilter(new ComponentName(pkg, pkg + ".Main"), launcher);
    }

    protected void uninstall(String pkg) {
        packages.removeActivity(new ComponentName(pkg, pkg + ".Main"));
        packages.setApplicationIcon(pkg, null);
        packages.removePackage(pkg);
    }

    protected void addFilter(ComponentName component, IntentFilter filter) {
        packages.addActivityIfNotPresent(component);
        packages.addIntentFilterForActivity(component, filter);
    }

    /** Stores a pattern the way SelectAppActivity does. */
    protected void register(String key, String pkg, String name) {
        Path path = new Path();
        for (char c : key.toCharArray()) path.verticesShort.add((short) (c - '0'));
        path.verticesString = key;
        path.appName = name;
        path.appQualifiedName = pkg;
        store.addPath(path);
        store.saveRegisteredApps();
    }

    /** Touches down on the first dot, moves over the others and lifts on the last. */
    protected static void draw(View patternView, int... dots) {
        for (int i = 0; i < dots.length; i++) {
            touch(patternView, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, dots[i]);
        }
        touch(patternView, MotionEvent.ACTION_UP, dots[dots.length - 1]);
    }

    /** A touch on dot 1 to 9 of a 3x3 PatternView, which puts its dots at quarters of its size. */
    protected static void touch(View view, int action, int dot) {
        float x = (view.getWidth() / 4) * ((dot - 1) % 3 + 1);
        float y = (view.getHeight() / 4) * ((dot - 1) / 3 + 1);
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    /** Lets AsyncTasks finish on their thread and deliver on the main looper. */
    protected static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the dialog shown last; its listener runs from the main looper. */
    protected static android.app.AlertDialog answer(String title, int button) {
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        org.junit.Assert.assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
