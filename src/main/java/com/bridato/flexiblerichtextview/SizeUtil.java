/*
 * Unit conversions by the display metrics of the system (no Context needed).
 */
package com.bridato.flexiblerichtextview;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class SizeUtil {

    /**
     * System resources carry the metrics of the device display, not those of any one app Context.
     */
    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static float dp2px(float dp) {
        return dp * metrics().density;
    }

    public static float sp2px(float sp) {
        // scaledDensity includes the user's font scale, and px2sp divides by the same factor: at
        // 2.0, 14 sp is 28 px.
        return sp * metrics().scaledDensity;
    }

    public static float px2sp(float px) {
        return px / metrics().scaledDensity;
    }

    public static int screenWidth() {
        return metrics().widthPixels;
    }
}
