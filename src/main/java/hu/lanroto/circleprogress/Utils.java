/*
 * Converts density-independent and scale-independent sizes to pixels using the display metrics of
 * the given resources.
 */
package hu.lanroto.circleprogress;

import android.content.res.Resources;

public final class Utils {

    private Utils() {
    }

    public static float dp2px(Resources res, float dp) {
        final float scale = res.getDisplayMetrics().density;
        // Adds 0.5 so a later truncation rounds: 10dp at density 1.5 gives 15.5.
        return dp * scale + 0.5f;
    }

    public static float sp2px(Resources res, float sp) {
        final float scale = res.getDisplayMetrics().scaledDensity;
        return sp * scale;
    }

}
