/*
 * Exercises PatternView, TransparentSwipeView and the transform helpers by laying views out at
 * fixed sizes and feeding them synthetic touch events. Each test gets a fresh 400x400 PatternView
 * whose path callbacks append labelled strings to events. A test therefore asserts the exact
 * callback order and the path's vertex string at each point. The traces show dots numbered 1 to 9
 * row by row at 100, 200 and 300 px. The transform tests check how absolute positions map to
 * translations relative to the layout position.
 */
package com.mellarel.patternlauncher.widget;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;

import com.mellarel.patternlauncher.Infra.PathChangeListener;
import com.mellarel.patternlauncher.Infra.PathEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.animation.compat.transform.TransformAnimation;
import app.compat.ViewTransformCompat;

/** PatternView's touch rules and the view helpers. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private static <T extends View> T laidOut(T view, int width, int height) {
        // EXACTLY specs force the given size, and laying out at the origin lets touch coordinates
        // be given directly in view pixels.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Calls onTouchEvent directly instead of dispatching, so only the view's own touch
        // handling runs; the down time and the event time are both now.
        view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A 400x400 PatternView: dots every 100 px, radius 400 / 24, reached within twice that. */
    private final PatternView patternView = laidOut(new PatternView(RuntimeEnvironment.getApplication()), 400, 400);
    private final List<String> events = new ArrayList<>();

    {
        // Each callback records its label with the path's vertex string, so the entries in events
        // mirror the callback order.
        patternView.addListener(new PathChangeListener() {
            public void onPathAdded(PathEvent ev) { events.add("start " + ev.getPath().verticesString); }
            public void onPathRemoved(PathEvent ev) { events.add("step " + ev.getPath().verticesString); }
            public void onPathChanged(PathEvent ev) { events.add("done " + ev.getPath().verticesString); }
        });
    }

    @Test
    public void touchesJoinDotsWithinTheirReachOnceEach() {
        // The radius is 400 / 24 ≈ 16.7, so the reach is ≈ 33.3. x 134 is 34 px from dot 1 at
        // (100,100) and misses, while 133 is 33 px away and hits.
        touch(patternView, MotionEvent.ACTION_DOWN, 100 + 34, 100);
        assertTrue(events.isEmpty());
        touch(patternView, MotionEvent.ACTION_DOWN, 100 + 33, 100);
        touch(patternView, MotionEvent.ACTION_MOVE, 200, 100);
        // Returning to dot 1 adds nothing because a dot joins only once. Then (250,150) is about
        // 70.7 px from dots 2 and 5, which is out of reach.
        touch(patternView, MotionEvent.ACTION_MOVE, 100, 100);
        touch(patternView, MotionEvent.ACTION_MOVE, 250, 150);
        // Lifting on dot 5 joins it and ends the path in one callback, so there is no step entry
        // for 125.
        touch(patternView, MotionEvent.ACTION_UP, 200, 200);
        assertEquals(List.of("start 1", "step 12", "done 125"), events);
        // A single dot is a complete pattern: down and up on dot 9 give start 9 at index 3 and
        // done 9 at index 4.
        touch(patternView, MotionEvent.ACTION_DOWN, 300, 300);
        touch(patternView, MotionEvent.ACTION_UP, 300, 300);
        assertEquals("done 9", events.get(4));
    }

    @Test
    public void searchModePatternsStartAtDotFive() {
        patternView.setSearchMode(true);
        // In search mode, touches on dot 1 before dot 5 is reached report nothing.
        touch(patternView, MotionEvent.ACTION_DOWN, 100, 100);
        touch(patternView, MotionEvent.ACTION_MOVE, 100, 100);
        assertTrue(events.isEmpty());
        touch(patternView, MotionEvent.ACTION_MOVE, 200, 200);
        // Dot 1 is joined on lift, after the path began at 5.
        touch(patternView, MotionEvent.ACTION_UP, 100, 100);
        assertEquals(List.of("start 5", "done 51"), events);
    }

    @Test
    public void readOnlyPatternViewLetsTouchesPass() {
        patternView.setReadOnly(true);
        // Returning false leaves the event unconsumed, so it can go to other views.
        assertFalse(patternView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0)));
        assertTrue(events.isEmpty());
    }

    @Test
    public void viewTransformCompatReadsAndSetsPosition() {
        View view = laidOut(new View(RuntimeEnvironment.getApplication()), 50, 50);
        view.layout(10, 20, 60, 70);
        // After the relayout, left is 10 and top is 20, so setX(30) means translation 20 and
        // setY(45) means translation 25.
        ViewTransformCompat.setX(view, 30);
        ViewTransformCompat.setY(view, 45);
        assertEquals(30f, ViewTransformCompat.getX(view), 0f);
        assertEquals(45f, ViewTransformCompat.getY(view), 0f);
        assertEquals(20f, view.getTranslationX(), 0f);
    }

    @Test
    public void transformAnimationMovesScalesRotatesAndFadesTheView() {
        View view = new View(RuntimeEnvironment.getApplication());
        view.layout(10, 20, 110, 120);
        TransformAnimation animation = TransformAnimation.forView(view);
        // forView returns the animation already set on the view, so repeated calls share one
        // instance and its state.
        assertSame(animation, TransformAnimation.forView(view));
        assertSame(animation, view.getAnimation());
        animation.setX(40);
        // Left is 10, so x 40 is held as translation 30, and getX adds the left back.
        assertEquals(30f, animation.getTranslationX(), 0f);
        assertEquals(40f, animation.getX(), 0f);
        animation.setScaleX(2);
        animation.setAlpha(0.5f);
        Transformation t = new Transformation();
        animation.getTransformation(SystemClock.uptimeMillis(), t);
        assertEquals(0.5f, t.getAlpha(), 0f);
        // Scaled about the centre (x 50), then moved by the translation of 30.
        float[] corners = {0, 0, 100, 100};
        t.getMatrix().mapPoints(corners);
        // x 0 maps to 50 + (0 - 50) * 2 + 30 = -20 and x 100 to 50 + 50 * 2 + 30 = 180. The y
        // values stay the same because only X was scaled and moved.
        assertArrayEquals(new float[] {-20, 0, 180, 100}, corners, 0.01f);
        view.setAnimation(null);
        // Once the animation is cleared from the view, forView builds a new one.
        assertNotSame(animation, TransformAnimation.forView(view));
    }

    @Test
    public void swipeViewReportsOnlySwipesLongerThanThreeWidths() {
        TransparentSwipeView swipe = laidOut(new TransparentSwipeView(RuntimeEnvironment.getApplication()), 50, 200);
        List<Object> sources = new ArrayList<>();
        swipe.listeners.add(event -> sources.add(event.getSource()));
        touch(swipe, MotionEvent.ACTION_DOWN, 10, 10);
        // The width is 50, so the threshold is 150 px; this swipe is exactly 150 px, not longer,
        // and reports nothing.
        touch(swipe, MotionEvent.ACTION_UP, 160, 10);
        assertTrue(sources.isEmpty());
        touch(swipe, MotionEvent.ACTION_DOWN, 10, 10);
        // 151 px exceeds the threshold, so the listener gets an event whose source is the swipe
        // view.
        touch(swipe, MotionEvent.ACTION_UP, 161, 10);
        assertEquals(List.of(swipe), sources);
    }
}
