/*
 * Entry point of the LaTeX renderer: init loads the fonts of jlatexmath-android and creates the
 * shared Paint whose colour formulas are drawn in (setColor, or getPaint().setColor). getLeading
 * gives the space between the lines of a formula for a text size.
 */
package org.scilab.forge.flexible.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import ru.noties.jlatexmath.JLatexMathAndroid;

public class AjLatexMath {

    private static Paint paint;

    public static void init(Context context) {
        JLatexMathAndroid.init(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
        }
    }

    /**
     * Null until init has run.
     */
    public static Paint getPaint() {
        return paint;
    }

    public static void setColor(int color) {
        if (paint != null) {
            paint.setColor(color);
        }
    }

    // 行间距：字号的 1/5
    public static float getLeading(float textSize) {
        return textSize / 5f;
    }
}
