// Stand-in for the Weibo SDK (not served): Weibo is never installed here, so nothing is shared and no result
// intent exists.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public ImageObject imageObject;
    public WebpageObject mediaObject;
}
