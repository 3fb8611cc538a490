// Stand-in for Umeng analytics (not served): events and profiles are dropped, since no analytics server can be
// reached; the device has no OAID provider.
package com.umeng.analytics;

import android.content.Context;
import java.util.Map;

public final class MobclickAgent {
    private MobclickAgent() {}

    public static void onProfileSignIn(String provider, String userId) {}

    public static void onProfileSignOff() {}

    public static void onEventObject(Context context, String eventId, Map<String, Object> params) {}
}
