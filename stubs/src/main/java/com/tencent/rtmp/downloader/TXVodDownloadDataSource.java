// Stand-in for the LiteAV VOD downloader (com.tencent.rtmp.downloader, not served): a download fetches the media
// from the API stand-in's storage (see TXVodDownloadManager); records live in memory for this process.
package com.tencent.rtmp.downloader;

/** What to download: VOD app id, file id, quality, play signature, and the user it belongs to. */
public class TXVodDownloadDataSource {
    private final int appId;
    private final String fileId;
    private final int quality;
    private final String pSign;
    private final String userName;

    public TXVodDownloadDataSource(int appId, String fileId, int quality, String pSign, String userName) {
        this.appId = appId;
        this.fileId = fileId;
        this.quality = quality;
        this.pSign = pSign;
        this.userName = userName;
    }

    public int getAppId() {
        return appId;
    }

    public String getFileId() {
        return fileId;
    }

    public String getPSign() {
        return pSign;
    }

    public int getQuality() {
        return quality;
    }

    public String getUserName() {
        return userName;
    }
}
