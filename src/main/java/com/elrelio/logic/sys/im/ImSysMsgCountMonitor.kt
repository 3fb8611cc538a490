/*
 * Counts the unread C2C messages of the system peers (system messages, coupons, ERP delivery) and,
 * with the unpaid-order count handed in by loadWaitPayOrder, reports all of them through
 * SysMsgCountCallback. start logs in to IM when needed and listens for conversation changes;
 * refresh asks the SDK again; stop removes the listener. Counts a lookup can't get stay at their
 * last value (0 at first).
 */
package com.elrelio.logic.sys.im

import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMConversationListener
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback

class ImSysMsgCountMonitor(private val callback: SysMsgCountCallback) {

    interface SysMsgCountCallback {
        fun onSysMsgCountUpdate(
            totalCount: Long,
            sysMsgCount: Long,
            couponCount: Long,
            erpDeliveryCount: Long,
            waitPayOrderCount: Long
        )
    }

    private var sysMsgCount = 0L
    private var couponCount = 0L
    private var erpDeliveryCount = 0L
    private var waitPayOrderCount = 0L
    private var started = false

    private val conversationListener = object : V2TIMConversationListener() {
        override fun onConversationChanged(conversationList: MutableList<V2TIMConversation>?) {
            refresh()
        }

        override fun onNewConversation(conversationList: MutableList<V2TIMConversation>?) {
            refresh()
        }
    }

    fun start() {
        started = true
        if (ImHelper.isImLogin()) {
            ImHelper.registerConversationListener(conversationListener)
            refresh()
        } else {
            ImHelper.loginIm(object : ImLoginCallback {
                override fun onLoginSuccess() {
                    if (!started) return
                    ImHelper.registerConversationListener(conversationListener)
                    refresh()
                }

                override fun onLoginFailure() {
                    notifyCount()
                }
            })
        }
    }

    fun stop() {
        started = false
        ImHelper.unregisterConversationListener(conversationListener)
    }

    fun refresh() {
        if (!started) return
        unreadCount(ImConstant.SYS_ADMIN) { sysMsgCount = it }
        unreadCount(ImConstant.COUPON) { couponCount = it }
        unreadCount(ImConstant.ERP_DELIVERY) { erpDeliveryCount = it }
    }

    /**
     * 人工待支付订单数
     */
    fun loadWaitPayOrder(count: Int) {
        waitPayOrderCount = count.toLong()
        notifyCount()
    }

    private fun unreadCount(peer: String, set: (Long) -> Unit) {
        V2TIMManager.getConversationManager().getConversation("c2c_$peer", object : V2TIMValueCallback<V2TIMConversation> {
            override fun onSuccess(conversation: V2TIMConversation?) {
                set((conversation?.unreadCount ?: 0).toLong())
                notifyCount()
            }

            override fun onError(code: Int, desc: String?) {
            }
        })
    }

    private fun notifyCount() {
        if (!started) return
        callback.onSysMsgCountUpdate(
            sysMsgCount + couponCount + erpDeliveryCount + waitPayOrderCount,
            sysMsgCount, couponCount, erpDeliveryCount, waitPayOrderCount
        )
    }
}
