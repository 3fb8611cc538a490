/*
 * Two hooks with no arguments, conformAction and cancelAction, which implementers supply.
 */
package com.elrelio.common.ui.dialog

interface MsgDialogAction {

    fun conformAction()
    fun cancelAction()

}
