/*
 * Models one registered pattern: an ordered list of grid vertex indices tied to an app. Only
 * appQualifiedName, appName, verticesString and verticesShort carry @Expose and are saved. The
 * vertex objects, first and last vertex, icon and colour are runtime state rebuilt from
 * verticesShort. verticesString, the indices joined as text, serves as the path's key elsewhere.
 */
package com.mellarel.patternlauncher.Infra;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Comparator;

public class Path {

    /**
     * Orders paths by appName compared in upper case, so "mail" and "Mail" sort together.
     */
    public static Comparator<Path> pathComparator = new Comparator<Path>() {
        @Override
        public int compare(Path item, Path itemLast) {
            String firstS = item.appName.toUpperCase();
            String lastS = itemLast.appName.toUpperCase();
            return firstS.compareTo(lastS);
        }
    };
    public ArrayList<Vertex> vertices = new ArrayList<>();
    public short lastVertex;
    @Expose
    public String appQualifiedName;
    @Expose
    public String appName;
    public Drawable appIcon;
    public Paint color;
    @Expose
    public String verticesString;
    @Expose
    public ArrayList<Short> verticesShort = new ArrayList<>();

    public short firstVertex;

    /**
     * ArrayList.clone copies the lists but shares the Vertex objects inside them.
     * appQualifiedName, appIcon and color stay null in the clone.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        Path pathClone = new Path();
        pathClone.vertices = (ArrayList<Vertex>) vertices.clone();
        pathClone.verticesString = verticesString;
        pathClone.verticesShort = (ArrayList<Short>) verticesShort.clone();
        pathClone.appName = appName;
        pathClone.firstVertex = firstVertex;
        pathClone.lastVertex = lastVertex;
        return pathClone;
    }

    /**
     * Appends one new Vertex per stored index, so calling it twice on the same path doubles the
     * list.
     */
    public void convertShortToVertex() {
        for(Short shortIndex : verticesShort) {
            vertices.add(new Vertex(shortIndex));
        }
    }

    /**
     * Adds each vertex index not yet present, so vertices 1, 2, 1 give verticesShort [1, 2].
     */
    public void convertVertexToShort() {
        for(Vertex ver : vertices) {
            if (!verticesShort.contains(ver.index)) {
                verticesShort.add(ver.index);
            }
        }
    }

    /**
     * Records only the newest vertex, so it must run once after each vertex is added. With
     * verticesString "12" and a new last vertex 5, it becomes "125".
     */
    public void fillOtherFields() {
        Vertex lastVertex = this.vertices.get(this.vertices.size() - 1);
        verticesShort.add(lastVertex.index);
        if (this.verticesString == null) {
            this.verticesString = Short.toString(lastVertex.index);
        } else {
            this.verticesString += lastVertex.index;
        }
    }

    @Override
    public String toString() {
        return "Path{" +
                "vertices=" + vertices +
                ", verticesShort=" + verticesShort +
                ", firstVertex=" + firstVertex +
                ", lastVertex=" + lastVertex +
                ", appQualifiedName='" + appQualifiedName + '\'' +
                ", appName='" + appName + '\'' +
                ", appIcon=" + appIcon +
                ", color=" + color +
                ", verticesString='" + verticesString + '\'' +
                '}';
    }
}
