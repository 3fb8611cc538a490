/*
 * A run of rich text together with the places of its formulas: each Formula covers start..end of
 * the text (the source with its delimiters) and holds the LaTeX content found at
 * contentStart..contentEnd. The text views replace each formula range by its rendered image.
 */
package com.bridato.flexiblerichtextview;

import android.text.SpannableStringBuilder;

import java.util.ArrayList;
import java.util.List;

public class TextWithFormula extends SpannableStringBuilder {

    private final List<Formula> formulas = new ArrayList<>();

    public TextWithFormula(CharSequence text) {
        super(text == null ? "" : text);
    }

    public List<Formula> getFormulas() {
        return formulas;
    }

    public void addFormula(int start, int end, String content, int contentStart, int contentEnd) {
        formulas.add(new Formula(start, end, content, contentStart, contentEnd));
    }

    public static class Formula {
        public int start;
        public int end;
        public String content;
        public int contentStart;
        public int contentEnd;

        public Formula(int start, int end, String content, int contentStart, int contentEnd) {
            this.start = start;
            this.end = end;
            this.content = content;
            this.contentStart = contentStart;
            this.contentEnd = contentEnd;
        }
    }
}
