// Stand-in for the WeCom (WeChat Work) API (not served): WeCom is never installed here, so nothing is sent.
package com.tencent.wework.api.model;

/** A link card. */
public class WWMediaLink {
    public String thumbUrl;
    public String webpageUrl;
    public String title;
    public String description;
    public String appPkg;
    public String appName;
    public String appId;
    public String agentId;
}
