// Stand-in for OPPO (HeyTap) push (not served): this device has no HeyTap push service, so push is not supported
// and registering gets no token.
package com.heytap.msp.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.heytap.msp.push.callback.ICallBackResultService;

public final class HeytapPushManager {
    /** Response code of a registration that can't be made. */
    public static final int CODE_UNSUPPORTED = -1;

    private HeytapPushManager() {}

    public static void init(Context context, boolean debug) {}

    public static boolean isSupportPush() {
        return false;
    }

    /** Not supported here: the callback gets a failure code and no register id. */
    public static void register(Context context, String appKey, String appSecret, final ICallBackResultService callback) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(() -> callback.onRegister(CODE_UNSUPPORTED, null));
    }
}
