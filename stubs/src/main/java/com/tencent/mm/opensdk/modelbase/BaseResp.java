// Stand-in for the WeChat OpenSDK (not served): WeChat is never installed here, so requests are not sent
// and no response ever comes back (see README, notes/stubs-sdk.md).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;

    public abstract int getType();

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }
}
