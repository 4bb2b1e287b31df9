/*
 * Walks through the pattern screens, with apps and patterns set up by AppCase: the pattern list,
 * Add Pattern, Select App and Edit Pattern. The screens pass data through intent extras: pathId
 * for a stored key, path for a Path encoded with Gson, and editMode. Each test starts the next
 * screen from the intent the previous one asked for and checks those extras on the way. Private
 * fields of PatternView, ListView and the floating button are read through ReflectionHelpers. The
 * edit round trips end by drawing on a fresh home screen, which shows that the store changed.
 */
package com.mellarel.patternlauncher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mellarel.patternlauncher.Infra.GsonProvider;
import com.mellarel.patternlauncher.Infra.Path;
import com.mellarel.patternlauncher.widget.PatternView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/** The pattern list, Add Pattern, Select App and Edit Pattern screens. */
public class PatternScreensTest extends AppCase {

    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private AddRemovePatternActivity patternListOfTwo() {
        install("org.zeta", "Zeta", 0xFF607D8B);
        // The lowercase label alpha is set against the capitalised Zeta so that the tests can
        // check the sort order.
        install("org.alpha", "alpha", 0xFFE91E63);
        register("12", "org.zeta", "Zeta");
        register("369", "org.alpha", "alpha");
        return start(AddRemovePatternActivity.class, null);
    }

    @Test
    public void patternListShowsSortedRowsAndOpensEditAddAndSettings() {
        AddRemovePatternActivity list = patternListOfTwo();
        ListView rows = list.findViewById(R.id.mainList);
        View first = rows.getChildAt(0);
        // alpha is listed before Zeta, so the rows are sorted ignoring case; plain ordering would
        // put the capital Z first.
        assertEquals("alpha", ((TextView) first.findViewById(R.id.title)).getText().toString());
        // The subtitle lists the key's dots separated by commas.
        assertEquals("Connect 3,6,9 to launch alpha",
                ((TextView) first.findViewById(R.id.subTitle)).getText().toString());
        assertNotNull(((android.widget.ImageView) first.findViewById(R.id.appIcon)).getDrawable());
        // Row 1 is Zeta, so the edit screen gets its key 12 as pathId.
        rows.performItemClick(rows.getChildAt(1), 1, rows.getItemIdAtPosition(1));
        Intent edit = nextStarted(list);
        assertEquals(EditPatternActivity.class.getName(), className(edit));
        assertEquals("12", edit.getStringExtra("pathId"));
        View fab = list.findViewById(R.id.fab);
        // The floating button's icon is read from its private mIcon field.
        assertEquals(R.drawable.add_pattern_button, (int) ReflectionHelpers.getField(fab, "mIcon"));
        fab.performClick();
        assertEquals(AddPatternActivity.class.getName(), className(nextStarted(list)));
        shadowOf(list).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), className(nextStarted(list)));
    }

    @Test
    public void selectedPatternsAreDeletedFromListAndStore() {
        AddRemovePatternActivity list = patternListOfTwo();
        ListView rows = list.findViewById(R.id.mainList);
        rows.setItemChecked(0, true);
        // Checking a row starts the list's multi-choice action mode, which is taken from a private
        // ListView field so that its Delete item can be pressed.
        ActionMode mode = ReflectionHelpers.getField(rows, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Zeta", ((Path) rows.getAdapter().getItem(0)).appName);
        assertNull(store.getPath("369"));
        // The delete removes alpha from the adapter and the store and saves the change at once.
        assertFalse(app.getSharedPreferences("PreferencesFile", 0).getString("RegisteredApps", "").contains("org.alpha"));
    }

    private static TreeSet<Short> suggestedEnds(PatternView patternView) {
        TreeSet<Short> ends = new TreeSet<>();
        // paths holds the suggestions PatternView shows, and the last dot of each is the step it
        // proposes.
        for (Path p : ReflectionHelpers.<List<Path>>getField(patternView, "paths")) {
            ends.add(p.vertices.get(p.vertices.size() - 1).index);
        }
        return ends;
    }

    @Test
    public void addPatternSuggestsFreeStepsAndRegistersOnlyNewPatterns() {
        install("org.mail", "Mail", 0xFFFF9800);
        register("12", "org.mail", "Mail");
        AddPatternActivity add = start(AddPatternActivity.class, null);
        PatternView patternView = add.findViewById(R.id.patternView);
        Button next = add.findViewById(R.id.nextButton);
        Button reset = add.findViewById(R.id.resetButton);
        assertFalse(next.isEnabled());
        touch(patternView, MotionEvent.ACTION_DOWN, 1);
        // Dot 1 borders 2, 4 and 5, and 12 is taken, so 4 and 5 are suggested.
        assertEquals(new TreeSet<>(List.of((short) 4, (short) 5)), suggestedEnds(patternView));
        touch(patternView, MotionEvent.ACTION_MOVE, 2);
        touch(patternView, MotionEvent.ACTION_UP, 2);
        // A key that already exists gives a toast and leaves Next disabled.
        assertEquals("Pattern Exists, Cannot Register!", ShadowToast.getTextOfLatestToast());
        assertFalse(next.isEnabled());
        reset.performClick();
        draw(patternView, 5);
        // A single dot is not kept as a pattern: currentPath ends up empty.
        assertTrue(ReflectionHelpers.<Path>getField(patternView, "currentPath").vertices.isEmpty());
        draw(patternView, 1, 4);
        assertEquals("Pattern Registered!", ShadowToast.getTextOfLatestToast());
        // The free key 14 is accepted and enables Next.
        assertTrue(next.isEnabled());
        next.performClick();
        Intent select = nextStarted(add);
        assertEquals(SelectAppActivity.class.getName(), className(select));
        // Select App receives the pattern as Gson JSON in the path extra.
        assertEquals("14", GsonProvider.getGson().fromJson(select.getStringExtra("path"), Path.class).verticesString);
        reset.performClick();
        // Reset disables Next again.
        assertFalse(next.isEnabled());
    }

    private SelectAppActivity selectApp(Intent intent) {
        SelectAppActivity select = start(SelectAppActivity.class, intent);
        ListView list = select.findViewById(R.id.listView);
        // The app list is filled in the background, so this waits until the list has an adapter.
        idleUntil(() -> list.getAdapter() != null);
        return select;
    }

    private static Intent withPath(String json) {
        return new Intent().putExtra("path", json);
    }

    @Test
    public void selectAppListsSearchesAndStoresTheChosenApp() {
        install("org.maps", "maps", 0xFF3F51B5);
        install("org.clock", "Clock", 0xFF009688);
        install("org.cam", "Camera", 0xFF8BC34A);
        // The JSON sets only the key and its dots.
        SelectAppActivity select = selectApp(withPath("{\"verticesString\":\"14\",\"verticesShort\":[1,4]}"));
        ListView list = select.findViewById(R.id.listView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((AppInfo) list.getAdapter().getItem(i)).appName);
        // The list is sorted ignoring case, so the lowercase maps comes after Clock.
        assertEquals(List.of("Camera", "Clock", "maps"), names);
        EditText search = select.findViewById(R.id.searchEditText);
        Button add = select.findViewById(R.id.button);
        search.setText("zzz");
        assertFalse(add.isEnabled());
        search.setText("");
        // No hits disables Add; once the rows are back it is enabled again.
        assertTrue(add.isEnabled());
        // A choice in the full list does not carry over to a row of the hits.
        shadowOf(list).populateItems();
        // Row 2 of the full list is maps.
        list.performItemClick(list.getChildAt(2), 2, 2);
        search.setText("C");
        assertTrue(add.isEnabled());
        // C matches Camera and Clock but not maps.
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        // The first hit, Camera, comes up checked.
        assertTrue(((RadioButton) list.getChildAt(0).findViewById(R.id.radioButton)).isChecked());
        list.performItemClick(list.getChildAt(1), 1, 1);
        add.performClick();
        // Row 1 of the hits is Clock, so Add stores key 14 for org.clock and closes the screen.
        assertEquals("org.clock", store.getPath("14").appQualifiedName);
        assertTrue(select.isFinishing());
    }

    @Test
    public void selectingAnAppThatHasAPatternAsksFirst() {
        install("org.maps", "Maps", 0xFF3F51B5);
        register("36", "org.maps", "Maps");
        SelectAppActivity select = selectApp(withPath("{\"verticesString\":\"14\",\"verticesShort\":[1,4]}"));
        select.findViewById(R.id.button).performClick();
        // Maps already has 36, so Add asks first; the negative button stores nothing and keeps the
        // screen open.
        answer("App Added Previously", DialogInterface.BUTTON_NEGATIVE);
        assertNull(store.getPath("14"));
        assertFalse(select.isFinishing());
        select.findViewById(R.id.button).performClick();
        answer("App Added Previously", DialogInterface.BUTTON_POSITIVE);
        // The positive button stores 14 for Maps.
        assertEquals("org.maps", store.getPath("14").appQualifiedName);
    }

    private void assertHomeStarts(int[] pattern, String pkg) {
        // Each call opens a fresh home screen, so it reads the store as it is now.
        LaunchActivity home = start(LaunchActivity.class, null);
        draw(home.findViewById(R.id.patternView), pattern);
        Intent started = nextStarted(home);
        // Passing null for pkg asserts that nothing starts.
        assertEquals(pkg, started == null ? null : started.getPackage());
    }

    @Test
    public void editAppGoesThroughSelectAppAndBack() {
        install("org.mail", "Mail", 0xFFFF9800);
        install("org.maps", "Maps", 0xFF3F51B5);
        register("12", "org.mail", "Mail");
        EditPatternActivity edit = start(EditPatternActivity.class, new Intent().putExtra("pathId", "12"));
        TextView name = edit.findViewById(R.id.appName);
        // The app name is shown after a space, with the icon as its left drawable.
        assertEquals(" Mail", name.getText().toString());
        assertNotNull(name.getCompoundDrawables()[0]);
        // The edit screen's PatternView holds just the stored pattern.
        assertEquals(1, ReflectionHelpers.<List<Path>>getField(edit.findViewById(R.id.patternView), "paths").size());
        edit.findViewById(R.id.editApp).performClick();
        Intent selectIntent = nextStarted(edit);
        // The edit screen opens Select App with editMode set to true.
        assertTrue(selectIntent.getBooleanExtra("editMode", false));
        SelectAppActivity select = selectApp(selectIntent);
        ListView list = select.findViewById(R.id.listView);
        // The installed apps sort as Mail then Maps, so row 1 is Maps.
        list.performItemClick(list.getChildAt(1), 1, 1);
        select.findViewById(R.id.button).performClick();
        Intent back = nextStarted(select);
        assertEquals(EditPatternActivity.class.getName(), className(back));
        // In edit mode Add hands back to the edit screen with the same pathId.
        assertEquals("12", back.getStringExtra("pathId"));
        // The key 12 now starts Maps instead of Mail.
        assertHomeStarts(new int[] {1, 2}, "org.maps");
    }

    @Test
    public void editPatternGoesThroughAddPatternAndBack() {
        install("org.mail", "Mail", 0xFFFF9800);
        register("12", "org.mail", "Mail");
        EditPatternActivity edit = start(EditPatternActivity.class, new Intent().putExtra("pathId", "12"));
        edit.findViewById(R.id.editPattern).performClick();
        AddPatternActivity add = start(AddPatternActivity.class, nextStarted(edit));
        Button finish = add.findViewById(R.id.nextButton);
        // When opened from the edit screen, Add Pattern labels its next button Finish.
        assertEquals("Finish", finish.getText().toString());
        draw(add.findViewById(R.id.patternView), 3, 6);
        finish.performClick();
        Intent back = nextStarted(add);
        assertEquals(EditPatternActivity.class.getName(), className(back));
        // The new key 36 comes back as the pathId.
        assertEquals("36", back.getStringExtra("pathId"));
        assertHomeStarts(new int[] {1, 2}, null);
        // The old key 12 starts nothing, and 36 starts Mail.
        assertHomeStarts(new int[] {3, 6}, "org.mail");
    }
}
