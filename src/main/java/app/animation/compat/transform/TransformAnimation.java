/*
 * Emulates view rotation, scale, translation, pivot and alpha by attaching a zero-length Animation
 * to a view whose applyTransformation writes the stored values into the Transformation. forView
 * keeps one instance per view in a weak map. Each geometry setter compares the value, captures the
 * currently transformed bounds, stores the value, and then invalidates the parent over the union
 * of the old and new bounds, so both screen areas are redrawn. transformMatrix builds the one
 * matrix used for both drawing and bounds: rotation about the pivot, then scale about the pivot,
 * then translation. The view is held weakly; once it is gone, the getters that need it return 0
 * and setX/setY do nothing.
 */
package app.animation.compat.transform;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/** Like an Animation, implements all of the new transform and alpha effects. */
public final class TransformAnimation extends Animation {
    /**
     * Build.VERSION.SDK holds the API level as a string. Below Honeycomb (11) the transform and alpha
     * properties are emulated through an animation.
     */
    public static final boolean NEEDS_COMPAT =
            Integer.valueOf(Build.VERSION.SDK).intValue() < Build.VERSION_CODES.HONEYCOMB;

    /**
     * Keys are held weakly, so an entry can be dropped once its view is no longer referenced
     * elsewhere.
     */
    private static final WeakHashMap<View, TransformAnimation> ANIMATIONS =
            new WeakHashMap<View, TransformAnimation>();

    /**
     * Shared by every transformMatrix call; save and restore bracket each use so rotations never
     * accumulate between calls.
     */
    private final Camera camera = new Camera();
    private float alpha = 1;
    private float rotationZ;
    private float rotationX;
    private float rotationY;
    private float scaleX = 1;
    private float scaleY = 1;
    private float translationX;
    private float translationY;
    /**
     * Until either pivot setter runs, transformMatrix pivots on the view's center. Setting only
     * one pivot also switches the other axis to its stored value: setPivotX(10) on a 100x100 view
     * gives pivot (10, 0), not (10, 50).
     */
    private boolean pivotSet;
    private float pivotX;
    private float pivotY;

    /**
     * Holds the transformed rectangle captured before the latest change, in parent coordinates;
     * tmpRect receives the new one and matrix is scratch space for computeBounds.
     */
    private final RectF bounds = new RectF();
    private final RectF tmpRect = new RectF();
    private final Matrix matrix = new Matrix();

    private final WeakReference<View> viewRef;

    /**
     * A zero duration plus fill-after makes the animation apply its transformation and keep it
     * once it ends, so the stored values stay in effect until changed.
     */
    private TransformAnimation(View view) {
        setDuration(0);
        setFillAfter(true);
        view.setAnimation(this);
        viewRef = new WeakReference<View>(view);
    }

    /**
     * The cached instance is reused only while it is still the view's current animation. If
     * another animation replaced it, a fresh one is created and attached, starting again from
     * alpha 1, scale 1 and all other values 0.
     */
    public static TransformAnimation forView(View view) {
        TransformAnimation animation = ANIMATIONS.get(view);
        if (animation == null || animation != view.getAnimation()) {
            animation = new TransformAnimation(view);
            ANIMATIONS.put(view, animation);
        }
        return animation;
    }

    /**
     * Must follow captureBounds. For example, old bounds (0,0,100,100) and a translationX change
     * to 50 give new bounds (50,0,150,100) and a union of (0,0,150,100). The edges are rounded
     * outward so partly covered pixels are redrawn. Nothing happens if the view is gone or
     * detached.
     */
    private void invalidateUnion() {
        View view = viewRef.get();
        if (view != null && view.getParent() != null) {
            RectF tmp = tmpRect;
            computeBounds(tmp, view);
            tmp.union(bounds);

            View parent = (View) view.getParent();
            parent.invalidate((int) Math.floor(tmp.left), (int) Math.floor(tmp.top),
                    (int) Math.ceil(tmp.right), (int) Math.ceil(tmp.bottom));
        }
    }

    /**
     * Runs before a field changes so that bounds reflects the transform still on screen.
     */
    private void captureBounds() {
        View view = viewRef.get();
        if (view != null) {
            computeBounds(bounds, view);
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        View view = viewRef.get();
        if (view != null) {
            t.setAlpha(alpha);
            transformMatrix(t.getMatrix(), view);
        }
    }

    public float getPivotX() {
        return pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public float getRotation() {
        return rotationZ;
    }

    public float getRotationX() {
        return rotationX;
    }

    public float getRotationY() {
        return rotationY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public int getScrollX() {
        View view = viewRef.get();
        return view == null ? 0 : view.getScrollX();
    }

    public int getScrollY() {
        View view = viewRef.get();
        return view == null ? 0 : view.getScrollY();
    }

    public float getTranslationX() {
        return translationX;
    }

    public float getTranslationY() {
        return translationY;
    }

    /**
     * Absolute X is the layout left plus translationX; for example, left 20 and translationX 5
     * give 25.
     */
    public float getX() {
        View view = viewRef.get();
        return view == null ? 0 : view.getLeft() + translationX;
    }

    public float getY() {
        View view = viewRef.get();
        return view == null ? 0 : view.getTop() + translationY;
    }

    /**
     * The first call always takes effect, even with value 0, because pivotSet is still false.
     */
    public void setPivotX(float pivotX) {
        if (!pivotSet || this.pivotX != pivotX) {
            captureBounds();
            pivotSet = true;
            this.pivotX = pivotX;
            invalidateUnion();
        }
    }

    public void setPivotY(float pivotY) {
        if (!pivotSet || this.pivotY != pivotY) {
            captureBounds();
            pivotSet = true;
            this.pivotY = pivotY;
            invalidateUnion();
        }
    }

    public void setRotation(float rotation) {
        if (this.rotationZ != rotation) {
            captureBounds();
            this.rotationZ = rotation;
            invalidateUnion();
        }
    }

    public void setRotationX(float rotationX) {
        if (this.rotationX != rotationX) {
            captureBounds();
            this.rotationX = rotationX;
            invalidateUnion();
        }
    }

    public void setRotationY(float rotationY) {
        if (this.rotationY != rotationY) {
            captureBounds();
            this.rotationY = rotationY;
            invalidateUnion();
        }
    }

    public void setScaleX(float scaleX) {
        if (this.scaleX != scaleX) {
            captureBounds();
            this.scaleX = scaleX;
            invalidateUnion();
        }
    }

    public void setScaleY(float scaleY) {
        if (this.scaleY != scaleY) {
            captureBounds();
            this.scaleY = scaleY;
            invalidateUnion();
        }
    }

    /**
     * Converts an absolute X into a translation from the layout left: setX(30) with left 20 sets
     * translationX to 10.
     */
    public void setX(float value) {
        View view = viewRef.get();
        if (view != null) {
            setTranslationX(value - view.getLeft());
        }
    }

    public void setY(float value) {
        View view = viewRef.get();
        if (view != null) {
            setTranslationY(value - view.getTop());
        }
    }

    public void setTranslationX(float translationX) {
        if (this.translationX != translationX) {
            captureBounds();
            this.translationX = translationX;
            invalidateUnion();
        }
    }

    public void setTranslationY(float translationY) {
        if (this.translationY != translationY) {
            captureBounds();
            this.translationY = translationY;
            invalidateUnion();
        }
    }

    public float getAlpha() {
        return alpha;
    }

    /**
     * Alpha changes no geometry, so only the view itself is invalidated and no bounds are tracked.
     */
    public void setAlpha(float alpha) {
        if (this.alpha != alpha) {
            this.alpha = alpha;
            View view = viewRef.get();
            if (view != null) {
                view.invalidate();
            }
        }
    }

    /**
     * Maps the local rectangle (0,0,width,height) through the current transform and then shifts it
     * by left/top into parent coordinates. The swaps keep left ≤ right and top ≤ bottom for the
     * union and for invalidate.
     */
    private void computeBounds(RectF rect, View view) {
        rect.set(0, 0, view.getWidth(), view.getHeight());
        Matrix matrix = this.matrix;
        matrix.reset();
        transformMatrix(matrix, view);
        matrix.mapRect(rect);

        rect.offset(view.getLeft(), view.getTop());
        if (rect.right < rect.left) {
            final float f = rect.right;
            rect.right = rect.left;
            rect.left = f;
        }
        if (rect.bottom < rect.top) {
            final float f = rect.top;
            rect.top = rect.bottom;
            rect.bottom = f;
        }
    }

    private void transformMatrix(Matrix matrix, View view) {
        final float width = view.getWidth();
        final float height = view.getHeight();
        final boolean pivotSet = this.pivotSet;
        final float pivotX = pivotSet ? this.pivotX : width / 2.0f;
        final float pivotY = pivotSet ? this.pivotY : height / 2.0f;
        final float rotationX = this.rotationX;
        final float rotationY = this.rotationY;
        final float rotationZ = this.rotationZ;
        // When all three rotations are 0, no rotation is applied and the matrix keeps whatever it
        // held on entry.
        if ((rotationX != 0) || (rotationY != 0) || (rotationZ != 0)) {
            Camera camera = this.camera;
            camera.save();
            camera.rotateX(rotationX);
            camera.rotateY(rotationY);
            camera.rotateZ(-rotationZ);
            camera.getMatrix(matrix);
            camera.restore();

            // The pre- and post-translation move the pivot to the origin and back, so the rotation
            // turns about the pivot rather than the top-left corner.
            matrix.preTranslate(-pivotX, -pivotY);
            matrix.postTranslate(pivotX, pivotY);
        }
        final float scaleX = this.scaleX;
        final float scaleY = this.scaleY;
        // Scaling happens about the origin, and the follow-up shift puts the pivot back in place.
        // With width 100, pivotX 50 and scaleX 2, the pivot first maps to 100; the shift is
        // -(50/100)*(200-100) = -50, which returns it to 50.
        if (scaleX != 1 || scaleY != 1) {
            matrix.postScale(scaleX, scaleY);
            matrix.postTranslate(
                    -(pivotX / width) * ((scaleX * width) - width),
                    -(pivotY / height) * ((scaleY * height) - height));
        }
        // Translation is applied last, so rotation and scale never change it.
        matrix.postTranslate(translationX, translationY);
    }
}
