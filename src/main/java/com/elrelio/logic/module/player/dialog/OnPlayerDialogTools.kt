/*
 * Lets the player side close an open player dialog through onNeedDismiss.
 */
package com.elrelio.logic.module.player.dialog

interface OnPlayerDialogTools {
    fun onNeedDismiss()
}
