// Stand-in for DanmakuFlameMaster (master.flame.danmaku): the clock of a danmaku view, in milliseconds
// since it started.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
    public long currMillisecond;
}
