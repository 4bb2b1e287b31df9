/*
 * Drives the settings screen, LaunchService and the manifest-declared broadcast receivers under
 * Robolectric, and checks their effects through shadows. nextIndication pops the next recorded
 * service start and returns its indication extra. run pushes a command into one LaunchService
 * controller per test instance and then looks up notification 500. broadcast resolves the receiver
 * from the manifest and calls onReceive directly. After that, the store's saved app list is
 * compared by qualified name.
 */
package com.mellarel.patternlauncher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/** Settings, LaunchService and the two broadcast receivers. */
public class SystemTest extends AppCase {

    /**
     * Takes the oldest service start that the shadow application recorded, so each call consumes
     * one start. It fails if that start did not target LaunchService, and it returns null when the
     * intent carried no indication extra.
     */
    private LaunchService.Indication nextIndication() {
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LaunchService.class.getName(), service.getComponent().getClassName());
        return (LaunchService.Indication) service.getSerializableExtra("indication");
    }

    @Test
    public void notificationCheckboxStartsAndStopsTheNotification() {
        SettingsActivity settings = start(SettingsActivity.class, null);
        PreferenceFragment fragment =
                (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(fragment instanceof SettingsFragment);
        CheckBoxPreference box = (CheckBoxPreference) fragment.findPreference("enable_disable_notification");
        assertFalse(box.isChecked());
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // Row 0 is the notification checkbox, and clicking it toggles the box the way a tap does.
        // The test then expects a LaunchService start with START_NOTIFICATION.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(box.isChecked());
        assertEquals(LaunchService.Indication.START_NOTIFICATION, nextIndication());
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The fallback is true, so reading false proves the unchecked state was written to the
        // default preferences rather than being absent.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("enable_disable_notification", true));
        assertEquals(LaunchService.Indication.STOP_NOTIFICATION, nextIndication());
    }

    /**
     * JUnit builds a fresh test instance for each test method, so each test gets its own created
     * LaunchService, and run reuses it for every command within that test.
     */
    private final ServiceController<LaunchService> service = Robolectric.buildService(LaunchService.class).create();

    /** Sends the running service a command and returns its notification 500, if shown. */
    private Notification run(LaunchService.Indication indication) {
        Intent intent = new Intent(app, LaunchService.class);
        if (indication != null) intent.putExtra("indication", indication);
        // Each call passes flags 0 and start id 1; only the notification that results is checked.
        service.withIntent(intent).startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Null when no notification with id 500 is posted, which is how the tests detect both
        // absence and removal.
        return shadowOf(manager).getNotification(500);
    }

    @Test
    public void serviceShowsOngoingNotificationThatOpensHomeAndRemovesIt() {
        Notification shown = run(LaunchService.Indication.START_NOTIFICATION);
        assertNotNull(shown);
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(LaunchActivity.class.getName(), opens.getComponent().getClassName());
        // Stopping on the same service instance must cancel notification 500, so the lookup
        // returns null.
        assertNull(run(LaunchService.Indication.STOP_NOTIFICATION));
    }

    @Test
    public void initShowsTheNotificationOnlyWhenTheSettingIsOn() {
        // The setting has not been written yet, so neither INIT nor an intent without any
        // indication extra may post a notification.
        assertNull(run(LaunchService.Indication.INIT));
        assertNull(run(null));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("enable_disable_notification", true).commit();
        assertNotNull(run(LaunchService.Indication.INIT));
    }

    /** Delivers the intent to the receivers that the manifest declares for it. */
    private void broadcast(Intent intent) throws Exception {
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Exactly one receiver must match, so a missing or duplicated manifest entry fails here.
        assertEquals(1, receivers.size());
        // The receiver is built through its public no-argument constructor, and onReceive runs on
        // the test thread, so its effects can be checked right after this call.
        Class<?> type = Class.forName(receivers.get(0).activityInfo.name);
        ((BroadcastReceiver) type.getConstructor().newInstance()).onReceive(app, intent);
    }

    private void broadcast(String action, String pkg) throws Exception {
        // Package broadcasts carry the package as a package: URI in the intent data, e.g.
        // package:org.b.
        broadcast(new Intent(action, Uri.parse("package:" + pkg)));
    }

    @Test
    public void bootStartsTheServiceWithInit() throws Exception {
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(LaunchService.Indication.INIT, nextIndication());
    }

    private List<String> storedApps() {
        List<String> names = new ArrayList<>();
        for (AppInfo info : store.getInstalledApps()) names.add(info.appQualifiedName);
        return names;
    }

    private static AppInfo appInfo(String pkg, String name) {
        AppInfo info = new AppInfo();
        info.appQualifiedName = pkg;
        info.appName = name;
        return info;
    }

    @Test
    public void installedAppsAreAddedInNameOrderAndRemovedAppsDropped() throws Exception {
        // The stored list starts in name order: Alarm, then Camera.
        store.saveInstalledApps(new ArrayList<>(List.of(appInfo("org.a", "Alarm"), appInfo("org.c", "Camera"))));
        install("org.b", "browser", 0xFF000000);
        // The added entry must be inserted between the existing two rather than appended, giving
        // a, b, c.
        broadcast(Intent.ACTION_PACKAGE_ADDED, "org.b");
        assertEquals(List.of("org.a", "org.b", "org.c"), storedApps());
        // Removal is matched by package and leaves the other two entries in their order.
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "org.a");
        assertEquals(List.of("org.b", "org.c"), storedApps());
    }

    @Test
    public void receiverIgnoresThisAppAndWritesNothingBeforeTheListIsStored() throws Exception {
        // With no list saved yet, an added package must not create one, so getInstalledApps stays
        // null.
        broadcast(Intent.ACTION_PACKAGE_ADDED, "org.b");
        assertNull(store.getInstalledApps());
        store.saveInstalledApps(new ArrayList<>(List.of(appInfo("com.mellarel.patternlauncher", "Pattern Launcher"))));
        // Events for this app's own package are ignored: removal does not drop its entry, and the
        // later addition does not duplicate it.
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.mellarel.patternlauncher");
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.mellarel.patternlauncher");
        assertEquals(List.of("com.mellarel.patternlauncher"), storedApps());
    }
}
