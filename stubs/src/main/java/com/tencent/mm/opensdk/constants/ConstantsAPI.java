// Stand-in for the WeChat OpenSDK (not served): WeChat is never installed here, so requests are not sent
// and no response ever comes back (see README, notes/stubs-sdk.md).
package com.tencent.mm.opensdk.constants;

/** Command types carried by requests and responses (BaseReq.getType / BaseResp.getType). */
public final class ConstantsAPI {
    public static final int COMMAND_SENDAUTH = 1;
    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;
    public static final int COMMAND_SHOWMESSAGE_FROM_WX = 4;
    public static final int COMMAND_PAY_BY_WX = 5;
    public static final int COMMAND_LAUNCH_WX_MINIPROGRAM = 19;

    private ConstantsAPI() {}
}
