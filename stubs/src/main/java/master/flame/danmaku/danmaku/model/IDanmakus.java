// Stand-in for DanmakuFlameMaster (master.flame.danmaku): a set of danmaku, as a parser gives them.
package master.flame.danmaku.danmaku.model;

import java.util.Collection;

public interface IDanmakus {
    Collection<BaseDanmaku> getCollection();
}
