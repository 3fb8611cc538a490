// Stand-in for OPPO (HeyTap) push (not served): this device has no HeyTap push service, so push is not supported
// and registering gets no token.
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    void onRegister(int code, String registerId);

    void onUnRegister(int code);

    void onGetPushStatus(int code, int status);

    void onSetPushTime(int code, String result);

    void onGetNotificationStatus(int code, int status);
}
