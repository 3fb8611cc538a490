/*
 * Defines the event sink for a fast-live session: an open class whose callbacks all have empty
 * bodies, so a subclass overrides only the events it needs and ignores the rest. The events cover
 * video view setup, snapshots, IM group joining, live start and end, member changes, chat
 * messages, volume, stream pulling and switching, mute and loading state, group notices, and
 * shopping or coupon payloads.
 */
package com.elrelio.logic.module.fastlive

import android.graphics.Bitmap
import com.elrelio.logic.sys.im.FastLiveInfo
import com.elrelio.logic.sys.im.MsgBody
import com.elrelio.logic.sys.im.MsgDetail
import com.tencent.rtmp.ui.TXCloudVideoView

open class OnFastLiveListener {

    open fun onFastLiveViewInit(mainView: TXCloudVideoView, subView: TXCloudVideoView) {}

    /**
     * The bitmap is nullable, so an override must handle a snapshot that produced no image.
     */
    open fun onSnapshotComplete(bitmap: Bitmap?) {}

    open fun onTimChatJoinSuccess() {}

    open fun onTimChatJoinError() {}

    open fun onLiveStart() {}

    open fun onLiveEnd() {}

    open fun onMemberCountUpdate(memberCount: Long) {}

    open fun onImUserChanged(time: Long) {}

    open fun onMemberJoin(username: String) {}

    open fun onMemberQuit(username: String) {}

    open fun onNewMessage(list: MsgDetail, isHistory: Boolean) {}

    open fun onVolumeChanged(maxVolume: Int, currVolume: Int) {}

    open fun onPullStreamSuccess() {}

    open fun onPullStreamError() {}

    open fun onMuteStateChanged(flag: Boolean) {}

    open fun onLiveLoading(loading: Boolean) {}

    open fun onNoStreamInRoom() {}

    open fun onLiveSwitchStream(info: FastLiveInfo) {}

    open fun onClickGroupNoticeCallBack(notification: String?) {}

    open fun onGroupNotification(notification: String?) {}

    open fun onCoupon(content: MsgBody.CouponContent) {}

    open fun onExchange(changeCode: MsgBody.ExchangeCodeContent) {}

    open fun onMarkNote(mask: MsgBody.MarkNoteContent) {}

    open fun onLiveShopping(shopping: MsgBody.LiveShoppingContent) {}

    open fun onLiveShoppingChange(showCart: Boolean, changeList: Boolean) {}

    open fun onUpdateMessage(list: MsgDetail) {}
}
