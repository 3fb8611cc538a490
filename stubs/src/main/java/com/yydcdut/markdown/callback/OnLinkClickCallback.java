// Stand-in for RxMarkdown (com.yydcdut.markdown): told when the user taps a link of rendered markdown.
package com.yydcdut.markdown.callback;

import android.view.View;

public interface OnLinkClickCallback {
    void onLinkClicked(View view, String link);
}
