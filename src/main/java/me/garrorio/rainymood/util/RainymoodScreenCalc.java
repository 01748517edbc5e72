/*
 * Converts dp to pixels by multiplying by the display density; for example, 50 dp at density 2.0
 * gives 100.0.
 */
package me.garrorio.rainymood.util;

import android.content.Context;

public final class RainymoodScreenCalc {

    public static double getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static double convertToScreenPixels(int dp, double density) {
        return dp * density;
    }
}
