// Stand-in for DanmakuFlameMaster (master.flame.danmaku): what the views draw danmaku with.
package master.flame.danmaku.danmaku.model.android;

import android.text.TextPaint;

public class AndroidDisplayer {
    private AndroidDisplayer() {
    }

    /** The paint danmaku text is measured and drawn with. */
    public static class DisplayerConfig {
        public final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    }
}
