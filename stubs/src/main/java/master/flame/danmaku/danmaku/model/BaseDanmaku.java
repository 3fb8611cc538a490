// Stand-in for DanmakuFlameMaster (master.flame.danmaku): one comment flying over the view: its text and
// look, the view time it appears at, and its drawn size (set when it is measured).
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {
    /** From right to left across the view. */
    public static final int TYPE_SCROLL_RL = 1;
    /** Still, centred at the top. */
    public static final int TYPE_FIX_TOP = 5;

    public final int type;
    public CharSequence text;
    public int padding;
    public int priority;
    /** Text size in pixels. */
    public int textSize;
    public int textColor;
    public int textShadowColor;
    public boolean isLive;
    public Object tag;
    public float paintWidth = -1;
    public float paintHeight = -1;
    private long time;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
