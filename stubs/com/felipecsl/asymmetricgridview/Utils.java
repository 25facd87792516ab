/*
 * Replacement for com.felipecsl.asymmetricgridview.Utils of the AsymmetricGridView library, with the
 * one member the app calls. Written from the app's callers only.
 */
package com.felipecsl.asymmetricgridview;

import android.content.Context;

/**
 * Unit conversion for the grid.
 */
public final class Utils {

    private Utils() {
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
