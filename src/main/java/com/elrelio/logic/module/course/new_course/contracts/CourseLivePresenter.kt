/*
 * Runs a live-course screen: it loads the section detail, the teacher QR-code permission and the
 * shopping cart, then tells the view what to show through viewNotify callbacks. The cached
 * section, plus the liveEnd and hasSendQrCodeAuthority flags, is state shared by most methods, and
 * checkLiveCanSendMsg combines the two flags whenever either one changes. Member mute and shield
 * checks need the section's liveGroupId, so they do nothing until the detail has loaded. A
 * TimerClock made in onCreate ticks into updateRecord to save watch progress, and startTimer first
 * inserts a live record before the clock starts.
 */
package com.elrelio.logic.module.course.new_course.contracts

import android.os.Bundle
import com.google.gson.JsonObject
import com.elneren.common.util.SPUtils
import com.elneren.common.util.TimerClock
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.res.constant.UploadRecordBeFrom
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.http.HttpError
import com.elrelio.logic.sys.im.FastLiveInfo
import com.elrelio.logic.sys.im.MsgDetail
import com.elrelio.logic.sys.im.formatImUserId
import com.elrelio.logic.sys.record.PlayRecorder
import com.elrelio.logic.sys.record.VodRecordSync
import com.elrelio.logic.sys.utils.serverTime
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.LiveLogoGravity
import com.elrelio.service_lib.api.bean.LiveSection
import com.elrelio.service_lib.api.bean.LiveShoppingCart
import com.elrelio.service_lib.api.bean.TeacherWXQrCode
import com.elrelio.service_lib.client.ApiClient

class CourseLivePresenter (view: CourseLiveView) :
    BaseRCPresenter<CourseLiveView>(view) {
    /**
     * Goods ids seen so far; isPushedGoodsId adds each id the first time it is asked about.
     */
    private var liveTakeGoodsPushedId = arrayListOf<Int>()
    /**
     * Set by a section status of 2 or 3 or by onLiveEnd, and never cleared here.
     */
    private var liveEnd: Boolean = false
    /**
     * When true, onDestroy posts bus event 90.
     */
    var hasMarkNote: Boolean = false
    private var timerClock: TimerClock? = null
    private var hasSendQrCodeAuthority: Boolean = false
    var section: LiveSection? = null
    var sectionId: String? = null
    /**
     * Starts as the real plus dummy current user counts from the detail and is then adjusted by
     * avChatNumChange.
     */
    var avChatNum: Int = 0
    /**
     * Holds the QR flag even when its response arrives before the section exists, so
     * fetchSectionDetail can copy it onto the newly loaded section.
     */
    private var qrCodeVisible: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Until onCreate runs, timerClock is null and every timer method silently does nothing.
        timerClock = TimerClock().apply {
            onTick = { updateRecord() }
        }
    }

    /**
     * The three requests are independent and may finish in any order, so both the detail and flag
     * handlers re-run checkLiveCanSendMsg.
     */
    fun initLoadData() {
        fetchSectionDetail()
        fetchWxImgShowFlag()
        fetchShoppingCart()
    }

    private fun getLiveLogoGravity(idx: Int) =
        LiveLogoGravity.values()
            .firstOrNull { it.position == idx } ?: LiveLogoGravity.None

    /**
     * 获取直播课详情
     */
    private fun fetchSectionDetail() {
        // The view gets the raw response before section is replaced, so it must not read section
        // inside sectionDetailUpdate.
        val success: (resp: ComResp<LiveSection>) -> Unit = { res ->
            viewNotify(SectionDetailSuccessNotify(res))
            section = res.data
            section?.qrCodeVisible = qrCodeVisible
            avChatNum = res.data.liveUsernumCurReal + res.data.liveUsernumCurDummy
            when (res.data.liveStatus) {
                // Status 0 is not started, 1 is live, and 2 or 3 enter the room with the ended
                // view; any other value is reported as unknown.
                0 -> viewNotify(SectionDetailNotStartNotify)
                1 -> enter()
                2, 3 -> {
                    enter()
                    viewNotify(SectionDetailEndedNotify(this))
                    liveEnd = true

                    // Re-checks now that liveEnd is true, so a user without QR authority gets the
                    // blocked notice.
                    checkLiveCanSendMsg()
                }
                else -> viewNotify(SectionDetailErrorNotify)
            }
        }
        val failure: (err: HttpError) -> Unit = { err ->
            viewNotify(SectionFetchErrorNotify(err))
        }
        // A null sectionId is sent as an empty string.
        request(
            { ApiClient.retrofit().sectionDetail(sectionId ?: "") },
            success, failure
        )
    }

    //获取是否显示讲师微信二维码
    private fun fetchWxImgShowFlag() {
        request({ ApiClient.retrofit().liveWxImgShowFlag() }, { res ->
            hasSendQrCodeAuthority = res.data
            // Writes to both the section and the field, because the section may still be null.
            setQRCodeVisible(res.data)
            viewNotify(WxImgShowFlagNotify(res))

            checkLiveCanSendMsg()
        }, { err ->
            viewNotify(WxImgShowFlagHiddenNotify)
        }, loading = false)
    }

    //获取直播购物车
    fun fetchShoppingCart(showDialog: Boolean = false) {
        val success: (resp: ComResp<LiveShoppingCart>) -> Unit = { res ->
            viewNotify(ShoppingCartNotify(showDialog, res))
        }
        // No failure callback is passed, so a failed cart load never reaches the view.
        request({ ApiClient.retrofit().liveShoppingCart(sectionId ?: "") }, success, loading = false)
    }

    //获取二维码列表
    fun fetchWxQrCodeList() {
        // Needs the loaded section's group id and returns without a request otherwise.
        if (null == section?.liveGroupId) return
        val success: (resp: ComResp<List<TeacherWXQrCode>>) -> Unit = { res ->
            if (res.data.isNullOrEmpty()) {
                viewNotify(WxQrCodeListEmptyNotify)
            } else {
                viewNotify(WxQrCodeListSuccessNotify(res))
            }
        }
        val failure: (err: HttpError) -> Unit = { err ->
            viewNotify(WxQrCodeListFallbackNotify)
        }
        request(
            { ApiClient.retrofit().liveWxImgList(section?.liveGroupId ?: "") },
            success, failure
        )
    }

    /**
     * 禁言/解除禁言
     */
    fun muteMember(peerId: String, isMute: Boolean) {
        // Without a group id the call returns silently and the view is never told.
        val gId = section?.liveGroupId ?: return
        val success: (resp: ComResp<Any>) -> Unit = {
            viewNotify(MuteMemberToast(isMute))
        }
        val failure: (err: HttpError) -> Unit = { }
        request({ muteMemberRequest(gId, peerId, isMute) }, success, failure)
    }


    /**
     *屏蔽/取消屏蔽
     */
    fun shieldMember(peerId: String, shield: Boolean, shieldTime: Int) {
        val gId = section?.liveGroupId ?: return
        val success: (resp: ComResp<Any>) -> Unit = { res ->
            if (res.data == true) {
                viewNotify(ShieldMemberSuccessToast)
            }
        }
        val failure: (err: HttpError) -> Unit = { err ->
            viewNotify(ShieldMemberErrorToast(err))
        }
        request({ shieldMemberRequest(gId, peerId, shield, shieldTime) }, success, failure)
    }

    /**
     * Does nothing until the section detail has loaded.
     */
    fun enter() {
        section?.let {
            viewNotify(EnterLiveRoomNotify(it))
        }
    }

    fun markNote(sectionId: Int, flag: Boolean, callback: (msg: String) -> Unit) {
        request({ liveMarkNoteRequest(flag, sectionId) }, LiveMarkNoteCallback(callback))
    }

    /**
     * Live types 1 to 3 choose the stream callback; any other type notifies nothing, but the
     * section is still returned.
     */
    fun pullLiveStream():LiveSection? {
        section?.let {
            when (it.liveClientCurLivetype) {
                1 -> viewNotify(PlayLiveScreenNotify(it))
                2 -> viewNotify(PlayLiveTiwNotify(it))
                3 -> viewNotify(PlayLiveHeadNotify(it))
            }
        }
        return section
    }

    //获取禁言状态
    fun onTimChatJoinSuccess() {
        section?.let {
            it.liveGroupId?.let { groupId ->
                fetchGroupMemberShieldOrMuted(groupId, "${UserController.userId()}") { shieldShutupExpireTime, liveManageShieldExpreTime ->
                    setShieldTime(shieldShutupExpireTime)
                }
            }
        }
    }

    fun pullLiveStream(fastLiveInfo: FastLiveInfo):FastLiveInfo {
        when (fastLiveInfo.liveType) {
            1 -> viewNotify(PlayFastLiveScreenNotify(fastLiveInfo))
            2 -> viewNotify(PlayFastLiveTiwNotify(fastLiveInfo))
            3 -> viewNotify(PlayFastLiveHeadNotify(fastLiveInfo))
        }
        // Copies the new stream info into the cached section, so a later pullLiveStream() uses
        // these URLs.
        section?.apply {
            this.liveClientCurLivetype = fastLiveInfo.liveType
            this.liveClientHeadFlag = fastLiveInfo.headFlag
            this.livePlayUrlTiw = fastLiveInfo.playUrlTiw
            this.livePlayUrlScreen = fastLiveInfo.playUrlScreen
            this.livePlayUrlHead = fastLiveInfo.playUrlHead
        }
        return fastLiveInfo
    }

    fun onUserClick(msgDetail: MsgDetail) {
        // Only live or shield admins can act on a user; clicks on one's own messages, or on
        // messages with an empty user id, are ignored.
        if (!UserController.isLiveAdmin() && !UserController.isShieldAdmin()) return
        val timMsg = msgDetail.timMsg

        if (null != timMsg && timMsg.isSelf) {
            return
        }

        if (msgDetail.userId.isEmpty()) {
            return
        }

        val id = formatImUserId(msgDetail.peer) ?: return
        section?.let {
            it.liveGroupId?.let { groupId ->
                fetchGroupMemberShieldOrMuted(groupId, id) { shieldShutupExpireTime, liveManageShieldExpreTime ->

                    val isMuted = shieldShutupExpireTime > serverTime() / 1000
                    // Both expiries are compared with serverTime()/1000; for example, an expiry of
                    // 1000 against a serverTime of 999500 gives 999, so the user counts as muted.
                    val isShield = liveManageShieldExpreTime > serverTime() / 1000

                    viewNotify(ShowMuteDialogNotify(msgDetail, isMuted, isShield))
                }
            }

        }
    }

    /**
     * 获取当前成员的禁言状态：
     */
    private fun fetchGroupMemberShieldOrMuted(
        liveGroupId: String,
        adminId: String,
        callback: (Long, Long) -> Unit
    ) {
        request(
            { ApiClient.retrofit().getShieldTime(liveGroupId, adminId) },
            { res ->
                val shieldShutupExpireTime = res.data.shutupUntil
                val liveManageShieldExpreTime = res.data.timeStamp
                // On failure the callback gets 0 and 0, which any positive current time exceeds,
                // so the member reads as neither muted nor shielded.
                callback(shieldShutupExpireTime, liveManageShieldExpreTime)
            },
            { err ->
                callback.invoke(0, 0)
            },
            loading = false
        )
    }

    fun sendMsg(send: (isLock: Boolean) -> Unit) {
        // With no stored shield time, fetchShieldTime returns 0, so sending stays unlocked.
        val isLock = fetchShieldTime() > serverTime() / 1000
        send(isLock)
    }

    /**
     * Packs the QR image and route into a JSON string and hands it to send for use as the message
     * body.
     */
    fun sendQrCodeMsg(qrCodeInfo: TeacherWXQrCode, send: (msgStr: String) -> Unit) {
        val json = JsonObject().apply {
            addProperty("qrCodeImage", qrCodeInfo.img)
            addProperty("qrCodeRoute", qrCodeInfo.url)
        }

        val imgMemberQrCode = json.toString()

        send.invoke(imgMemberQrCode)
    }

    fun avChatNumChange(num: Int, result: (Long) -> Unit) {
        // num may be negative; 10 plus -1 reports 9.
        avChatNum += num
        result(avChatNum.toLong())
    }

    /**
     * 是否允许移动网络播放
     */
    fun isPermitMobileNetPlay() = SPUtils.getInstance().getBoolean("3g_4g_play", false)

    /**
     * 设置允许移动网络播放
     */
    fun setPermitMobileNetPlay() {
        SPUtils.getInstance().put("3g_4g_play", true)
    }

    /**
     * 是否首次使用悬浮播放
     */
    fun isFirstUseFloatPlay() = !SPUtils.getInstance().getBoolean("used_live_float_play", false)

    /**
     * 设置使用过悬浮播放[仅第一次使用]
     */
    fun setUsedFloatPlay() {
        SPUtils.getInstance().put("used_live_float_play", true)
    }


    /**
     * Acts only when the clock is stopped, and starts it only after the record insert calls back;
     * without a section nothing starts.
     */
    fun startTimer() {
        timerClock?.run {
            if (isStop) {
                section?.let { s ->
                    PlayRecorder.insertLiveRecord(s) {
                        timerClock?.start()
                    }
                }
            }
        }
    }

    /**
     * Runs on each tick; logged-out users save nothing, and after progress is saved the clock
     * resets, so time() counts from the last save.
     */
    private fun updateRecord() {
        section?.let {
            if (!SessionController.isLogin()) {
                return@let
            }
            PlayRecorder.updateLiveRecordProgress(it, timerClock?.time() ?: 0) {
                resetTimer()
            }
        }
    }

    fun toReportLive(content: String) {
        request({ reportLiveRequest(content, this) }, ReportLiveSuccessToast)
    }

    override fun onDestroy() {
        super.onDestroy()
        // hasMarkNote is public and is set from outside; this presenter never sets it.
        if (hasMarkNote) {
            postEvent(BusEvent(BusEvent.EVENT_NEED_REFRESH_RELATED_NOTE, null))
        }
    }

    /**
     * The timer is destroyed first, so no tick can update the record while it is being synced.
     */
    fun uploadRecord() {
        destroyTimer()
        syncRecord(UploadRecordBeFrom.LIVE_PAGE_FINISH)
    }

    fun stopTimer() {
        timerClock?.stop()
    }

    private fun destroyTimer() {
        timerClock?.destroy()
    }

    private fun resetTimer() {
        timerClock?.reset()
    }


    fun syncRecord(e: UploadRecordBeFrom) {
        VodRecordSync.sync(e)
    }

    /**
     * liveEnd is set before the check so the blocked notice can appear, then the timer stops, the
     * record syncs, and events 43 and 46 are posted.
     */
    fun onLiveEnd() {
        this.liveEnd = true
        checkLiveCanSendMsg()
        stopTimer()
        syncRecord(UploadRecordBeFrom.LIVE_EDN)
        postEvent(BusEvent(BusEvent.EVENT_REFRESH_HOME, null))
        postEvent(BusEvent(BusEvent.EVENT_LIVE_END, null))
    }


    /**
     * The value lives on the section, so it is dropped while section is null.
     */
    fun setShieldTime(time: Long) {
        section?.shieldLong = time
    }

    fun setInputMsg(msg: String? = null) {
        section?.inputMsg = msg
    }

    fun fetchShieldTime(): Long {
        return section?.shieldLong ?: 0
    }

    fun fetchInputMsg(): String {
        return section?.inputMsg ?: ""
    }

    private fun setQRCodeVisible(flag: Boolean) {
        this.section?.qrCodeVisible = flag
        this.qrCodeVisible = flag
    }

    fun fetchQRCodeVisible(): Boolean {
        return section?.qrCodeVisible ?: false
    }

    /**
     * Check and insert in one call: the first call with 5 returns false and records it, and every
     * later call with 5 returns true.
     */
    fun isPushedGoodsId(goodsId: Int): Boolean {
        var isPushed = liveTakeGoodsPushedId.contains(goodsId)
        if (!isPushed) {
            this.liveTakeGoodsPushedId.add(goodsId)
        }

        return isPushed
    }

    fun checkLiveCanSendMsg(block: ((flag: Boolean) -> Unit)? = null): Boolean {
        // Sending is allowed while the live runs, or after it ends only with QR authority; block
        // gets the same flag that is returned.
        val flag = !liveEnd || hasSendQrCodeAuthority
        if (liveEnd && !hasSendQrCodeAuthority) {
            viewNotify(CheckLiveCanSendMsgNotify)
        }
        block?.invoke(flag)
        return flag;
    }
}
