// Stand-in for the LiteAV live player (com.tencent.live2, not served): no stream server or decoder here; a
// started stream reports connected and playing from a local clock and renders a black frame (notes/stubs-sdk.md).
package com.tencent.live2.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.tencent.live2.V2TXLiveDef;
import com.tencent.live2.V2TXLivePlayer;
import com.tencent.live2.V2TXLivePlayerObserver;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * startLivePlay posts onConnected, then onVideoPlaying and onAudioPlaying (first play) on the main
 * thread; the stream then plays until stopPlay (a live stream has no end of its own). A snapshot
 * is a black frame of the render view's size. Return codes: 0 done, -1 bad argument or state.
 */
public class V2TXLivePlayerImpl implements V2TXLivePlayer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private V2TXLivePlayerObserver observer;
    private TXCloudVideoView view;
    private V2TXLiveDef.V2TXLiveFillMode fillMode = V2TXLiveDef.V2TXLiveFillMode.V2TXLiveFillModeFill;
    private int volume = 100;
    private boolean playing;
    private boolean audioPaused;
    private boolean videoPaused;
    private int session;

    public V2TXLivePlayerImpl(Context context) {}

    @Override
    public void setObserver(V2TXLivePlayerObserver observer) {
        this.observer = observer;
    }

    @Override
    public int setRenderView(TXCloudVideoView view) {
        this.view = view;
        return 0;
    }

    @Override
    public int setRenderFillMode(V2TXLiveDef.V2TXLiveFillMode mode) {
        fillMode = mode;
        return 0;
    }

    @Override
    public int startLivePlay(String url) {
        if (url == null || url.isEmpty()) return -1;
        final int s = ++session;
        playing = true;
        main.post(() -> {
            if (s != session || observer == null) return;
            Bundle info = new Bundle();
            observer.onConnected(this, info);
            if (s == session && observer != null) observer.onVideoPlaying(this, true, info);
            if (s == session && observer != null) observer.onAudioPlaying(this, true, info);
        });
        return 0;
    }

    @Override
    public int stopPlay() {
        session++;
        playing = false;
        return 0;
    }

    @Override
    public int pauseAudio() {
        audioPaused = true;
        return 0;
    }

    @Override
    public int resumeAudio() {
        audioPaused = false;
        return 0;
    }

    @Override
    public int pauseVideo() {
        videoPaused = true;
        return 0;
    }

    @Override
    public int resumeVideo() {
        videoPaused = false;
        return 0;
    }

    @Override
    public int setPlayoutVolume(int volume) {
        if (volume < 0) return -1;
        this.volume = volume;
        return 0;
    }

    @Override
    public int snapshot() {
        if (!playing) return -1;
        int w = view != null && view.getWidth() > 0 ? view.getWidth() : 320;
        int h = view != null && view.getHeight() > 0 ? view.getHeight() : 180;
        final Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLACK);
        main.post(() -> {
            if (observer != null) observer.onSnapshotComplete(this, frame);
        });
        return 0;
    }
}
