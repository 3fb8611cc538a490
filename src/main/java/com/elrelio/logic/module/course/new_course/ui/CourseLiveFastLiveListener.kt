/*
 * Relays live-engine events to the course live screen. Each callback forwards to the activity's
 * fastLiveRootView overlays, its fastLiveImpl player, its notes and shopping helpers, or its
 * presenter. Nearly every call is null-safe, so an event that arrives before these exist does
 * nothing. State messages are added under names such as "teacher_not_enter", "error" and
 * "live_end", so later callbacks can remove them by name. A successful chat join starts the first
 * stream pull and sets whether danmu is enabled.
 */
package com.elrelio.logic.module.course.new_course.ui

import android.graphics.Bitmap
import android.text.SpannableStringBuilder
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.elneren.common.ext.isLandscape
import com.elneren.common.util.toastShort
import com.elrelio.logic.R
import com.elrelio.logic.module.fastlive.OnFastLiveListener
import com.elrelio.logic.module.fastlive.msgview.TextMsgView
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.im.FastLiveInfo
import com.elrelio.logic.sys.im.MsgBody
import com.elrelio.logic.sys.im.MsgDetail
import com.elrelio.service_lib.api.bean.CorrelationNote
import com.tencent.rtmp.ui.TXCloudVideoView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Holds only the activity reference; all state it reads or changes lives on the activity or its
 * presenter.
 */
class CourseLiveFastLiveListener(
    private val liveActivity: CourseLiveActivity,
) : OnFastLiveListener() {

    override fun onFastLiveViewInit(mainView: TXCloudVideoView, subView: TXCloudVideoView) {
        liveActivity.fastLiveRootView?.addMainFastVideoView(mainView)
        liveActivity.fastLiveRootView?.addSubFastVideoView(subView)
    }

    override fun onLiveSwitchStream(info: FastLiveInfo) {
        // Applies the new live type and head flag to the player first, then asks the presenter to
        // pull the stream described by the same info.
        liveActivity.fastLiveImpl?.changeTypeOrOpenCamera(info.liveType, info.headFlag)
        liveActivity.presenter?.pullLiveStream(
            info,
        )
    }

    override fun onNoStreamInRoom() {
        liveActivity.presenter?.stopTimer()
        // Uses the name "teacher_not_enter", which onPullStreamSuccess removes by that name once a
        // stream arrives.
        liveActivity.fastLiveRootView?.messageView?.addStateMessageView(
            TextMsgView(
                "teacher_not_enter",
                liveActivity.getString(R.string.com_play_err),
            ),
        )
        liveActivity.fastLiveRootView?.stopDanmu()
    }

    override fun onPullStreamError() {
        liveActivity.presenter?.stopTimer()
        // Unlike the no-stream case, playback is also paused, and danmu is left running.
        liveActivity.fastLiveImpl?.pauseLive()
        liveActivity.fastLiveRootView?.messageView?.addStateMessageView(
            TextMsgView(
                "error",
                liveActivity.getString(R.string.live_error),
            ),
        )
    }

    override fun onPullStreamSuccess() {
        liveActivity.fastLiveRootView?.messageView?.removeMessageViewByName("teacher_not_enter")
        // The mobile-network check is made again on every successful pull. Exactly one branch
        // runs: true resumes the player and false pauses it.
        val permit = liveActivity.checkNetMobileCanPlay()
        if (permit) liveActivity.fastLiveImpl?.resumeLive()
        if (!permit) liveActivity.fastLiveImpl?.pauseLive()
        liveActivity.fastLiveRootView?.notificationOverrideLayout()
        liveActivity.fastLiveRootView?.startDanmu()
    }

    override fun onLiveLoading(loading: Boolean) {
        liveActivity.fastLiveRootView?.messageView?.apply {
            if (loading) {
                addLoadingView()
            } else {
                removeLoadingView()
            }
        }
    }

    override fun onSnapshotComplete(bitmap: Bitmap?) {
        // The capture control is re-enabled before the null check, so a failed snapshot still lets
        // the user capture again.
        liveActivity.fastLiveRootView?.controlView?.setCaptureEnable(true)
        if (bitmap == null) {
            toastShort(R.string.live_snapshot_fail)
            return
        }

        // Runs in the activity's lifecycle scope, so the work is cancelled if the activity is
        // destroyed.
        liveActivity.lifecycleScope.launch {
            liveActivity.saveSnapshot(bitmap)
        }
    }

    override fun onLiveEnd() {
        liveActivity.presenter?.onLiveEnd()
        liveActivity.fastLiveRootView?.messageView?.addStateMessageView(
            TextMsgView(
                "live_end",
                liveActivity.getString(R.string.com_play_end),
            ),
        )
    }

    override fun onLiveStart() {
        liveActivity.startTimer()
    }

    override fun onMuteStateChanged(flag: Boolean) {
        // A true flag means the user has just been muted; false means the mute was lifted.
        if (flag) {
            toastShort(R.string.live_be_mute_toast)
        } else {
            toastShort(R.string.live_be_dis_mute_toast)
        }
    }

    override fun onImUserChanged(time: Long) {
        liveActivity.presenter?.setShieldTime(time)
    }

    override fun onNewMessage(msgDetail: MsgDetail, isHistory: Boolean) {
        // Messages not marked available are still shown when the sender is the current user, so
        // users always see their own messages.
        val isAvailable = msgDetail.isAvailable || msgDetail.userId.toInt() == UserController.userId()
        if (!isAvailable) {
            return
        }
        liveActivity.fastLiveRootView?.imView?.addNewMessage(arrayListOf(msgDetail))
        if (!isHistory) {
            // 对历史消息不进行弹出
            liveActivity.lifecycleScope.launch(Dispatchers.Default) {
                liveActivity.showNewMessageDanmu(msgDetail)
            }
        }
    }

    override fun onUpdateMessage(msgDetail: MsgDetail) {
        // Uses the same visibility rule as onNewMessage but never triggers a popup; the message is
        // already listed (or waiting to be), so its row is redrawn with the filled-in sender.
        val isAvailable = msgDetail.isAvailable || msgDetail.userId.toInt() == UserController.userId()
        if (!isAvailable) {
            return
        }
        liveActivity.fastLiveRootView?.imView?.refreshMessage(arrayListOf(msgDetail))
    }

    override fun onCoupon(content: MsgBody.CouponContent) {
        liveActivity.liveBring?.onCoupon(content)
    }

    override fun onMarkNote(mask: MsgBody.MarkNoteContent) {
        liveActivity.presenter
            ?.hasMarkNote = true
        val liveNoteTitle = mask.title
        val liveNoteContent = mask.content
        val liveNoteId = mask.noteSectionId
        // Only the message's content, section id and title come from the message. The other
        // CorrelationNote fields are constant values.
        liveActivity.notePopupWrapper
            ?.toLivePop(
                CorrelationNote(
                    liveNoteContent,
                    "",
                    0,
                    false,
                    false,
                    liveNoteId,
                    0L,
                    liveNoteTitle,
                ),
            )
            ?.show()
    }

    override fun onExchange(changeCode: MsgBody.ExchangeCodeContent) {
        liveActivity.liveBring?.onExchange(changeCode)
    }

    override fun onLiveShopping(shopping: MsgBody.LiveShoppingContent) {
        // The reminder is skipped while the cart list dialog is open. It is also skipped when the
        // presenter is missing, because a null result fails the false check.
        if (!liveActivity.shoppingCartListDialog.isShown) {
            val isPusher = liveActivity.presenter
                ?.isPushedGoodsId(shopping.id)
            // only remind when the presenter reports the goods as not yet pushed
            if (isPusher == false) {
                liveActivity.fastLiveRootView?.setShoppingRemind()
            }
        }

        // In landscape, imView itself is the container. In portrait, its shoppingView is used.
        val targetContainer: ViewGroup? = if (liveActivity.isLandscape()) {
            liveActivity.fastLiveRootView?.imView
        } else {
            liveActivity.fastLiveRootView?.imView?.getShoppingView()
        }

        liveActivity.liveBring?.onLiveShopping(
            shopping,
            targetContainer,
            ShoppingJumpHandler(liveActivity, shopping),
        )
    }

    override fun onLiveShoppingChange(showCart: Boolean, changeList: Boolean) {
        // The cart button always follows showCart, but the cart contents are re-fetched only while
        // the list dialog is visible.
        liveActivity.fastLiveRootView?.displayShoppingCart(showCart)
        if (liveActivity.shoppingCartListDialog.isShown) {
            liveActivity.presenter?.fetchShoppingCart(true)
        }
    }

    /**
     * toInt keeps only the low 32 bits, so the presenter and imView receive the same number only
     * when the count fits in an Int.
     */
    override fun onMemberCountUpdate(memberCount: Long) {
        liveActivity.presenter
            ?.avChatNum = memberCount.toInt()
        liveActivity.fastLiveRootView?.imView?.setUserCount(memberCount)
    }

    override fun onMemberJoin(username: String) {
        // Shows the welcome, then raises the presenter's member count by 1 with an empty
        // completion callback. onMemberQuit lowers it by 1.
        liveActivity.fastLiveRootView?.imView?.showWelcome(username)
        liveActivity.presenter?.avChatNumChange(1) {
        }
    }

    override fun onMemberQuit(username: String) {
        liveActivity.presenter?.avChatNumChange(-1) {
        }
    }

    override fun onGroupNotification(notification: String?) {
        // Null or empty notifications are dropped. Any other text becomes a MsgDetail whose only
        // non-null field is the text.
        if (notification?.isNotEmpty() == true) {
            val msgDetail = MsgDetail(content = SpannableStringBuilder(notification))
            liveActivity.fastLiveRootView?.imView?.addNewMessage(arrayListOf(msgDetail))
        }
    }

    override fun onTimChatJoinSuccess() {
        liveActivity.presenter?.onTimChatJoinSuccess()
        liveActivity.presenter?.pullLiveStream()
        liveActivity.fastLiveRootView?.let {
            val presenter = liveActivity.presenter
            val section = presenter?.section
            // Danmu stays disabled unless there is a presenter with a non-null section; otherwise
            // the section's enableDanmu flag decides.
            val enable = if (presenter != null && section != null) {
                section.enableDanmu
            } else false
            it.enableDanmu(enable)
        }
    }

    override fun onTimChatJoinError() {
        // A failed chat join shows the same "error" message as a failed stream pull.
        liveActivity.fastLiveRootView?.messageView?.addStateMessageView(
            TextMsgView(
                "error",
                liveActivity.getString(R.string.live_error),
            ),
        )
    }

    override fun onClickGroupNoticeCallBack(notification: String?) {
        // Null and empty text both show the no-notice toast and skip the popup.
        if (notification.isNullOrEmpty()) {
            toastShort(R.string.live_no_group_notice)
            return
        }

        liveActivity.groupNoticePopup
            ?.bindData {
                it.requireView<TextView>(R.id.tv_notice_content).text = notification
            }?.show()
    }
}
