/*
 * Counts loading requests so that overlapping show/dismiss pairs share one LoadingDialog. The
 * first show displays it and each dismiss lowers the count. At zero, clear is posted after
 * dismissDelay, and a show arriving within that delay cancels the post. destroy drops the context,
 * so later shows return at once.
 */
package com.elrelio.logic.sys.utils

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class LoadingDialogManager private constructor(private var context: Context?) {

    companion object {

        fun create(context: Context): LoadingDialogManager {
            return LoadingDialogManager(context)
        }

    }

    private val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
    private var count: Int = 0
    /**
     * Milliseconds. Example: show, show gives count 2; dismiss gives 1; a second dismiss gives 0
     * and posts clear for 150 ms later.
     */
    private var dismissDelay: Long = 150
    private var loadingDialog: LoadingDialog? = null
    private val dismissRunnable = Runnable { clear() }

    fun destroy() {
        handler.removeCallbacks(dismissRunnable)
        clear()
        context = null
    }

    fun show() {
        val context = context ?: return
        if (context is Activity && context.isFinishing) return
        // A new request cancels a pending delayed dismiss
        handler.removeCallbacks(dismissRunnable)
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(context)
        }
        // Resets any negative count so that the check below still opens the dialog for the first
        // request.
        if (count < 0) count = 0
        if (count == 0) {
            loadingDialog?.show()
        }
        count++
    }

    fun dismiss() {
        count--
        if (count < 0) count = 0
        if (count == 0) {
            handler.postDelayed(dismissRunnable, dismissDelay)
        }
    }

    /**
     * Also runs from dismissRunnable, which discards the dialog so that the next show builds a
     * fresh one.
     */
    fun clear() {
        count = 0
        loadingDialog?.dismiss(false)
        loadingDialog = null
    }

}
