// Stand-in for Doodle (cn.hzw.doodle): the colour that strokes are drawn in.
package cn.hzw.doodle;

public class DoodleColor {
    private final int mColor;

    public DoodleColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }
}
