/*
 * Receives parsed system messages, new ones and older history separately, and toggles the
 * notification tip bar.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.logic.sys.base.BaseMVPView
import com.elrelio.logic.sys.im.MsgDetail

interface MsgFlowView : BaseMVPView {

    fun addNewMsg(msgDetails: ArrayList<MsgDetail>)

    fun addLastMsg(msgDetails: ArrayList<MsgDetail>)

    fun showNotificationTipBar()

    fun hideNotificationTipBar()
}
