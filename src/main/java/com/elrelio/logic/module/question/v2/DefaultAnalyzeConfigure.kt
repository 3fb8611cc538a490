/*
 * Supplies the settings an analyze view needs. Visibility comes from the given lambda, and the
 * play and buy hooks do nothing. Page visibility events are passed on to the observer registered
 * last.
 */
package com.elrelio.logic.module.question.v2

import android.content.Context

class DefaultAnalyzeConfigure(private val context: Context, private val subject: String?,private val fetchVisible: () -> Boolean):
    QuesAnalyzeView.OnAnalyzeConfigure,ViewPage2LifecycleCallback {




    private var callback: ViewPage2LifecycleCallback? = null

    override fun fetchVisible(): Boolean {

        return fetchVisible.invoke()
    }

    override fun onStartPlay() {


    }

    override fun onBuyVideo() {
    }

    override fun setPageVisibleObserver(callback: ViewPage2LifecycleCallback) {
        this.callback = callback
    }

    /**
     * Events that arrive before setPageVisibleObserver is called are dropped.
     */
    override fun onVisibleV2(isFirst: Boolean) {
        callback?.onVisibleV2(isFirst)
    }

    override fun onInVisibleV2() {
        callback?.onInVisibleV2()
    }


}
