package com.mellarel.patternlauncher.Infra;

import android.view.View;

public class MeasureUtils {

    /**
     * The size in pixels that the measure spec gives the view; where the spec leaves the size
     * open (UNSPECIFIED), the view takes desiredSize.
     */
    public static int measure(int measureSpec, int desiredSize) {
        if (View.MeasureSpec.getMode(measureSpec) == View.MeasureSpec.UNSPECIFIED) {
            return desiredSize;
        }
        return View.MeasureSpec.getSize(measureSpec);
    }
}
