// Stand-in for the LiteAV player SDK (com.tencent.rtmp, not served): no decoder or media server here; the player
// reports its play events from a local clock over the media's duration, up to the share its play signature allows
// (see notes/stubs-sdk.md).
package com.tencent.rtmp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import com.tencent.rtmp.ui.TXCloudVideoView;
import java.io.File;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * A VOD player driven by a local clock. After startVodPlay it posts PLAY_EVT_PLAY_LOADING and
 * PLAY_EVT_VOD_PLAY_PREPARED, then (with auto play, the default, or on resume()) PLAY_EVT_PLAY_BEGIN,
 * a PLAY_EVT_PLAY_PROGRESS every PROGRESS_INTERVAL_MS of playing time, and PLAY_EVT_PLAY_END when the
 * position reaches the duration. The duration is read from a local media file when the URL names
 * one, else it is DEFAULT_DURATION_S. A media played by file id plays only the share its psign allows
 * (contentInfo.playablePercent, ten-thousandths; 0 or 10000 is the whole): PLAY_EVT_PLAY_END comes
 * there, as a trial ends. Rate, start time, seek and pause act on that clock. All events come on the
 * main thread.
 */
public class TXVodPlayer {
    public static final float DEFAULT_DURATION_S = 60f;
    public static final long PROGRESS_INTERVAL_MS = 500;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::onTick;
    private ITXVodPlayListener listener;
    private TXCloudVideoView playerView;
    private TXVodPlayConfig config;
    private boolean autoPlay = true;
    private boolean mute;
    private boolean requestAudioFocus = true;
    private int renderMode;
    private int bitrateIndex = -1;
    private float startTime;
    private float rate = 1f;

    /** Raised by every start and stop, so events posted for an earlier play are dropped. */
    private int session;
    private boolean prepared;
    private boolean byFileId;
    private boolean playing;
    private boolean ended;
    private boolean resumeWhenPrepared;
    private float position;
    private float duration;
    /** Seconds the signature allows, the duration when it allows the whole. */
    private float playableEnd;
    private long lastTickAt;

    public TXVodPlayer(Context context) {}

    public void setVodListener(ITXVodPlayListener listener) {
        this.listener = listener;
    }

    public void setConfig(TXVodPlayConfig config) {
        this.config = config;
    }

    public void setPlayerView(TXCloudVideoView view) {
        playerView = view;
    }

    public void setRequestAudioFocus(boolean request) {
        requestAudioFocus = request;
    }

    public void setRenderMode(int mode) {
        renderMode = mode;
    }

    /** Decoding is done by nobody here; the choice is accepted. */
    public boolean enableHardwareDecode(boolean enable) {
        return true;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    /** Seconds to start the next play at. */
    public void setStartTime(float seconds) {
        startTime = seconds;
    }

    public void setRate(float rate) {
        advance();
        this.rate = rate;
    }

    public void setBitrateIndex(int index) {
        bitrateIndex = index;
    }

    public int getBitrateIndex() {
        return bitrateIndex;
    }

    /**
     * A media played by file id is a VOD file transcoded to three streams (index 0..2, widths 960, 1280,
     * 1920), known once prepared; a media played by URL is one stream: no alternative bitrates.
     */
    public ArrayList<TXBitrateItem> getSupportedBitrates() {
        ArrayList<TXBitrateItem> items = new ArrayList<>();
        int[] widths = {960, 1280, 1920};
        for (int i = 0; prepared && byFileId && i < widths.length; i++) {
            TXBitrateItem item = new TXBitrateItem();
            item.index = i;
            item.width = widths[i];
            items.add(item);
        }
        return items;
    }

    public int startVodPlay(String url) {
        byFileId = false;
        return start(durationOf(url), 10000);
    }

    public int startVodPlay(TXPlayInfoParams params) {
        byFileId = true;
        return start(DEFAULT_DURATION_S, sharePercent(params.getPSign()));
    }

    private int start(float mediaDuration, int sharePercent) {
        stopClock();
        final int s = ++session;
        duration = mediaDuration;
        playableEnd = sharePercent > 0 && sharePercent < 10000 ? duration * sharePercent / 10000f : duration;
        position = Math.max(0, Math.min(startTime, playableEnd));
        startTime = 0;
        prepared = false;
        playing = false;
        ended = false;
        resumeWhenPrepared = autoPlay;
        main.post(() -> {
            if (s != session) return;
            event(TXLiveConstants.PLAY_EVT_PLAY_LOADING, new Bundle());
            prepared = true;
            event(TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED, progressBundle());
            if (s == session && resumeWhenPrepared) begin();
        });
        return 0;
    }

    public void pause() {
        resumeWhenPrepared = false;
        if (!playing) return;
        advance();
        playing = false;
        main.removeCallbacks(tick);
    }

    public void resume() {
        if (!prepared) {
            resumeWhenPrepared = true;
        } else if (!playing && !ended) {
            begin();
        }
    }

    public void seek(float seconds) {
        advance();
        position = Math.max(0, Math.min(seconds, playableEnd));
        if (position < playableEnd) ended = false;
        if (prepared) event(TXLiveConstants.PLAY_EVT_PLAY_PROGRESS, progressBundle());
    }

    public void seek(int seconds) {
        seek((float) seconds);
    }

    public int stopPlay(boolean clearLastFrame) {
        stopClock();
        session++;
        prepared = false;
        playing = false;
        ended = false;
        resumeWhenPrepared = false;
        position = 0;
        duration = 0;
        playableEnd = 0;
        return 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Seconds played. */
    public float getCurrentPlaybackTime() {
        advance();
        return position;
    }

    /** Seconds in total, 0 before the media is prepared. */
    public float getDuration() {
        return prepared ? duration : 0;
    }

    /** No frame is decoded: the snapshot is a black frame of the view's size. */
    public void snapshot(final ITXSnapshotListener listener) {
        if (listener == null) return;
        int w = playerView != null && playerView.getWidth() > 0 ? playerView.getWidth() : 320;
        int h = playerView != null && playerView.getHeight() > 0 ? playerView.getHeight() : 180;
        final Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLACK);
        main.post(() -> listener.onSnapshot(frame));
    }

    private void begin() {
        playing = true;
        lastTickAt = SystemClock.uptimeMillis();
        event(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, new Bundle());
        main.removeCallbacks(tick);
        main.postDelayed(tick, PROGRESS_INTERVAL_MS);
    }

    private void onTick() {
        if (!playing) return;
        advance();
        event(TXLiveConstants.PLAY_EVT_PLAY_PROGRESS, progressBundle());
        if (position >= playableEnd) {
            playing = false;
            ended = true;
            event(TXLiveConstants.PLAY_EVT_PLAY_END, new Bundle());
        } else if (playing) {
            main.postDelayed(tick, PROGRESS_INTERVAL_MS);
        }
    }

    /** Moves the position on by the playing time since the last look at the clock. */
    private void advance() {
        long now = SystemClock.uptimeMillis();
        if (playing) position = Math.min(playableEnd, position + (now - lastTickAt) / 1000f * rate);
        lastTickAt = now;
    }

    private void stopClock() {
        main.removeCallbacks(tick);
    }

    private Bundle progressBundle() {
        Bundle b = new Bundle();
        b.putInt(TXLiveConstants.EVT_PLAY_PROGRESS, (int) position);
        b.putInt(TXLiveConstants.EVT_PLAY_DURATION, (int) duration);
        b.putInt(TXLiveConstants.EVT_PLAYABLE_DURATION_MS, (int) (playableEnd * 1000));
        return b;
    }

    private void event(int event, Bundle param) {
        if (listener != null) listener.onPlayEvent(this, event, param);
    }

    /**
     * The share of the media a play signature allows, in ten-thousandths: contentInfo.playablePercent of
     * its payload (the part before the signature, Base64url JSON); 10000 when it carries none.
     */
    private static int sharePercent(String psign) {
        if (psign == null) return 10000;
        String[] parts = psign.split("\\.");
        if (parts.length < 2) return 10000;
        try {
            String payload = new String(Base64.decode(parts[parts.length - 2], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), "UTF-8");
            JSONObject content = new JSONObject(payload).optJSONObject("contentInfo");
            return content == null ? 10000 : content.optInt("playablePercent", 10000);
        } catch (Exception e) {
            return 10000;
        }
    }

    /** The length of a local media file in seconds, or DEFAULT_DURATION_S when it can't be read. */
    private static float durationOf(String url) {
        if (url == null) return DEFAULT_DURATION_S;
        String path = url.startsWith("file://") ? Uri.parse(url).getPath() : url;
        if (path == null || !new File(path).isFile()) return DEFAULT_DURATION_S;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null || Long.parseLong(ms) <= 0 ? DEFAULT_DURATION_S : Long.parseLong(ms) / 1000f;
        } catch (RuntimeException e) {
            return DEFAULT_DURATION_S;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to release
            }
        }
    }

    public interface ITXSnapshotListener {
        void onSnapshot(Bitmap bitmap);
    }
}
