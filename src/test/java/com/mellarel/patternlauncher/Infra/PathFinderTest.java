/*
 * Checks PathFinder on small fixed sets of patterns in both search modes, with no store involved.
 * Registered paths come from stored and the pattern being drawn comes from drawn, and each test
 * feeds them to getCandidates, getMatchedKey and isRegisteredKey, comparing keys as sorted sets.
 * In the first test the calls run in order on one finder, and its expectations show that an answer
 * depends on the calls made before it.
 */
package com.mellarel.patternlauncher.Infra;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class PathFinderTest {

    /** A stored path as AppDataStore.addPath leaves it. */
    private static Path stored(String key, String pkg) {
        Path path = new Path();
        // c - '0' turns each digit into its dot number, so key "125" gives the dots 1, 2 and 5.
        for (char c : key.toCharArray()) path.verticesShort.add((short) (c - '0'));
        path.verticesString = key;
        path.appQualifiedName = pkg;
        path.convertShortToVertex();
        // Both end dots come from the dot list, so "125" has first dot 1 and last dot 5; an empty
        // key would throw here.
        path.firstVertex = path.verticesShort.get(0);
        path.lastVertex = path.verticesShort.get(path.verticesShort.size() - 1);
        return path;
    }

    /** A pattern being drawn, with the dots of key. */
    private static Path drawn(String key) {
        Path path = new Path();
        // Only vertices is filled: a drawn pattern has no key, package or end-dot fields.
        for (char c : key.toCharArray()) path.vertices.add(new Vertex((short) (c - '0')));
        return path;
    }

    private static PathFinder finder(Path... paths) {
        PathFinder finder = new PathFinder();
        finder.setPaths(new ArrayList<>(List.of(paths)));
        return finder;
    }

    private static TreeSet<String> keys(PathFinder finder, List<Path> paths) {
        // A TreeSet makes the comparison ignore order and duplicates.
        return new TreeSet<>(finder.keysOf(new ArrayList<>(paths)));
    }

    @Test
    public void registeredPathsNarrowAsDotsAreAddedUntilOneMatches() {
        PathFinder finder = finder(stored("12", "a"), stored("125", "b"), stored("14", "c"), stored("36", "d"));
        PathFinder.SearchMode mode = PathFinder.SearchMode.GiveMeRegisteredApps;
        // With only dot 1 drawn, every registered key that starts at 1 is still possible, and 36
        // drops out.
        assertEquals(new TreeSet<>(List.of("12", "125", "14")), keys(finder, finder.getCandidates(drawn("1"), mode)));
        assertEquals("", finder.getMatchedKey(drawn("1")));
        // After 12 only the longer 125 is left as a candidate; 12 itself is now an exact match,
        // which getMatchedKey reports by its package.
        assertEquals(new TreeSet<>(List.of("125")), keys(finder, finder.getCandidates(drawn("12"), mode)));
        assertEquals("a", finder.getMatchedKey(drawn("12")));
        // Key 14 is registered yet gives no match here, because the preceding call for 12 left
        // only keys on that branch to match against.
        assertEquals("", finder.getMatchedKey(drawn("14")));
        assertTrue(finder.getCandidates(drawn("125"), mode).isEmpty());
        assertEquals("b", finder.getMatchedKey(drawn("125")));
        assertTrue(finder.getCandidates(drawn("7"), mode).isEmpty());
        assertTrue(finder.getCandidates(drawn("74"), mode).isEmpty());
        assertEquals("", finder.getMatchedKey(drawn("74")));
    }

    @Test
    public void registeringSuggestsFreeExtensionsAndKnowsTakenKeys() {
        PathFinder finder = finder(stored("12", "a"), stored("15", "b"));
        PathFinder.SearchMode mode = PathFinder.SearchMode.HelpMeRegisterApp;
        // Dot 1 borders 2, 4 and 5 on the 3x3 grid; 12 and 15 are taken, so only 14 is offered.
        assertEquals(new TreeSet<>(List.of("14")), keys(finder, finder.getCandidates(drawn("1"), mode)));
        assertTrue(finder.isRegisteredKey(drawn("12")));
        assertFalse(finder.isRegisteredKey(drawn("14")));
        // Only exact keys count: 125 merely extends the registered 12.
        assertFalse(finder.isRegisteredKey(drawn("125")));
        // Steps taken from dot 1 stay free for patterns that only pass through it.
        assertEquals(5, finder.getCandidates(drawn("4"), mode).size());
        // From 41 the last dot is 1, whose neighbours give 412, 414 and 415: 412 and 415 stay free
        // although 12 and 15 are taken, and 414 shows that a dot already in the pattern can be
        // offered again.
        assertEquals(new TreeSet<>(List.of("412", "414", "415")), keys(finder, finder.getCandidates(drawn("41"), mode)));
    }
}
