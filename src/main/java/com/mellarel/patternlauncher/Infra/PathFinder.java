/*
 * Matches a pattern being drawn, one vertex at a time, against the registered paths held in
 * vertexIndex, in two modes. In GiveMeRegisteredApps the first vertex loads every path starting
 * there into candidates, longest first. Each later vertex narrows that list and records a path
 * that ends at exactly the drawn length in lastMatch for getMatchedKey. In HelpMeRegisterApp it
 * offers the grid neighbours of the last vertex as extended paths, minus any step that would
 * exactly rebuild a registered key. setPaths must be called first, and the paths need their
 * vertices filled, because start vertices and keys are read from them.
 */
package com.mellarel.patternlauncher.Infra;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ListIterator;

/*The pattern finder class*/

public class PathFinder {

    public enum SearchMode {GiveMeRegisteredApps, HelpMeRegisterApp}

    public PatternGraph patternGraph;
    public VertexIndex vertexIndex;
    /**
     * State shared across calls: filled by findCandidates on the first vertex, narrowed by
     * filterCandidates, and read by refreshRegisteredKeys.
     */
    private ArrayList<Path> candidates;
    private ArrayList<String> registeredKeys;
    /**
     * Starts as an empty Path so getMatchedKey can read its fields before any match, and it is
     * reset on every filterCandidates call.
     */
    private Path lastMatch;

    public PathFinder() {
        this.vertexIndex = new VertexIndex();
        this.patternGraph = new PatternGraph();
        this.candidates = new ArrayList<>();
        this.registeredKeys = new ArrayList<>();
        this.lastMatch = new Path();
    }

    /**
     * Paths 1-2-3, 1-5 and 7-8 give startVertices [1, 7], with each start listed once.
     */
    private void updateStartVertices() {
        vertexIndex.startVertices.clear();
        for (Path item : vertexIndex.paths) {
            short startVertex = item.vertices.get(0).index;
            if (!vertexIndex.startVertices.contains(startVertex)) {
                vertexIndex.startVertices.add(startVertex);
            }
        }

    }

    /**
     * Only the newest position is checked; earlier positions were checked by earlier calls.
     * Example: after drawing 1-2-5, candidates 1-2-5 and 1-2-5-9 both pass. 1-2-5 has the full
     * length, so it becomes lastMatch and leaves the list, and [1-2-5-9] is returned.
     */
    public ArrayList<Path> filterCandidates(Path targetPath) {

        this.lastMatch = new Path();
        int targetLength = targetPath.vertices.size();
        Vertex lastVertex = targetPath.vertices.get(targetLength - 1);

        ListIterator<Path> itr = this.candidates.listIterator();

        while (itr.hasNext()) {
            Path candidate = itr.next();
            // Reading position targetLength - 1 needs each candidate to be at least that long,
            // which holds when calls come one vertex at a time.
            if (candidate.vertices.get(targetLength - 1).index == lastVertex.index) {
                if (candidate.vertices.size() == targetPath.vertices.size()) {
                    this.lastMatch = candidate;
                    itr.remove();
                }
            } else {
                itr.remove();
            }
        }

        return this.candidates;
    }

    /**
     * Vertices 3, 5, 7 give the key "357".
     */
    public String getKey(Path path) {
        ArrayList<Path> registeredPath = new ArrayList<>();
        registeredPath.add(path);
        return keysOf(registeredPath).get(0);
    }

    /**
     * registeredKeys reflect the candidates as of the last refreshRegisteredKeys, which runs only
     * in HelpMeRegisterApp mode; until then the result is false.
     */
    public boolean isRegisteredKey(Path path) {

        String key = getKey(path);
        if (this.registeredKeys.isEmpty() || key == "") {
            return false;
        } else {
            if (registeredKeys.contains(key)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns lastMatch's package name when the input's key equals the matched path's key ignoring
     * case; otherwise, including when nothing has matched, it returns "".
     */
    public String getMatchedKey(Path inputPath) {

        boolean isNullOrEmpty = false;
        if (this.lastMatch.appQualifiedName == "" || this.lastMatch.appQualifiedName == null) {
            isNullOrEmpty = true;
        }

        if (isNullOrEmpty)
            return "";

        String key = "";

        ArrayList<Path> registeredPath = new ArrayList<>();
        ArrayList<Path> matchedPath = new ArrayList<>();
        matchedPath.add(this.lastMatch);
        registeredPath.add(inputPath);

        String matchedKey = keysOf(matchedPath).get(0);
        String inputKey = keysOf(registeredPath).get(0);

        if (inputKey.equalsIgnoreCase(matchedKey)) {
            key = this.lastMatch.appQualifiedName;
        }

        return key;
    }

    /**
     * Orders by verticesShort size, largest first, by swapping whenever a later entry is longer.
     * Sizes [2, 4, 3] become [4, 2, 3] and then [4, 3, 2].
     */
    private ArrayList<Path> sortByLength(ArrayList<Path> unsorted) {

        Path[] unsortedArray = unsorted.toArray(new Path[unsorted.size()]);
        ArrayList<Path> output = new ArrayList<>();

        for (int i = 0; i < unsorted.size(); i++) {
            int j = i + 1;
            for (; j < unsorted.size(); j++) {
                if (unsortedArray[i].verticesShort.size() < unsortedArray[j].verticesShort.size()) {
                    Path temp = unsortedArray[i];
                    unsortedArray[i] = unsortedArray[j];
                    unsortedArray[j] = temp;
                }
            }
        }

        Collections.addAll(output, unsortedArray);
        return output;
    }

    /**
     * Keeps the given list itself, but startVertices is recomputed only here, so later changes to
     * the list need another setPaths call.
     */
    public void setPaths(ArrayList<Path> paths) {
        this.vertexIndex.paths = paths;
        updateStartVertices();
    }

    public ArrayList<Path> getNextCandidates(Path inProgressPath) {
        Vertex lastVertex = inProgressPath.vertices.get(inProgressPath.vertices.size() - 1);
        // Copies the graph's neighbour list so that filtering removes entries only from the copy.
        ArrayList<Vertex> potentialNeighbors = new ArrayList<>(patternGraph.neighbors.get(lastVertex.index));
        // On the first vertex, candidates are loaded so that refreshRegisteredKeys sees the
        // registered paths starting there.
        if (inProgressPath.vertices.size() == 1) {
            findCandidates(lastVertex);
        }
        potentialNeighbors = filterRegisteredNext(potentialNeighbors, inProgressPath);

        return extendPaths(potentialNeighbors, inProgressPath);
    }

    /**
     * vertexIndex.findPathsFrom also refills endVertices, which pickEndingPaths then reads; the
     * sorted list stays in candidates for later narrowing.
     */
    public ArrayList<Path> findCandidates(Vertex startVertex) {
        this.candidates.clear();
        ArrayList<Path> output = vertexIndex.findPathsFrom(startVertex);
        if (!output.isEmpty()) {
            ArrayList<Path> sortedOutput = sortByLength(output);
            this.candidates.addAll(sortedOutput);
        }
        return pickEndingPaths(this.candidates, this.vertexIndex.endVertices);
    }

    /**
     * Drops any neighbour whose step would exactly rebuild a registered key. With in-progress "12"
     * and registered "125", neighbour 5 is removed.
     */
    private ArrayList<Vertex> filterRegisteredNext(ArrayList<Vertex> neighbors, Path inProgressPath) {
        refreshRegisteredKeys();
        ArrayList<Path> copyOfPath = new ArrayList<>();
        ListIterator<Vertex> itr = neighbors.listIterator();
        copyOfPath.add(inProgressPath);
        String key = keysOf(copyOfPath).get(0);

        if (!this.registeredKeys.isEmpty()) {
            while (itr.hasNext()) {
                Vertex ver = itr.next();
                String possibleKey = key + ver.index;
                ListIterator<String> keyItr = this.registeredKeys.listIterator();
                while (keyItr.hasNext()) {
                    String currentKey = keyItr.next();
                    if (currentKey.equalsIgnoreCase(possibleKey)) {
                        itr.remove();
                    }
                }
            }
        }

        return neighbors;
    }

    /**
     * Every candidate from findCandidates ends on a vertex in possibleEnding, so each one is
     * swapped for the shortest candidate ending on the same vertex. With lengths 4 and 3 both
     * ending at 9, both entries become the length-3 path.
     */
    private ArrayList<Path> pickEndingPaths(ArrayList<Path> candidates, ArrayList<Short> possibleEnding) {
        ListIterator<Path> itr = candidates.listIterator();
        ArrayList<Path> selectedPaths = new ArrayList<>();
        while (itr.hasNext()) {
            Path currentPath = itr.next();
            if (possibleEnding.contains(currentPath.lastVertex)) {
                for (int i = 0; i < candidates.size(); i++) {
                    if (candidates.get(i).vertices.size() < currentPath.vertices.size()
                            && candidates.get(i).lastVertex == currentPath.lastVertex) {
                        currentPath = candidates.get(i);
                    }
                }
            }
            selectedPaths.add(currentPath);
        }

        return selectedPaths;
    }


    /**
     * Picks the search by mode and by whether only the starting vertex has been drawn.
     */
    public ArrayList<Path> getCandidates(Path inProgressPath, SearchMode mode) {
        if (mode == SearchMode.GiveMeRegisteredApps) {
            if (inProgressPath.vertices.size() == 1) {
                return findCandidates(inProgressPath.vertices.get(0));
            } else {
                return filterCandidates(inProgressPath);
            }
        } else {
            return getNextCandidates(inProgressPath);
        }
    }

    /**
     * Builds keys in the same joined-index form as keysOf, from the current candidates.
     */
    private void refreshRegisteredKeys() {
        this.registeredKeys.clear();
        ListIterator<Path> itr = this.candidates.listIterator();
        while (itr.hasNext()) {
            ListIterator<Vertex> verItr = itr.next().vertices.listIterator();
            String currentKey = "";
            while (verItr.hasNext()) {
                currentKey += verItr.next().index;
            }
            this.registeredKeys.add(currentKey);
        }
    }

    /**
     * Each key joins the vertex indices as text with no separator; indices 1 to 9 are single
     * digits, so keys stay distinct. A path with no vertices gives "".
     */
    public ArrayList<String> keysOf(ArrayList<Path> paths) {
        ArrayList<String> keys = new ArrayList<>();
        ListIterator<Path> itr = paths.listIterator();
        while (itr.hasNext()) {
            ListIterator<Vertex> verItr = itr.next().vertices.listIterator();
            String currentKey = "";
            while (verItr.hasNext()) {
                currentKey += verItr.next().index;
            }
            keys.add(currentKey);
        }

        return keys;
    }


    /**
     * Each neighbour gives a new Path made of the in-progress vertices plus that neighbour; the
     * input path itself is left unchanged.
     */
    private ArrayList<Path> extendPaths(ArrayList<Vertex> neighbours, Path inProgressPath) {
        ArrayList<Path> output = new ArrayList<>();
        Path modPath;
        ListIterator<Vertex> itr = neighbours.listIterator();


        while (itr.hasNext()) {
            modPath = new Path();
            modPath.vertices.addAll(inProgressPath.vertices);
            modPath.vertices.add(itr.next());
            // Runs after the vertex is added, because it reads the last vertex.
            modPath.fillOtherFields();
            output.add(modPath);
        }

        return output;
    }
}
