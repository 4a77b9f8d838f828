/*
 * Converts density-independent pixels to device pixels, scaling by the screen density relative to
 * 160 dpi.
 */
package com.github.pellafen.amplify.utils;

import android.content.Context;

public final class DisplayUtils {

    public static int dpToPx(final Context context, final int dp) {
        if (dp < 0) {
            throw new IllegalStateException("Dimension must be > 0.");
        }

        // For example, 10 dp at 480 dpi gives 10 × 3 = 30 px. Zero stays 0, negatives throw, and
        // any positive input yields at least 1.
        return dp == 0
                ? 0
                : Math.max(
                1,
                Math.round(dp * (context.getResources().getDisplayMetrics().densityDpi / 160f)));
    }

}
