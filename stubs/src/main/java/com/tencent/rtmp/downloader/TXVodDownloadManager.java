// Stand-in for the LiteAV VOD downloader (com.tencent.rtmp.downloader, not served): the VOD server is the API
// stand-in when it runs (system property mba.base_url, as the app reads it), whose storage serves a file's media for
// its play signature; a download fetches it into the download path. Records live in memory for this process.
package com.tencent.rtmp.downloader;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TXVodDownloadManager {
    /** Error code of a download whose play signature the VOD server refused. */
    public static final int ERROR_AUTH_FAILED = -5001;
    /** Error code of a download whose media could not be fetched: the server can't be reached. */
    public static final int ERROR_NETWORK = -5003;

    private static final int CHUNK = 16 * 1024;
    private static final TXVodDownloadManager INSTANCE = new TXVodDownloadManager();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, TXVodDownloadMediaInfo> records = new HashMap<>();
    /** Per record, the number of its current run; a stop, delete or new start ends the earlier run. */
    private final Map<TXVodDownloadMediaInfo, Integer> runs = new HashMap<>();
    private ITXVodDownloadListener listener;
    private String downloadPath;

    public static TXVodDownloadManager getInstance() {
        return INSTANCE;
    }

    public void setListener(ITXVodDownloadListener listener) {
        this.listener = listener;
    }

    /** The folder downloaded media are stored in. */
    public void setDownloadPath(String path) {
        downloadPath = path;
    }

    /**
     * Starts (or restarts, from the beginning) the download of a source and returns its record. On a
     * background thread the media is fetched from <base>vod/file/<fileId>?psign=…; onDownloadStart,
     * then (once the start has run) an onDownloadProgress per 16 KiB and onDownloadFinish follow on
     * the main thread, or
     * onDownloadError when the server refuses the signature or can't be reached.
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
        started.downloadSize = 0;
        final int run = nextRun(started);
        new Thread(() -> download(started, source, run), "vod-download").start();
        return started;
    }

    private void download(TXVodDownloadMediaInfo info, TXVodDownloadDataSource source, int run) {
        String base = System.getProperty("mba.base_url");
        if (base == null || downloadPath == null) {
            fail(info, run, ERROR_NETWORK, "the VOD server can't be reached");
            return;
        }
        String url = base + "vod/file/" + Uri.encode(source.getFileId()) + "?psign=" + Uri.encode(source.getPSign());
        File file = new File(downloadPath, source.getUserName() + "_" + source.getFileId() + "_" + source.getQuality() + ".mp4");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            if (code != 200) {
                connection.disconnect();
                fail(info, run, ERROR_NETWORK, "the VOD server answered " + code);
                return;
            }
            if (String.valueOf(connection.getContentType()).startsWith("application/json")) {
                // the server's envelope instead of the media: the signature was refused
                connection.disconnect();
                fail(info, run, ERROR_AUTH_FAILED, "the VOD server refused the play signature");
                return;
            }
            final long size = connection.getContentLengthLong();
            post(info, run, () -> {
                info.size = size;
                info.url = url;
                info.playPath = file.getPath();
                if (listener != null) listener.onDownloadStart(info);
            });
            // as on a real network, the first bytes come after the start has reached the app
            CountDownLatch startSeen = new CountDownLatch(1);
            main.post(startSeen::countDown);
            startSeen.await(10, TimeUnit.SECONDS);
            new File(downloadPath).mkdirs();
            long done = 0;
            long startedAt = System.currentTimeMillis();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[CHUNK];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    if (!current(info, run)) return;
                    out.write(buffer, 0, n);
                    done += n;
                    final long bytes = done;
                    final int speed = (int) (bytes * 1000 / Math.max(1, System.currentTimeMillis() - startedAt));
                    post(info, run, () -> {
                        info.downloadSize = bytes;
                        info.speed = speed;
                        if (listener != null) listener.onDownloadProgress(info);
                    });
                }
            }
            connection.disconnect();
            post(info, run, () -> {
                info.downloadState = TXVodDownloadMediaInfo.STATE_FINISH;
                if (listener != null) listener.onDownloadFinish(info);
            });
        } catch (Exception e) {
            fail(info, run, ERROR_NETWORK, "the VOD server can't be reached: " + e);
        }
    }

    public void stopDownload(final TXVodDownloadMediaInfo info) {
        if (info == null || info.downloadState != TXVodDownloadMediaInfo.STATE_START) return;
        info.downloadState = TXVodDownloadMediaInfo.STATE_STOP;
        nextRun(info);
        main.post(() -> {
            if (listener != null) listener.onDownloadStop(info);
        });
    }

    public synchronized TXVodDownloadMediaInfo getDownloadMediaInfo(int appId, String fileId, int quality, String userName) {
        return records.get(key(appId, fileId, quality, userName));
    }

    public synchronized boolean deleteDownloadMediaInfo(TXVodDownloadMediaInfo info) {
        if (info == null) return false;
        TXVodDownloadDataSource s = info.getDataSource();
        nextRun(info);
        runs.remove(info);
        return records.remove(key(s.getAppId(), s.getFileId(), s.getQuality(), s.getUserName())) != null;
    }

    public boolean deleteDownloadFile(String playPath) {
        return playPath != null && new File(playPath).delete();
    }

    private synchronized int nextRun(TXVodDownloadMediaInfo info) {
        Integer last = runs.get(info);
        int run = last == null ? 1 : last + 1;
        runs.put(info, run);
        return run;
    }

    private synchronized boolean current(TXVodDownloadMediaInfo info, int run) {
        Integer now = runs.get(info);
        return now != null && now == run;
    }

    /** Runs on the main thread unless the run has been stopped or replaced by then. */
    private void post(TXVodDownloadMediaInfo info, int run, Runnable event) {
        main.post(() -> {
            if (current(info, run)) event.run();
        });
    }

    private void fail(TXVodDownloadMediaInfo info, int run, int error, String reason) {
        post(info, run, () -> {
            info.downloadState = TXVodDownloadMediaInfo.STATE_ERROR;
            if (listener != null) listener.onDownloadError(info, error, reason);
        });
    }

    private static String key(int appId, String fileId, int quality, String userName) {
        return appId + "|" + fileId + "|" + quality + "|" + userName;
    }
}
