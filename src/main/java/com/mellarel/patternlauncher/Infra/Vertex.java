/*
 * Node of a pattern path, identified by its short grid index and holding a list of neighbouring
 * vertices, which its text form lists too.
 */
package com.mellarel.patternlauncher.Infra;

import java.util.ArrayList;

public class Vertex {
    public short index;
	public ArrayList<Vertex> neighbours;
	public Vertex(short n){
		index = n;
		neighbours = new ArrayList<Vertex>();
	}
    @Override
    public String toString() {
        return "Vertex{" +
                "name=" + index +
                ", neighbours=" + neighbours +

                ", logSource='" + "Vertex" + '\'' +
                '}';
    }
}
