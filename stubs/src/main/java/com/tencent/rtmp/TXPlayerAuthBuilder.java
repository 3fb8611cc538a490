// Stand-in for the LiteAV player SDK (com.tencent.rtmp, not served): no decoder or media server here; the player
// reports its play events from a local clock over the media's duration (see notes/stubs-sdk.md).
package com.tencent.rtmp;

/** The authorisation of a VOD file: app id, file id, signature and its parameters. */
public class TXPlayerAuthBuilder {
    private int appId;
    private String fileId;
    private String sign;
    private String timeout;
    private String us;
    private int exper = -1;
    private boolean https;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getTimeout() {
        return timeout;
    }

    public void setTimeout(String timeout) {
        this.timeout = timeout;
    }

    public String getUs() {
        return us;
    }

    public void setUs(String us) {
        this.us = us;
    }

    public int getExper() {
        return exper;
    }

    public void setExper(int exper) {
        this.exper = exper;
    }

    public boolean isHttps() {
        return https;
    }

    public void setHttps(boolean https) {
        this.https = https;
    }
}
