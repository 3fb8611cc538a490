/*
 * Callbacks for the cancel and confirm buttons of ImgMessageDialog.
 */
package com.elrelio.common.ui.dialog

interface ImgMsgDialogAction {
    fun cancelAction()
    fun conformAction()
}
