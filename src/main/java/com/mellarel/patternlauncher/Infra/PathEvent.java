/*
 * Event carrying a clone of a Path, so listeners see the path's lists as they were when the event
 * was made.
 */
package com.mellarel.patternlauncher.Infra;

import java.util.EventObject;

public class PathEvent extends EventObject {
    Path path;

    public PathEvent(Object source, Path path) {
        super(source);
        try {
            this.path = (Path) path.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    public Path getPath() {
        return path;
    }
}
