// Stand-in for TRTC (com.tencent.trtc, not served): no RTC server here; the local microphone is silent, so volume
// evaluation reports volume 0 (see notes/stubs-sdk.md).
package com.tencent.trtc;

public final class TRTCCloudDef {
    private TRTCCloudDef() {}

    /** The volume of one user, 0..100; an empty userId is the local user. */
    public static class TRTCVolumeInfo {
        public String userId;
        public int volume;
    }

    public static class TRTCAudioVolumeEvaluateParams {
        /** Milliseconds between reports. */
        public int interval = 300;
    }
}
