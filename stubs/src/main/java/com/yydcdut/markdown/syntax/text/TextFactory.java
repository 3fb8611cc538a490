// Stand-in for RxMarkdown (com.yydcdut.markdown): markdown rendered into the styled text of a TextView.
package com.yydcdut.markdown.syntax.text;

public class TextFactory {
    private TextFactory() {
    }

    public static TextFactory create() {
        return new TextFactory();
    }
}
