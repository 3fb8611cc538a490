/*
 * Loads and receives one-to-one messages from a single system peer, turns them into MsgDetail
 * items for the view, and reports read and click events. History pages come from loadMsg, and live
 * messages come from the listener set up by registerMsgListener. Both paths go through parseMsg,
 * which drops other senders and unsupported element types and connects link clicks to routing.
 * After every batch the view is notified, reads with usable log ids are reported, and the
 * conversations are marked read. The same listener object is given to both register and
 * unregister, so unregister removes exactly what register added.
 */
package com.elrelio.logic.module.mine.constracts

import com.elneren.common.ext.isTrue
import com.elneren.common.util.permissions.isNotificationEnable
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.im.ImConstant
import com.elrelio.logic.sys.im.ImHelper
import com.elrelio.logic.sys.im.MsgDetail
import com.elrelio.logic.sys.im.MsgParser
import com.elrelio.logic.sys.im.MsgStyle
import com.elrelio.logic.sys.im.RouterUrlClickSpan
import com.elrelio.logic.sys.msgReporter.MbaMsgReporter
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.MsgEvent
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMElem
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback

class MsgFlowPresenter(view: MsgFlowView) : BaseRCPresenter<MsgFlowView>(view) {

    /**
     * parseMsg keeps only messages whose userID equals this peer, and history loading and
     * mark-read also use it.
     */
    private val peer: String = ImConstant.SYS_ADMIN
    /**
     * Page size for each history request.
     */
    private val limit: Int = 10

    private val onNewMessageListener = object : V2TIMAdvancedMsgListener() {
        override fun onRecvNewMessage(msg: V2TIMMessage?) {
            parseNewMsgs(msg)
        }
    }

    /**
     * lastMsg is the anchor passed to ImHelper for paging. On error nothing reaches the view.
     */
    fun loadMsg(lastMsg: V2TIMMessage?) {
        ImHelper.getC2CMessageList(peer, limit, lastMsg, object : V2TIMValueCallback<List<V2TIMMessage>> {
            override fun onSuccess(msgs: List<V2TIMMessage>?) {
                parseLastMsgs(msgs)
            }

            override fun onError(code: Int, desc: String?) {

            }
        })
    }

    fun registerMsgListener() {
        ImHelper.registerMessageListener(onNewMessageListener)
    }

    /**
     * Senders other than peer, and element types other than text and custom, are dropped without
     * calling callback. For text, a chained next element is parsed in place of the text element
     * itself.
     */
    private fun parseMsg(tim: V2TIMMessage?, callback: (MsgDetail) -> Unit) {
        if (tim == null || tim.userID != peer) {
            return
        } else {
            var elem: V2TIMElem? = null
            if (tim.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
                elem = if (tim.textElem.nextElem != null) {
                    tim.textElem.nextElem
                } else {
                    tim.textElem
                }
            } else if (tim.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                elem = tim.customElem
            }
            if (elem != null) {
                MsgParser.parseMsg(tim, elem, MsgStyle.NEWS, {
                    // Every link span in the parsed content gets a click callback that routes to
                    // its url and reports a click for this message.
                    it.content.getSpans(0, it.content.length - 1, RouterUrlClickSpan::class.java)
                        .forEach { span ->
                            span.clickCallback = {
                                handleLinkClick(it, span.url)
                            }
                        }
                    callback(it)
                })
            }

        }
    }

    fun handleLinkClick(msg: MsgDetail, url: String) {
        // The click report is made inside the callback passed to the router, not before routing
        // starts.
        MbaRouter.routerWithUrl(url, {
            reportMsgClickEvent(msg)
        })
    }

    fun unregisterMsgListener() {
        ImHelper.unregisterMessageListener(onNewMessageListener)
    }

    /**
     * A single incoming message yields zero or one item, yet the view is still notified and
     * reportRead still runs even when the list is empty.
     */
    private fun parseNewMsgs(tims: V2TIMMessage?) {
        val msgs = arrayListOf<MsgDetail>()

        val msgEvents = mutableListOf<MsgEvent>()
        tims?.let { it ->
            parseMsg(it) {
                msgs.add(it)
                msgEvents.add(MsgEvent(1,it.msgId,it.msgLogId))
            }
        }

        viewNotify {
            addNewMsg(msgs)
        }

        reportMsgReadEvent(msgEvents)
        reportRead()
    }

    /**
     * Items keep the order of the returned list, and skipped messages leave no gaps.
     */
    private fun parseLastMsgs(tims: List<V2TIMMessage>?) {
        val msgs = arrayListOf<MsgDetail>()
        val msgEvents = mutableListOf<MsgEvent>()

        tims?.let {
            it.forEach { tim ->
                parseMsg(tim){
                    msgs.add(it)
                    msgEvents.add(MsgEvent(1,it.msgId,it.msgLogId))
                }
            }
        }

        viewNotify {
            addLastMsg(msgs)
        }
        reportMsgReadEvent(msgEvents)
        reportRead()
    }

    /**
     * Two fixed conversations are marked read after every batch, including empty ones.
     */
    private fun reportRead() {
        ImHelper.markC2CMessageAsRead(peer)
        ImHelper.markC2CMessageAsRead("school_refresh")
    }

    /**
     * Events whose log id is empty or "0" are dropped, and a reporter is created only if any
     * remain. For example, log ids "12", "0" and "" report only "12".
     */
    private fun reportMsgReadEvent(msgReadEvents:List<MsgEvent>){
        val notifyMsgs = msgReadEvents.filter {
            it.msgLogId.isNotEmpty() && it.msgLogId !="0"
        }
        if (notifyMsgs.isNotEmpty()){
            MbaMsgReporter().reportMsgRead(notifyMsgs)
        }
    }

    fun reportMsgClickEvent(msgDetail: MsgDetail){
        if (msgDetail.msgLogId.isNotEmpty() && msgDetail.msgLogId !="0"){
            // Type 2 marks a click, while the read paths use type 1.
            val msgEvents = listOf(MsgEvent(2,msgDetail.msgId,msgDetail.msgLogId))
            MbaMsgReporter().reportMsgClick(msgEvents)
        }
    }

    fun checkNotificationEnable() {
        // The tip bar is hidden only when notifications are found enabled for the attached
        // activity. Otherwise it is shown.
        if (isTrue(mvpActivity?.let { isNotificationEnable(it) })) {
            viewNotify {
                hideNotificationTipBar()
            }
        } else {
            viewNotify {
                showNotificationTipBar()
            }
        }
    }


}
