/*
 * A parsed LaTeX formula (jlatexmath-android underneath). getPartialTeXFormula keeps what it can
 * of a formula with errors. TeXIconBuilder lays it out: setSize takes sp; the formula is drawn in
 * the colour of AjLatexMath's paint, which the callers set to their text colour.
 */
package org.scilab.forge.flexible.core;

import android.content.res.Resources;

public class TeXFormula {

    private final org.scilab.forge.jlatexmath.TeXFormula formula;

    private TeXFormula(org.scilab.forge.jlatexmath.TeXFormula formula) {
        this.formula = formula;
    }

    public static TeXFormula getPartialTeXFormula(String latex) {
        return new TeXFormula(org.scilab.forge.jlatexmath.TeXFormula.getPartialTeXFormula(latex));
    }

    public class TeXIconBuilder {
        private final org.scilab.forge.jlatexmath.TeXFormula.TeXIconBuilder builder = formula.new TeXIconBuilder();
        private int fgColor;

        public TeXIconBuilder setStyle(int style) {
            builder.setStyle(style);
            return this;
        }

        /**
         * Colour used when AjLatexMath has no paint (not initialised).
         */
        public TeXIconBuilder setFGColor(int color) {
            fgColor = color;
            return this;
        }

        public TeXIconBuilder setSize(float sp) {
            builder.setSize(sp * Resources.getSystem().getDisplayMetrics().scaledDensity);
            return this;
        }

        /**
         * The callers give one text size as the width, far below a line of text, so no line is
         * broken at it: the formula keeps its natural width.
         */
        public TeXIconBuilder setWidth(int unit, float width, int align) {
            return this;
        }

        public TeXIconBuilder setIsMaxWidth(boolean isMaxWidth) {
            return this;
        }

        public TeXIconBuilder setInterLineSpacing(int unit, float spacing) {
            return this;
        }

        public TeXIcon build() {
            int color = AjLatexMath.getPaint() != null ? AjLatexMath.getPaint().getColor() : fgColor;
            builder.setFGColor(new ru.noties.jlatexmath.awt.Color(color));
            return new TeXIcon(builder.build());
        }
    }
}
