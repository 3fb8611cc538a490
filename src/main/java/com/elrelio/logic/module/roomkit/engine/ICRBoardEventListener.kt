/*
 * Callbacks for whiteboard setup, errors, snapshots and list changes. Only init and error must be
 * implemented; the rest default to doing nothing.
 */
package com.elrelio.logic.module.roomkit.engine

import android.view.View

interface ICRBoardEventListener {

    fun onBoardInit(view: View)

    fun onBoardError()

    fun onSnapshot(path: String) {}

    fun onBoardWarning() {}

    /**
     * 白板列表变化的监听
     * @param boards List<String> 目前的白板列表
     */
    fun onBoardChanged(boards: List<String>) {}

}
