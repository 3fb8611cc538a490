/*
 * A floating window built on BaseFloatingWindow that inflates view_video_floating_window and turns
 * on dragging; loadData leaves the view unchanged.
 */
package com.elrelio.logic.sys.window.v1

import android.content.Context
import android.content.Intent
import android.view.View

import com.elrelio.logic.R

/**
 * 视频悬浮窗
 */
class VideoFloatingWindow : BaseFloatingWindow(){

    override fun initView(view: View) {
        setDrag(true)
    }

    override fun loadData(context: Context, intent: Intent,view:View) {

    }

    override fun loadLayout(): Int {
        return R.layout.view_video_floating_window
    }
}
