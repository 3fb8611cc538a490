// Stand-in for Meizu push (not served): no Meizu push service exists here, so registering gets no push id.
package com.meizu.cloud.pushsdk;

import android.content.Context;

public final class PushManager {
    private PushManager() {}

    /** Registration needs the vendor's push service: none here, so no status ever comes back. */
    public static void register(Context context, String appId, String appKey) {}
}
