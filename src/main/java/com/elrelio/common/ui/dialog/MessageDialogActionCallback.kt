/*
 * Pair of hooks, onConform and onCancel, each taking a MessageDialog as argument.
 */
package com.elrelio.common.ui.dialog

interface MessageDialogActionCallback {

    fun onConform(dialog: MessageDialog)
    fun onCancel(dialog: MessageDialog)
}
