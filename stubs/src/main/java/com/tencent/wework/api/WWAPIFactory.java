// Stand-in for the WeCom (WeChat Work) API (not served): WeCom is never installed here, so nothing is sent.
package com.tencent.wework.api;

import android.content.Context;
import com.tencent.wework.api.model.WWMediaLink;

public final class WWAPIFactory {
    private WWAPIFactory() {}

    public static IWWAPI createWWAPI(Context context) {
        return new IWWAPI() {
            @Override
            public boolean registerApp(String schema) {
                return false;
            }

            @Override
            public boolean isWWAppInstalled() {
                return false;
            }

            @Override
            public boolean sendMessage(WWMediaLink message) {
                return false;
            }
        };
    }
}
