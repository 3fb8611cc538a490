// Stand-in for the LiteAV VOD downloader (com.tencent.rtmp.downloader, not served): a download fetches the media
// from the API stand-in's storage (see TXVodDownloadManager); records live in memory for this process.
package com.tencent.rtmp.downloader;

/** The record of one download. */
public class TXVodDownloadMediaInfo {
    public static final int STATE_INIT = 0;
    public static final int STATE_START = 1;
    public static final int STATE_STOP = 2;
    public static final int STATE_ERROR = 3;
    public static final int STATE_FINISH = 4;

    private final TXVodDownloadDataSource dataSource;
    int downloadState = STATE_INIT;
    long size;
    long downloadSize;
    int speed;
    String url;
    String playPath;

    TXVodDownloadMediaInfo(TXVodDownloadDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public TXVodDownloadDataSource getDataSource() {
        return dataSource;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public boolean isDownloadFinished() {
        return downloadState == STATE_FINISH;
    }

    /** Bytes in total, 0 until the media's size is known. */
    public long getSize() {
        return size;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    /** 0..1 */
    public float getProgress() {
        return size > 0 ? (float) downloadSize / size : 0f;
    }

    /** Bytes per second. */
    public int getSpeed() {
        return speed;
    }

    public String getUrl() {
        return url;
    }

    public String getPlayPath() {
        return playPath;
    }
}
