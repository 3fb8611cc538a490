// Stand-in for the WeChat OpenSDK (not served): WeChat is never installed here, so requests are not sent
// and no response ever comes back (see README, notes/stubs-sdk.md).
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class WXOpenCustomerServiceChat {
    /** Command type of this request; none of the app's handlers reads it. */
    private static final int COMMAND_OPEN_CUSTOMER_SERVICE_CHAT = 37;

    private WXOpenCustomerServiceChat() {}

    public static class Req extends BaseReq {
        public String corpId;
        public String url;

        @Override
        public int getType() {
            return COMMAND_OPEN_CUSTOMER_SERVICE_CHAT;
        }
    }
}
