// Stand-in for the LiteAV player SDK (com.tencent.rtmp, not served): no decoder or media server here; the player
// reports its play events from a local clock over the media's duration (see notes/stubs-sdk.md).
package com.tencent.rtmp;

/** One stream of an adaptive media. */
public class TXBitrateItem {
    public int index;
    public int width;
}
