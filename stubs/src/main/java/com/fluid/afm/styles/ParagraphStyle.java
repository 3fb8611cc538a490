// Stand-in for the fluid markdown renderer (com.fluid.afm): text size and line height of paragraphs.
package com.fluid.afm.styles;

public class ParagraphStyle {
    float fontSize = 0f;
    int lineHeight = 0;

    /** Text size in pixels. */
    public ParagraphStyle fontSize(float fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    /** Line height in pixels. */
    public ParagraphStyle lineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
        return this;
    }

    public float getFontSize() {
        return fontSize;
    }

    public int getLineHeight() {
        return lineHeight;
    }
}
