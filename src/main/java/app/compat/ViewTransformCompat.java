/*
 * Reads and writes a view's absolute X and Y. When NEEDS_COMPAT is true, the calls go through the
 * view's TransformAnimation, which stores the position as a translation from the layout position.
 * Otherwise they call the View's own getX/setX and getY/setY.
 */
package app.compat;

import android.view.View;

import app.animation.compat.transform.TransformAnimation;

/**
 * Reads and writes a view's X/Y position, going through a TransformAnimation
 * on platforms that lack the native view properties.
 */
public final class ViewTransformCompat {

    /**
     * Even a read through the compat path attaches a TransformAnimation to the view if it does not
     * already have one.
     */
    public static float getX(View view) {
        return TransformAnimation.NEEDS_COMPAT ? TransformAnimation.forView(view).getX() : LegacyViewAccess.getX(view);
    }

    public static float getY(View view) {
        return TransformAnimation.NEEDS_COMPAT ? TransformAnimation.forView(view).getY() : LegacyViewAccess.getY(view);
    }

    public static void setX(View view, float value) {
        if (TransformAnimation.NEEDS_COMPAT) {
            TransformAnimation.forView(view).setX(value);
        } else {
            LegacyViewAccess.setX(view, value);
        }
    }

    public static void setY(View view, float value) {
        if (TransformAnimation.NEEDS_COMPAT) {
            TransformAnimation.forView(view).setY(value);
        } else {
            LegacyViewAccess.setY(view, value);
        }
    }

    /**
     * Keeps the direct View.getX/setX and getY/setY calls, which exist only from API 11, in a
     * separate class reached only when NEEDS_COMPAT is false.
     */
    private static final class LegacyViewAccess {
        static float getX(View view) {
            return view.getX();
        }

        static float getY(View view) {
            return view.getY();
        }

        static void setX(View view, float value) {
            view.setX(value);
        }

        static void setY(View view, float value) {
            view.setY(value);
        }
    }
}
