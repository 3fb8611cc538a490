// Stand-in for TRTC (com.tencent.trtc, not served): no RTC server here; the local microphone is silent, so volume
// evaluation reports volume 0 (see notes/stubs-sdk.md).
package com.tencent.trtc;

import java.util.ArrayList;

/** RTC events; every callback does nothing unless overridden. */
public abstract class TRTCCloudListener {
    public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {}
}
