// Stand-in for the Weibo SDK (not served): Weibo is never installed here, so nothing is shared and no result
// intent exists.
package com.sina.weibo.sdk.api;

public class WebpageObject {
    public String identify;
    public String title;
    public String description;
    public byte[] thumbData;
    public String actionUrl;
    public String defaultText;
}
