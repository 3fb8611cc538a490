/*
 * Watches the clipboard in debug builds and, when its first item is a new http or https link,
 * shows a dialog offering to open or ignore it. The owner calls resume to schedule one check 500
 * ms later and pause to drop a pending check. run reads the clip, filters it and builds the
 * dialog. The clipboard manager and the current dialog are the state these calls share.
 */
package com.elrelio.logic.sys.utils

import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.elrelio.common.ui.dialog.MessageDialog
import com.elrelio.common.ui.dialog.MsgDialogAction
import com.elrelio.logic.sys.router.MbaRouter

/**
 * 剪切板内容监听
 */
class NeedOpenLinkUtils(private val context: Context) : Runnable {
    /**
     * Uses the creating thread's looper when it has one, otherwise the main looper, so run
     * executes on that thread.
     */
    private val handler: Handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
    private var clipboardManager: ClipboardManager? = null
    private var lastCopiedLink: String = ""

    companion object {
        fun with(context: Context): NeedOpenLinkUtils {
            return NeedOpenLinkUtils(context)
        }
    }

    /**
     * Only debug builds get a clipboard manager, so in other builds run returns at once even if it
     * is posted.
     */
    init {
        if (DebugUtils.isDebug()) {
            clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        }
    }

    fun resume() {
        if (DebugUtils.isDebug()) {
            handler.postDelayed(this, 500)
        }
    }

    fun pause() {
        if (DebugUtils.isDebug()) {
            handler.removeCallbacks(this)
        }
    }

    private var dialog: MessageDialog? = null
    override fun run() {
        val manager = clipboardManager ?: return
        val clipData = manager.primaryClip ?: return
        if (clipData.itemCount > 0) {
            for (i in 0 until clipData.itemCount) {
                val item = clipData.getItemAt(i)
            }
            val constCode = clipData.getItemAt(0)
            if (TextUtils.isEmpty(constCode.text)) {
                return
            }
            val s = constCode.text.toString()
            if (TextUtils.equals(lastCopiedLink, s)) return
            val parse = Uri.parse(s)
            if (!TextUtils.equals(
                    parse.scheme, "http"
                ) && !TextUtils.equals(parse.scheme, "https")
            ) {
                return
            }
            lastCopiedLink = s
            // Closes any earlier dialog before the field is replaced, so at most one is showing.
            dialog?.dismiss()
            dialog = MessageDialog(context)
                .setCancelText("ignore")
                .setConformText("open")
                .setTitle("find a link")
                .setMsg(s)
                .addAction(object : MsgDialogAction {
                    override fun conformAction() {
                        dialog?.dismiss()
                        MbaRouter.routerWithUrl(s)
                    }

                    override fun cancelAction() {
                        dialog?.dismiss()
                        // clearPrimaryClip exists only from API 28, so on older versions ignoring
                        // leaves the clipboard unchanged.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            clipboardManager?.clearPrimaryClip()
                        }
                    }
                })
            dialog?.show()
        }
    }
}
