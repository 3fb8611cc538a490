// Stand-in for RxMarkdown (com.yydcdut.markdown): the text view that shows rendered markdown.
package com.yydcdut.markdown;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarkdownTextView extends TextView {
    public MarkdownTextView(Context context) {
        super(context);
    }

    public MarkdownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
