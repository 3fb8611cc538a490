// Stand-in for DanmakuFlameMaster (master.flame.danmaku): a list of danmaku.
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

public class Danmakus implements IDanmakus {
    /**
     * This is a plain list kept in the order items were added. The library's Danmakus keeps its
     * items in a set sorted by time by default.
     */
    private final List<BaseDanmaku> items = new ArrayList<>();

    public Danmakus() {
    }

    @Override
    public Collection<BaseDanmaku> getCollection() {
        return items;
    }
}
