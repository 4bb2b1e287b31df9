/*
 * Drives LaunchActivity, the screen the package's launch intent opens, by installing apps,
 * registering patterns and drawing on its PatternView. Each test checks which package the activity
 * then starts, what the text field shows and which dialog appears. The tests also cover the
 * Application's crash-report settings, the service started with an INIT indication, default
 * patterns filled in the background on first run, search mode with its keys from dot five, and the
 * settings and cancel buttons.
 */
package com.mellarel.patternlauncher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.mellarel.patternlauncher.widget.PatternView;

import org.acra.ACRA;
import org.acra.sender.HttpSender;
import org.junit.Test;

public class LaunchActivityTest extends AppCase {

    /**
     * Starts through the package's own launch intent, so the activity is the one Android would
     * open; start runs the full setup.
     */
    private LaunchActivity home() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(LaunchActivity.class, launch);
    }

    @Test
    public void startSetsUpCrashReportsAndOpensHomeScreenThatInitsService() {
        // The Application object is PatternLauncher, and ACRA is set to send reports as JSON by
        // HTTP PUT.
        assertTrue(app instanceof PatternLauncher);
        assertEquals(HttpSender.Type.JSON, ACRA.getConfig().reportType());
        assertEquals(HttpSender.Method.PUT, ACRA.getConfig().httpMethod());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
        home();
        // Opening the home screen starts LaunchService with its indication extra set to INIT.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LaunchService.class.getName(), service.getComponent().getClassName());
        assertEquals(LaunchService.Indication.INIT, service.getSerializableExtra("indication"));
    }

    @Test
    public void firstRunGivesInstalledAppsTheDefaultPatterns() {
        install("org.browser", "Browser", 0xFF2196F3);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("http");
        web.addCategory(Intent.CATEGORY_DEFAULT);
        // Gives the browser a view filter for http links as well as its launcher entry.
        addFilter(new ComponentName("org.browser", "org.browser.View"), web);
        install("com.whatsapp", "Chat", 0xFF4CAF50);
        LaunchActivity home = home();
        // Default patterns are assigned off the main thread, so this waits until the store holds
        // any.
        idleUntil(() -> !store.isAppListEmpty());
        assertEquals("org.browser", store.getPath("12").appQualifiedName);
        assertEquals("com.whatsapp", store.getPath("51").appQualifiedName);
        // No installed app gets 24.
        assertNull(store.getPath("24"));
        draw(home.findViewById(R.id.patternView), 1, 2);
        assertEquals("org.browser", nextStarted(home).getPackage());
    }

    @Test
    public void registeredPatternShowsTheAppAndStartsIt() {
        install("org.mail", "Mail", 0xFFFF9800);
        register("159", "org.mail", "Mail");
        LaunchActivity home = home();
        PatternView patternView = home.findViewById(R.id.patternView);
        EditText field = home.findViewById(R.id.editText);
        draw(patternView, 1, 5);
        // 1-5 is only the start of 159, so nothing starts and the screen stays open.
        assertNull(nextStarted(home));
        assertFalse(home.isFinishing());
        draw(patternView, 1, 5, 9);
        // The field shows the app name after a space, with the icon as its left drawable.
        assertEquals(" Mail", field.getText().toString());
        assertNotNull(field.getCompoundDrawables()[0]);
        assertEquals("org.mail", nextStarted(home).getPackage());
        // Starting the app also finishes the home screen.
        assertTrue(home.isFinishing());
    }

    @Test
    public void removedAppShowsDialogAndOkDropsItsPatterns() {
        install("org.gone", "Gone", 0xFF9C27B0);
        install("org.kept", "Kept", 0xFF795548);
        register("12", "org.gone", "Gone");
        register("36", "org.kept", "Kept");
        register("14", "org.never", "Never");
        LaunchActivity home = home();
        // The app is uninstalled after the home screen opened, so key 12 is still loaded.
        uninstall("org.gone");
        draw(home.findViewById(R.id.patternView), 1, 2);
        assertNull(nextStarted(home));
        // Instead of starting anything, the screen shows an App Removed dialog, and its neutral
        // button confirms it.
        answer("App Removed", DialogInterface.BUTTON_NEUTRAL);
        assertNull(store.getPath("12"));
        // The confirmation also clears the pattern of org.never, which was never installed, keeps
        // 36 and saves the result.
        assertNull(store.getPath("14"));
        assertNotNull(store.getPath("36"));
        assertFalse(app.getSharedPreferences("PreferencesFile", 0).getString("RegisteredApps", "").contains("org.gone"));
    }

    @Test
    public void searchPutsMatchingAppsAroundDotFiveAndLaunchesOne() {
        install("org.maps", "Maps", 0xFF3F51B5);
        install("org.mail", "Mail", 0xFFFF9800);
        install("org.clock", "Clock", 0xFF009688);
        register("14", "org.clock", "Clock");
        LaunchActivity home = home();
        EditText field = home.findViewById(R.id.editText);
        Button cancel = home.findViewById(R.id.cancelButton);
        PatternView patternView = home.findViewById(R.id.patternView);
        field.performClick();
        // Clicking the field enters search mode: the button reads Cancel Search and a right-hand
        // drawable appears.
        assertEquals("Cancel Search", cancel.getText().toString());
        assertNotNull(field.getCompoundDrawables()[2]);
        assertTrue(patternView.getSearchMode());
        // The installed apps are listed off the main thread.
        idleUntil(() -> store.getInstalledApps() != null);
        assertEquals(3, store.getInstalledApps().size());
        field.setText("ma");
        field.setText("");
        draw(patternView, 5, 1);
        // With the search text cleared, 5-1 starts nothing.
        assertNull(nextStarted(home));
        cancel.performClick();
        assertEquals("Cancel", cancel.getText().toString());
        assertFalse(patternView.getSearchMode());
        // In search mode the cancel button leaves search without closing the screen.
        assertFalse(home.isFinishing());
        draw(patternView, 1, 4);
        assertEquals("org.clock", nextStarted(home).getPackage());
        field.performClick();
        field.setText("ma");
        draw(patternView, 5, 2);
        // With ma typed, Maps and Mail are hits and 5-2 starts Maps.
        assertEquals("org.maps", nextStarted(home).getPackage());
    }

    @Test
    public void cancelIconLeavesSearch() {
        LaunchActivity home = home();
        EditText field = home.findViewById(R.id.editText);
        field.performClick();
        long now = SystemClock.uptimeMillis();
        // An up event one pixel inside the right edge lands on the right-hand icon, which leaves
        // search.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, field.getRight() - 1, 5, 0));
        assertEquals("Cancel", ((Button) home.findViewById(R.id.cancelButton)).getText().toString());
        assertNull(field.getCompoundDrawables()[2]);
    }

    @Test
    public void homeButtonsCloseOrOpenThePatternScreens() {
        LaunchActivity home = home();
        ImageButton settings = home.findViewById(R.id.settingsButton);
        settings.performClick();
        assertEquals(AddRemovePatternActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        settings.performLongClick();
        // A tap opens the pattern list, and a long press opens Add Pattern directly.
        assertEquals(AddPatternActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        assertFalse(home.isFinishing());
        home.findViewById(R.id.cancelButton).performClick();
        // Outside search the cancel button closes the home screen.
        assertTrue(home.isFinishing());
    }
}
