/*
 * Checks AppDataStore and AppPathRepository against Robolectric's package manager, with apps and
 * patterns set up through AppCase. reopened starts a fresh store on the same preferences, so only
 * saved data survives. savedJson reads the saved RegisteredApps entry directly, which lets a test
 * tell what is held in memory from what was written.
 */
package com.mellarel.patternlauncher.Infra;

import static org.junit.Assert.*;

import android.app.Activity;

import com.mellarel.patternlauncher.AppCase;
import com.mellarel.patternlauncher.AppInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** AppDataStore and AppPathRepository. */
public class StoreTest extends AppCase {

    /** The store as a new process finds it: only what was saved. */
    private AppDataStore reopened() {
        // resetStore swaps in a new store but keeps the same application, so its SharedPreferences
        // still hold what was saved.
        resetStore();
        return store;
    }

    private String savedJson() {
        return app.getSharedPreferences("PreferencesFile", 0).getString("RegisteredApps", "");
    }

    @Test
    public void savedPatternsLoadBackWithTheirDrawingFieldsAndWithoutGoneApps() {
        install("org.mail", "Mail", 0xFFFF9800);
        install("org.gone", "Gone", 0xFF9C27B0);
        assertTrue(store.isAppListEmpty());
        register("159", "org.mail", "Mail");
        register("36", "org.gone", "Gone");
        assertFalse(store.isAppListEmpty());
        // The app is removed only after saving, so its pattern is still in the saved entry.
        uninstall("org.gone");
        AppDataStore loaded = reopened();
        // Loading drops the pattern of the app that is gone and also rewrites the saved entry
        // without it.
        loaded.loadRegisteredApps();
        Path path = loaded.getPath("159");
        assertEquals("Mail", path.appName);
        // Key 159 comes back as three dots, with first dot 1 and last dot 9, and with its icon and
        // colour rebuilt.
        assertEquals(3, path.vertices.size());
        assertEquals(1, path.firstVertex);
        assertEquals(9, path.lastVertex);
        assertNotNull(path.appIcon);
        assertNotNull(path.color);
        assertNull(loaded.getPath("36"));
        assertFalse(savedJson().contains("org.gone"));
    }

    @Test
    public void removeByKeyTellsWhetherTheKeyWasAbsent() {
        install("org.mail", "Mail", 0xFFFF9800);
        register("12", "org.mail", "Mail");
        // The first call returns false because 12 was present; the second returns true because the
        // key is then absent.
        assertFalse(store.removeByKey("12"));
        assertTrue(store.removeByKey("12"));
        // A removal is not written out until saveRegisteredApps runs.
        assertTrue(savedJson().contains("org.mail"));
        store.saveRegisteredApps();
        assertFalse(savedJson().contains("org.mail"));
    }

    @Test
    public void appIsRegisteredByPackageIgnoringCase() {
        install("org.mail", "Mail", 0xFFFF9800);
        register("12", "org.mail", "Mail");
        AppInfo info = new AppInfo();
        // This matches org.mail although the letters differ in case.
        info.appQualifiedName = "ORG.Mail";
        assertTrue(store.isAppRegistered(info));
        info.appQualifiedName = "org.maps";
        assertFalse(store.isAppRegistered(info));
    }

    @Test
    public void tutorialFlagIsConsumedOnce() {
        assertFalse(store.consumeTutorialShown());
        assertTrue(store.consumeTutorialShown());
        // The flag is stored, so after reopening it still reads as already shown.
        assertTrue(reopened().consumeTutorialShown());
    }

    private List<String> search(String text, int max) {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        List<String> found = new ArrayList<>();
        for (Path path : AppPathRepository.getInstance(activity).searchPaths(text, max, activity)) {
            found.add(path.verticesString + " " + path.appName);
        }
        return found;
    }

    @Test
    public void searchFindsUpToMaxAppsByNameIgnoringCaseAroundDotFive() {
        ArrayList<AppInfo> apps = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            AppInfo info = new AppInfo();
            info.appQualifiedName = "org.app" + i;
            // Only app 3 is named Other; the rest are named App.
            info.appName = (i == 3 ? "Other " : "App ") + i;
            install(info.appQualifiedName, info.appName, 0xFF000000 + i * 0x101010);
            apps.add(info);
        }
        store.saveInstalledApps(apps);
        // Key 51 runs from dot 5 to dot 1.
        assertEquals(List.of("51 Other 3"), search("oTH", 8));
        List<String> found = search("app", 8);
        // Nine names contain app, but max caps the hits at eight. Each hit gets a key from dot 5
        // to another dot, skipping 55, so the fifth hit lands on 56 and the eighth on 59.
        assertEquals(8, found.size());
        assertEquals("56 App 6", found.get(4));
        assertEquals("59 App 9", found.get(7));
        assertTrue(search("app", 0).isEmpty());
        assertTrue(search("zzz", 8).isEmpty());
    }
}
