// Stand-in for Huawei HMS / AGConnect (not served): no HMS Core or AppGallery server is reachable here, so push
// gets no token and remote config fetches fail; analytics are dropped.
package com.huawei.agconnect.common.network;

public class AccessNetworkManager {
    private static final AccessNetworkManager INSTANCE = new AccessNetworkManager();
    private boolean accessNetwork;

    public static AccessNetworkManager getInstance() {
        return INSTANCE;
    }

    public void setAccessNetwork(boolean access) {
        accessNetwork = access;
    }
}
