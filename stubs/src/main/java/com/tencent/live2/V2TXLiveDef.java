// Stand-in for the LiteAV live player (com.tencent.live2, not served): no stream server or decoder here; a
// started stream reports connected and playing from a local clock and renders a black frame (notes/stubs-sdk.md).
package com.tencent.live2;

public final class V2TXLiveDef {
    private V2TXLiveDef() {}

    public enum V2TXLiveFillMode {
        V2TXLiveFillModeFill, V2TXLiveFillModeFit
    }

    /** A decoded audio frame (none is produced here). */
    public static class V2TXLiveAudioFrame {}

    /** A decoded video frame (none is produced here). */
    public static class V2TXLiveVideoFrame {}

    /** Playback statistics (none are reported here). */
    public static class V2TXLivePlayerStatistics {}
}
