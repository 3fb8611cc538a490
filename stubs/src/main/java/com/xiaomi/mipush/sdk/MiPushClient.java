// Stand-in for Mi Push (not served): no Xiaomi push service exists here, so registering gets no token.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public final class MiPushClient {
    private MiPushClient() {}

    /** Registration needs the vendor's push service: none here, so no id ever comes back. */
    public static void registerPush(Context context, String appId, String appKey) {}
}
