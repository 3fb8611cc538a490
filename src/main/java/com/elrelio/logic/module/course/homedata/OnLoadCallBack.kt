/*
 * A pair of callbacks that signal when a load begins and when it ends.
 */
package com.elrelio.logic.module.course.homedata

interface OnLoadCallBack {
    fun onStartLoad()
    fun onEndLoad()
}
