/*
 * Stores the registered paths and, for one starting vertex at a time, gathers the paths beginning
 * there together with their end vertices. PathFinder fills startVertices and reads endVertices
 * after each lookup.
 */
package com.mellarel.patternlauncher.Infra;

import java.util.ArrayList;
import java.util.ListIterator;

public class VertexIndex {

    public ArrayList<Short> startVertices = new ArrayList<>();
    public ArrayList<Path> paths = new ArrayList<>();
    public ArrayList<Short> endVertices = new ArrayList<>();


    private boolean containsStart(short startVertex) {
        return startVertices.contains(startVertex);
    }


    /**
     * Clears endVertices and refills it with one last vertex per matching path, repeats included;
     * a start not in startVertices returns an empty list.
     */
    public ArrayList<Path> findPathsFrom(Vertex matchVertex) {
        ArrayList<Path> pathsFromVertex = new ArrayList<>();
        this.endVertices.clear();

        if (containsStart(matchVertex.index)) {

            ListIterator<Path> itr = this.paths.listIterator();
            while (itr.hasNext()) {
                Path currentPath = itr.next();
                if (currentPath.firstVertex == matchVertex.index) {
                    pathsFromVertex.add(currentPath);
                    this.endVertices.add(currentPath.lastVertex);
                }
            }
        }
        return pathsFromVertex;
    }

}
