/*
 * Callbacks that UpdateDialog invokes for its close, update and install buttons.
 */
package com.elrelio.common.ui.dialog

interface UpdateMsgDialogAction {
    fun cancelAction()
    fun updateAction()
    fun installAction()
}
