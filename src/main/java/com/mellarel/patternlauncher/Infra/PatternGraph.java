/*
 * Fixes the adjacency of the nine pattern points numbered 1 to 9. The lists match a 3×3 grid
 * numbered row by row, where each point links to its horizontal, vertical and diagonal neighbours:
 * corners have 3, edge points 5 and the centre 8. The constructor builds everything once, and
 * PathFinder reads neighbors to offer the next steps.
 */
package com.mellarel.patternlauncher.Infra;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class PatternGraph {

    /**
     * Keyed by the boxed vertex index, so a lookup with a short index boxes to a matching Short
     * key.
     */
    public HashMap<Short, ArrayList<Vertex>> neighbors = new HashMap<>();
    private ArrayList<Vertex> nodes = new ArrayList<>();


    public PatternGraph() {
        build();
    }

    /**
     * Copies each point's neighbour list onto the node at position i - 1, so node 1 sits at
     * position 0.
     */
    private void linkNeighbors() {
        for (short i = 1; i <= 9; i++) {
            Vertex currentVertex = this.nodes.get(i - 1);
            ArrayList<Vertex> currentCoord = this.neighbors.get(i);
            currentVertex.neighbours.addAll(currentCoord);
        }
    }

    private void createNodes() {
        for (short i = 1; i < 10; i++) {
            Vertex newVertex = new Vertex(i);
            this.nodes.add(newVertex);
        }
    }

    /**
     * The order matters: linkNeighbors reads both nodes and neighbors, so both must be filled
     * before it runs.
     */
    private void build() {
        createNodes();
        initNeighbors();
        linkNeighbors();
    }

    private void initNeighbors() {

        Vertex v1, v2, v3, v4, v5, v6, v7, v8, v9;
        v1 = new Vertex((short) 1);
        v2 = new Vertex((short) 2);
        v3 = new Vertex((short) 3);
        v4 = new Vertex((short) 4);
        v5 = new Vertex((short) 5);
        v6 = new Vertex((short) 6);
        v7 = new Vertex((short) 7);
        v8 = new Vertex((short) 8);
        v9 = new Vertex((short) 9);

        // These Vertex objects are separate from the ones in nodes and share only their index
        // values.
        ArrayList<Vertex> v1Neighbors = new ArrayList<Vertex>(Arrays.asList(v2, v4, v5));
        ArrayList<Vertex> v2Neighbors = new ArrayList<Vertex>(Arrays.asList(v1, v3, v4, v5, v6));
        ArrayList<Vertex> v3Neighbors = new ArrayList<Vertex>(Arrays.asList(v2, v5, v6));
        ArrayList<Vertex> v4Neighbors = new ArrayList<Vertex>(Arrays.asList(v1, v2, v5, v7, v8));
        ArrayList<Vertex> v5Neighbors = new ArrayList<Vertex>(Arrays.asList(v1, v2, v3, v4, v6, v7, v8, v9));
        ArrayList<Vertex> v6Neighbors = new ArrayList<Vertex>(Arrays.asList(v2, v3, v5, v8, v9));
        ArrayList<Vertex> v7Neighbors = new ArrayList<Vertex>(Arrays.asList(v4, v5, v8));
        ArrayList<Vertex> v8Neighbors = new ArrayList<Vertex>(Arrays.asList(v4, v5, v6, v7, v9));
        ArrayList<Vertex> v9Neighbors = new ArrayList<Vertex>(Arrays.asList(v5, v6, v8));

        neighbors.put(v1.index, new ArrayList<Vertex>(v1Neighbors));
        neighbors.put(v2.index, new ArrayList<Vertex>(v2Neighbors));
        neighbors.put(v3.index, new ArrayList<Vertex>(v3Neighbors));
        neighbors.put(v4.index, new ArrayList<Vertex>(v4Neighbors));
        neighbors.put(v5.index, new ArrayList<Vertex>(v5Neighbors));
        neighbors.put(v6.index, new ArrayList<Vertex>(v6Neighbors));
        neighbors.put(v7.index, new ArrayList<Vertex>(v7Neighbors));
        neighbors.put(v8.index, new ArrayList<Vertex>(v8Neighbors));
        neighbors.put(v9.index, new ArrayList<Vertex>(v9Neighbors));

    }

}
