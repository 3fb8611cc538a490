/*
 * Counts the lines a TextView's current text takes at a given width, before it is laid out.
 */
package com.bridato.flexiblerichtextview;

import android.text.Layout;
import android.text.StaticLayout;
import android.widget.TextView;

public class TextViewLinesUtil {

    public static int getTextViewLines(TextView textView, int width) {
        // Compound padding is the padding plus any compound drawable, so this is the width left
        // for the text itself.
        int available = width - textView.getCompoundPaddingLeft() - textView.getCompoundPaddingRight();
        if (available <= 0) {
            // With no room, e.g. a width of 0 before measuring, falls back to the view's own
            // count, which is 0 until it has a layout.
            return textView.getLineCount();
        }
        CharSequence text = textView.getText();
        // Built with the view's paint, line spacing and font padding so lines break as they would
        // in the view.
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), textView.getPaint(), available)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(textView.getLineSpacingExtra(), textView.getLineSpacingMultiplier())
                .setIncludePad(textView.getIncludeFontPadding())
                .build();
        return layout.getLineCount();
    }
}
