// Stand-in for Huawei HMS / AGConnect (not served): no HMS Core or AppGallery server is reachable here, so push
// gets no token and remote config fetches fail; analytics are dropped.
package com.huawei.hms.analytics;

/** Analytics are dropped: no analytics server can be reached. */
public class HiAnalyticsInstance {
    HiAnalyticsInstance() {}

    public void setUserId(String userId) {}

    public void setUserProfile(String name, String value) {}
}
