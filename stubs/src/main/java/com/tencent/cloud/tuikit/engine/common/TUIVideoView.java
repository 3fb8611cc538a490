// Stand-in for the TUIRoom engine (com.tencent.cloud.tuikit.engine, not served): no room server here, so login and
// entering a room fail through their callbacks; local devices open but deliver no frame (see notes/stubs-sdk.md).
package com.tencent.cloud.tuikit.engine.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A video surface: a plain black frame, since no video is rendered into it. */
public class TUIVideoView extends FrameLayout {
    public TUIVideoView(Context context) {
        this(context, null);
    }

    public TUIVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }
}
