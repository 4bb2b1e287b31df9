/*
 * Callbacks for path additions, removals and changes, each receiving a PathEvent.
 */
package com.mellarel.patternlauncher.Infra;

public interface PathChangeListener {
    void onPathAdded(PathEvent ev);
    void onPathRemoved(PathEvent ev);
    void onPathChanged(PathEvent ev);
}
