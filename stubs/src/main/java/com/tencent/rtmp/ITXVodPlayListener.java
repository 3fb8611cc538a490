// Stand-in for the LiteAV player SDK (com.tencent.rtmp, not served): no decoder or media server here; the player
// reports its play events from a local clock over the media's duration (see notes/stubs-sdk.md).
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXVodPlayListener {
    void onPlayEvent(TXVodPlayer player, int event, Bundle param);

    void onNetStatus(TXVodPlayer player, Bundle status);
}
