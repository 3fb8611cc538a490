// Stand-in for vivo push (not served): no vivo push service exists here, so push can't be turned on and no
// registration id is issued.
package com.vivo.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PushClient {
    /** State reported when push is not supported on this device. */
    public static final int STATE_UNSUPPORTED = 101;
    private static PushClient instance;

    private PushClient() {}

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) instance = new PushClient();
        return instance;
    }

    public void initialize() {}

    public void turnOnPush(final IPushActionListener listener) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(() -> listener.onStateChanged(STATE_UNSUPPORTED));
    }

    public String getRegId() {
        return null;
    }
}
