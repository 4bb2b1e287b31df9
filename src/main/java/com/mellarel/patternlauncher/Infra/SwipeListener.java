/*
 * Callback that TransparentSwipeView calls with an EventObject when it detects a long horizontal
 * swipe.
 */
package com.mellarel.patternlauncher.Infra;

import java.util.EventObject;

public interface SwipeListener {
     public void onSwipe(EventObject event);
}
