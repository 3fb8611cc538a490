// Stand-in for the LiteAV player SDK (com.tencent.rtmp, not served): no decoder or media server here; the player
// reports its play events from a local clock over the media's duration (see notes/stubs-sdk.md).
package com.tencent.rtmp;

/** A media by VOD app id, file id and play signature. */
public class TXPlayInfoParams {
    private final int appId;
    private final String fileId;
    private final String pSign;

    public TXPlayInfoParams(int appId, String fileId, String pSign) {
        this.appId = appId;
        this.fileId = fileId;
        this.pSign = pSign;
    }

    public String getPSign() {
        return pSign;
    }
}
