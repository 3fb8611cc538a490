// Stand-in for TRTC (com.tencent.trtc, not served): no RTC server here; the local microphone is silent, so volume
// evaluation reports volume 0 (see notes/stubs-sdk.md).
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TRTCCloud {
    private static TRTCCloud instance;
    private final List<TRTCCloudListener> listeners = new CopyOnWriteArrayList<>();

    protected TRTCCloud() {}

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) instance = new TRTCCloud();
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        instance = null;
    }

    public void addListener(TRTCCloudListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(TRTCCloudListener listener) {
        listeners.remove(listener);
    }

    /** No system audio can be captured here: loopback starts and stops nothing. */
    public void startSystemAudioLoopback() {}

    public void stopSystemAudioLoopback() {}

    /** When enabled, the silent local microphone is reported once with volume 0. */
    public void enableAudioVolumeEvaluation(boolean enable, TRTCCloudDef.TRTCAudioVolumeEvaluateParams params) {
        if (!enable) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            TRTCCloudDef.TRTCVolumeInfo local = new TRTCCloudDef.TRTCVolumeInfo();
            local.userId = "";
            local.volume = 0;
            ArrayList<TRTCCloudDef.TRTCVolumeInfo> volumes = new ArrayList<>();
            volumes.add(local);
            for (TRTCCloudListener l : listeners) l.onUserVoiceVolume(volumes, 0);
        });
    }
}
