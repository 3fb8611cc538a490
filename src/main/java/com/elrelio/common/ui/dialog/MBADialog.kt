/*
 * A general-purpose dialog built from any layout id. It collects dim settings, an init callback,
 * and click handlers keyed by arrays of view ids, then applies them in initView. Unset dim values
 * fall back to the base class defaults.
 */
package com.elrelio.common.ui.dialog

import android.content.Context
import android.view.View
import com.elrelio.common.ui.dialog.base.BaseDialog

open class MBADialog constructor(
    context: Context,
    private val layoutId: Int
) : BaseDialog(context) {

    private var dimBehind: Boolean? = null
    private var dimAmount: Float? = null

    private var initViewCallback: (MBADialog.(MBADialog) -> Unit)? = null
    /**
     * IntArray keys compare by identity, so two separate arrays with the same ids make two
     * entries, and both sets of listeners are bound.
     */
    private val viewClickMap = HashMap<IntArray, (MBADialog, View) -> Unit>()
    private val viewClickToDismissMap = HashMap<IntArray, ((MBADialog, View) -> Unit)?>()

    fun setDimBehind(dimBehind: Boolean): MBADialog {
        this.dimBehind = dimBehind
        return this
    }

    fun setDimAmount(dimAmount: Float): MBADialog {
        this.dimAmount = dimAmount
        return this
    }

    /** The dialog is both the receiver and the argument of callback. */
    fun onInitView(callback: MBADialog.(MBADialog) -> Unit): MBADialog {
        initViewCallback = callback
        return this
    }

    fun onClick(ids: IntArray, listener: (dialog: MBADialog, view: View) -> Unit): MBADialog {
        viewClickMap[ids] = listener
        return this
    }

    fun onClickToDismiss(
        ids: IntArray,
        listener: ((dialog: MBADialog, view: View) -> Unit)? = null
    ): MBADialog {
        viewClickToDismissMap[ids] = listener
        return this
    }

    override fun dimBehind(): Boolean {
        return dimBehind ?: super.dimBehind()
    }

    override fun dimAmount(): Float {
        return dimAmount ?: super.dimAmount()
    }

    override fun getLayoutId(): Int = layoutId

    /**
     * Clicks are bound before the callback runs, so the callback can replace any of those
     * listeners.
     */
    override fun initView() {
        bindViewClick()
        initViewCallback?.invoke(this, this)
    }

    private fun bindViewClick() {
        viewClickMap.forEach { (ids, callback) ->
            for (id in ids) {
                findViewById<View>(id).setOnClickListener {
                    callback.invoke(this, it)
                }
            }
        }
        // This loop runs after the plain-click loop, so for an id in both maps the dismissing
        // listener replaces the plain one; within each map, HashMap order decides which array's
        // listener wins.
        viewClickToDismissMap.forEach { (ids, callback) ->
            for (id in ids) {
                findViewById<View>(id).setOnClickListener {
                    // Dismisses before calling the listener, which therefore runs on an
                    // already-dismissed dialog.
                    dismiss()
                    callback?.invoke(this, it)
                }
            }
        }
    }

    fun view(): View = getContent()
}
