/*
 * Callbacks for path additions and removals, receiving a plain EventObject.
 */
package com.mellarel.patternlauncher.Infra;

import java.util.EventObject;

public interface PathEventListener {
    void onPathAdded(EventObject ev);
    void onPathRemoved(EventObject ev);
}
