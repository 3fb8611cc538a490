// Stand-in for the fluid markdown renderer (com.fluid.afm): the styles markdown is shown with.
package com.fluid.afm.styles;

public class MarkdownStyles {
    private ParagraphStyle paragraphStyle = new ParagraphStyle();

    public static MarkdownStyles getDefaultStyles() {
        return new MarkdownStyles();
    }

    public ParagraphStyle paragraphStyle() {
        return paragraphStyle;
    }

    public MarkdownStyles paragraphStyle(ParagraphStyle paragraphStyle) {
        this.paragraphStyle = paragraphStyle;
        return this;
    }
}
