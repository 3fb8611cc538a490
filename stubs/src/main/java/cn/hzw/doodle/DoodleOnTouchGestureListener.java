// Stand-in for Doodle (cn.hzw.doodle): draws on a DoodleView what the touches give, in the board's current
// shape, size and colour; the stroke joins the board when the finger lifts.
package cn.hzw.doodle;

import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleSelectableItem;

public class DoodleOnTouchGestureListener {
    private final DoodleView doodle;
    private final ISelectionListener selectionListener;

    public DoodleOnTouchGestureListener(DoodleView doodle, ISelectionListener selectionListener) {
        this.doodle = doodle;
        this.selectionListener = selectionListener;
    }

    void onStrokeStart(float x, float y) {
        doodle.startStroke(x, y);
    }

    void onStrokeMove(float x, float y) {
        doodle.moveStroke(x, y);
    }

    void onStrokeEnd(float x, float y) {
        doodle.endStroke(x, y);
    }

    public interface ISelectionListener {
        void onSelectedItem(IDoodle doodle, IDoodleSelectableItem selectableItem, boolean selected);

        void onCreateSelectableItem(IDoodle doodle, float x, float y);
    }
}
