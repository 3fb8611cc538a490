// Stand-in for DanmakuFlameMaster (master.flame.danmaku): the settings of a danmaku view: lines per type, no
// overlap per type, scroll speed, frame interval, which types show, and the cache stuffer that measures and
// draws.
package master.flame.danmaku.danmaku.model.android;

import java.util.HashMap;
import java.util.Map;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuContext {
    /** Speed of scrolling danmaku, 1 crossing the view in 3.8 s. */
    public float scrollSpeedFactor = 1f;
    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();

    Map<Integer, Integer> maximumLines = new HashMap<>();
    Map<Integer, Boolean> preventOverlapping = new HashMap<>();
    BaseCacheStuffer cacheStuffer;
    BaseCacheStuffer.Proxy cacheStufferProxy;
    int frameUpdateRate = 16;
    boolean ftVisible = true;
    boolean fbVisible = true;
    boolean specialVisible = true;

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    public DanmakuContext setMaximumLines(Map<Integer, Integer> maxLinesPair) {
        maximumLines = maxLinesPair == null ? new HashMap<>() : maxLinesPair;
        return this;
    }

    public DanmakuContext preventOverlapping(Map<Integer, Boolean> preventPair) {
        preventOverlapping = preventPair == null ? new HashMap<>() : preventPair;
        return this;
    }

    public DanmakuContext setScrollSpeedFactor(float factor) {
        scrollSpeedFactor = factor;
        return this;
    }

    public DanmakuContext setCacheStuffer(BaseCacheStuffer cacheStuffer, BaseCacheStuffer.Proxy proxy) {
        this.cacheStuffer = cacheStuffer;
        this.cacheStufferProxy = proxy;
        return this;
    }

    /** Milliseconds between frames; not above 0 keeps the default of 16. */
    public DanmakuContext setFrameUpdateRate(int frameUpdateRate) {
        this.frameUpdateRate = frameUpdateRate > 0 ? frameUpdateRate : 16;
        return this;
    }

    /** Whether danmaku fixed at the top show. */
    public DanmakuContext setFTDanmakuVisibility(boolean visible) {
        ftVisible = visible;
        return this;
    }

    /** Whether danmaku fixed at the bottom show. */
    public DanmakuContext setFBDanmakuVisibility(boolean visible) {
        fbVisible = visible;
        return this;
    }

    /** Whether special (positioned) danmaku show. */
    public DanmakuContext setSpecialDanmakuVisibility(boolean visible) {
        specialVisible = visible;
        return this;
    }

    /** Whether danmaku of this type show at all. */
    boolean isVisible(int type) {
        if (type == BaseDanmaku.TYPE_FIX_TOP) return ftVisible;
        return type == BaseDanmaku.TYPE_SCROLL_RL;
    }
}
