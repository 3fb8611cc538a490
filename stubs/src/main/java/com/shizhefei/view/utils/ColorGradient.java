// Stand-in for ViewPagerIndicator (com.shizhefei.view): the colours between a start and an end colour in a
// number of even steps, each channel (alpha, red, green, blue) blended on its own.
package com.shizhefei.view.utils;

import android.graphics.Color;

public class ColorGradient {
    private final int startColor;
    private final int endColor;
    private final int steps;

    public ColorGradient(int startColor, int endColor, int steps) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.steps = steps;
    }

    /** The colour of step index: 0 is the start colour, steps the end colour. */
    public int getColor(int index) {
        float f = steps <= 0 ? 1f : Math.max(0f, Math.min(1f, index / (float) steps));
        return Color.argb(
                blend(Color.alpha(startColor), Color.alpha(endColor), f),
                blend(Color.red(startColor), Color.red(endColor), f),
                blend(Color.green(startColor), Color.green(endColor), f),
                blend(Color.blue(startColor), Color.blue(endColor), f));
    }

    private static int blend(int from, int to, float f) {
        return Math.round(from + (to - from) * f);
    }
}
