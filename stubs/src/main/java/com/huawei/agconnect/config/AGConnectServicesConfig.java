// Stand-in for Huawei HMS / AGConnect (not served): no HMS Core or AppGallery server is reachable here, so push
// gets no token and remote config fetches fail; analytics are dropped.
package com.huawei.agconnect.config;

import android.content.Context;

/** The app's AppGallery Connect settings file; the app ships none, so every key reads null. */
public class AGConnectServicesConfig {
    private AGConnectServicesConfig() {}

    public static AGConnectServicesConfig fromContext(Context context) {
        return new AGConnectServicesConfig();
    }

    public String getString(String path) {
        return null;
    }
}
