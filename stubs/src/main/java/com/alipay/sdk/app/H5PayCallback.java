// Stand-in for the Alipay SDK (not served): Alipay can't be reached here, so a payment never succeeds.
package com.alipay.sdk.app;

public interface H5PayCallback {
    void onPayResult(H5PayResultModel result);
}
