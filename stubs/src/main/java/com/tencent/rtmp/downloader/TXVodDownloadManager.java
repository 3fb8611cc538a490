// Stand-in for the LiteAV VOD downloader (com.tencent.rtmp.downloader, not served): the VOD server can't be
// reached, so every download fails through the listener; records live in memory for this process.
package com.tencent.rtmp.downloader;

import android.os.Handler;
import android.os.Looper;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class TXVodDownloadManager {
    /** Error code of a download whose play info could not be fetched: the server can't be reached. */
    public static final int ERROR_NETWORK = -5003;

    private static final TXVodDownloadManager INSTANCE = new TXVodDownloadManager();
    private final Map<String, TXVodDownloadMediaInfo> records = new HashMap<>();
    private ITXVodDownloadListener listener;

    public static TXVodDownloadManager getInstance() {
        return INSTANCE;
    }

    public void setListener(ITXVodDownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Starts (or restarts) the download of a source and returns its record. The media's play info
     * must come from the VOD server, which can't be reached: the record turns to STATE_ERROR and
     * onDownloadError follows on the main thread.
     */
    public synchronized TXVodDownloadMediaInfo startDownload(TXVodDownloadDataSource source) {
        String key = key(source.getAppId(), source.getFileId(), source.getQuality(), source.getUserName());
        TXVodDownloadMediaInfo info = records.get(key);
        if (info == null) {
            info = new TXVodDownloadMediaInfo(source);
            records.put(key, info);
        }
        final TXVodDownloadMediaInfo started = info;
        started.downloadState = TXVodDownloadMediaInfo.STATE_START;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (started.downloadState != TXVodDownloadMediaInfo.STATE_START) return;
            started.downloadState = TXVodDownloadMediaInfo.STATE_ERROR;
            if (listener != null) listener.onDownloadError(started, ERROR_NETWORK, "the VOD server can't be reached");
        });
        return started;
    }

    public void stopDownload(final TXVodDownloadMediaInfo info) {
        if (info == null || info.downloadState != TXVodDownloadMediaInfo.STATE_START) return;
        info.downloadState = TXVodDownloadMediaInfo.STATE_STOP;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onDownloadStop(info);
        });
    }

    public synchronized TXVodDownloadMediaInfo getDownloadMediaInfo(int appId, String fileId, int quality, String userName) {
        return records.get(key(appId, fileId, quality, userName));
    }

    public synchronized boolean deleteDownloadMediaInfo(TXVodDownloadMediaInfo info) {
        if (info == null) return false;
        TXVodDownloadDataSource s = info.getDataSource();
        return records.remove(key(s.getAppId(), s.getFileId(), s.getQuality(), s.getUserName())) != null;
    }

    public boolean deleteDownloadFile(String playPath) {
        return playPath != null && new File(playPath).delete();
    }

    private static String key(int appId, String fileId, int quality, String userName) {
        return appId + "|" + fileId + "|" + quality + "|" + userName;
    }
}
