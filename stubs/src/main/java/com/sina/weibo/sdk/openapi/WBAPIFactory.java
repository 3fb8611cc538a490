// Stand-in for the Weibo SDK (not served): Weibo is never installed here, so nothing is shared and no result
// intent exists.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;

public final class WBAPIFactory {
    private WBAPIFactory() {}

    public static IWBAPI createWBAPI(Context context) {
        return new IWBAPI() {
            @Override
            public void registerApp(Context context, AuthInfo authInfo) {}

            @Override
            public void setLoggerEnable(boolean enable) {}

            @Override
            public boolean isWBAppInstalled() {
                return false;
            }

            /** Weibo is not installed and the message is for the client only: nothing is shared. */
            @Override
            public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {}

            /** No intent carries a Weibo share result here, so the callback is not called. */
            @Override
            public void doResultIntent(Intent data, WbShareCallback callback) {}
        };
    }
}
