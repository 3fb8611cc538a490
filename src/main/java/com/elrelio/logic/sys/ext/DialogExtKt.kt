/*
 * Builds MessageDialog instances whose confirm and cancel buttons close the dialog and run
 * optional caller actions. The Activity-taking variants build nothing and return null when the
 * activity is null, and otherwise return the built dialog. Int parameters are string resource ids
 * resolved with getString on the activity. String parameters are used as given.
 */
package com.elrelio.logic.sys.ext

import android.app.Activity
import android.content.Context
import com.elrelio.common.ui.dialog.MessageDialog

/**
 * Returns the dialog with its handlers attached, without calling build. Inside each handler, this
 * is the dialog. The caller's action gets the dialog and runs before dismiss, so it sees the
 * dialog still open.
 */
fun Context.buildMsgDialog(
    titleRes: String,
    msgRes: String,
    conform: ((MessageDialog) -> Unit)? = null,
    cancel: ((MessageDialog) -> Unit)? = null
) =
    MessageDialog(this).setTitle(titleRes)
        .setMsg(msgRes)
        .onConform {
            conform?.invoke(this)
            dismiss()
        }.onCancel {
            cancel?.invoke(this)
            dismiss()
        }

/**
 * Uses actionCallback rather than callback. Either button dismisses first and then runs its
 * optional action.
 */
fun buildMsgDialog(
    activity: Activity?,
    titleRes: String,
    msgRes: String,
    conform: (() -> Unit)? = null,
    cancel: (() -> Unit)? = null
): MessageDialog? {
    // Declared before it is assigned so the button lambdas can refer to their own dialog. By the
    // time a click happens, it holds the built instance.
    var msgDialog: MessageDialog? = null
    msgDialog = activity?.let {
        MessageDialog(it)
            .setTitle(titleRes)
            .setMsg(msgRes)
            .actionCallback({
                msgDialog?.dismiss()
                conform?.invoke()
            }, {
                msgDialog?.dismiss()
                cancel?.invoke()
            })
            .build()
    }
    return msgDialog
}

/**
 * No title is set; only the resolved message appears.
 */
fun buildMsgDialog(
    activity: Activity?,
    msgRes: Int,
    conform: (() -> Unit)? = null,
    cancel: (() -> Unit)? = null
): MessageDialog? {
    var msgDialog: MessageDialog? = null
    msgDialog = activity?.let {
        MessageDialog(it)
            .setMsg(it.getString(msgRes))
            .callback({
                msgDialog?.dismiss()
                conform?.invoke()
            }, {
                msgDialog?.dismiss()
                cancel?.invoke()
            })
            .build()
    }
    return msgDialog
}

fun buildMsgDialog(
    activity: Activity?,
    msg: String,
    conform: (() -> Unit)? = null,
    cancel: (() -> Unit)? = null
): MessageDialog? {
    var msgDialog: MessageDialog? = null
    msgDialog = activity?.let {
        MessageDialog(it)
            .setMsg(msg)
            .callback({
                msgDialog?.dismiss()
                conform?.invoke()
            }, {
                msgDialog?.dismiss()
                cancel?.invoke()
            })
            .build()
    }
    return msgDialog
}

/**
 * Lets the caller replace both button labels with resource strings, alongside the message.
 */
fun buildMsgDialog(
    activity: Activity?,
    msg: Int,
    conformText: Int,
    cancelText: Int,
    conform: (() -> Unit)? = null,
    cancel: (() -> Unit)? = null
): MessageDialog? {
    var msgDialog: MessageDialog? = null
    msgDialog = activity?.let {
        MessageDialog(it)
            .setMsg(it.getString(msg))
            .setCancelText(it.getString(cancelText))
            .setConformText(it.getString(conformText))
            .callback({
                msgDialog?.dismiss()
                conform?.invoke()
            }, {
                msgDialog?.dismiss()
                cancel?.invoke()
            })
            .build()
    }
    return msgDialog
}

/**
 * Extends a nullable Activity, so it can be called on null and then returns null.
 */
fun Activity?.buildMsgDialog(
    msg: String,
    conformText: String,
    cancelText: String,
    conform: (() -> Unit)? = null,
    cancel: (() -> Unit)? = null
): MessageDialog? {
    var msgDialog: MessageDialog? = null
    msgDialog = this?.let {
        MessageDialog(it)
            .setMsg(msg)
            .setCancelText(cancelText)
            .setConformText(conformText)
            .callback({
                msgDialog?.dismiss()
                conform?.invoke()
            }, {
                msgDialog?.dismiss()
                cancel?.invoke()
            })
            .build()
    }
    return msgDialog
}

/**
 * The msg resource becomes the title, and no message body is set, so only a title and the two
 * buttons show.
 */
fun buildTitleDialog(
    activity: Activity?,
    msg: Int,
    conformText: Int,
    cancelText: Int,
    conform: (() -> Unit)? = null,
    cancel: (() -> Unit)? = null
): MessageDialog? {
    var msgDialog: MessageDialog? = null
    msgDialog = activity?.let {
        MessageDialog(it)
            .setTitle(it.getString(msg))
            .setCancelText(it.getString(cancelText))
            .setConformText(it.getString(conformText))
            .callback({
                msgDialog?.dismiss()
                conform?.invoke()
            }, {
                msgDialog?.dismiss()
                cancel?.invoke()
            })
            .build()
    }
    return msgDialog
}

/**
 * Receiver form of buildTitleDialog.
 */
@JvmName("buildTitleDialogOf")
fun Activity?.buildTitleDialog(
    msg: Int,
    conformText: Int,
    cancelText: Int,
    conform: (() -> Unit)? = null,
    cancel: (() -> Unit)? = null
): MessageDialog? = buildTitleDialog(this, msg, conformText, cancelText, conform, cancel)
