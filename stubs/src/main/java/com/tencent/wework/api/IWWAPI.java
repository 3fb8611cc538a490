// Stand-in for the WeCom (WeChat Work) API (not served): WeCom is never installed here, so nothing is sent.
package com.tencent.wework.api;

import com.tencent.wework.api.model.WWMediaLink;

public interface IWWAPI {
    boolean registerApp(String schema);

    boolean isWWAppInstalled();

    boolean sendMessage(WWMediaLink message);
}
