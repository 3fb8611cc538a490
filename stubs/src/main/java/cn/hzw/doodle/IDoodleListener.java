// Stand-in for Doodle (cn.hzw.doodle): told when the board is ready, when a stroke was added or removed
// (undo) and when save() has rendered the picture with its strokes.
package cn.hzw.doodle;

import android.graphics.Bitmap;

import cn.hzw.doodle.core.IDoodle;

public interface IDoodleListener {
    void onSaved(IDoodle doodle, Bitmap doodleBitmap, Runnable callback);

    void onReady(IDoodle doodle);

    void onAdd();

    void onRemove();
}
