// Stand-in for RxMarkdown (com.yydcdut.markdown): the colours of code in rendered markdown.
package com.yydcdut.markdown.theme;

import android.graphics.Color;

public class ThemeDefault {
    /** Background of inline code and code blocks. */
    public int getBackgroundColor() {
        return Color.parseColor("#F0F0F0");
    }

    /** Text colour of inline code and code blocks. */
    public int getStringColor() {
        return Color.parseColor("#C7254E");
    }
}
