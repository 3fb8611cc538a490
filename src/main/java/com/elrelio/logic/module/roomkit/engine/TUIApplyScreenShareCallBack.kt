/*
 * Turns the SDK's answer to a screen-share request into ApplyScreenShareAction results for a
 * subclass. Acceptance reports APPLY_ACCEPTED and then calls onApplyAgree, in that order, and
 * rejection is reported for any user. Cancel, timeout and error are reported only when their
 * userId equals the local user id read from a new ICRLoginParams. Otherwise they are only logged,
 * so those outcomes never reach the subclass for other users.
 */
package com.elrelio.logic.module.roomkit.engine

import com.elneren.common.util.logD
import com.elrelio.logic.module.roomkit.common.ICRLoginParams
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

abstract class TUIApplyScreenShareCallBack : TUIRoomDefine.RequestCallback{


    abstract fun onApplyScreenShareResult(action: ApplyScreenShareAction)

    abstract fun onApplyAgree()


    /**
     * A fresh ICRLoginParams is built on every check; a null id matches only a null userId.
     */
    private fun getSelfId(): String? {
       return ICRLoginParams().getUserId()
    }


    private fun isSelf(userid:String?):Boolean{
        return userid == getSelfId()
    }


    /**
     * 同意 当前收到的请求
     */
    override fun onAccepted(requestId: String?, userId: String?) {
        onApplyScreenShareResult(ApplyScreenShareAction.APPLY_ACCEPTED)
        onApplyAgree()
    }

    /**
     * 拒绝申请分享屏幕
     */
    override fun onRejected(requestId: String?, userId: String?, message: String?) {
        // No isSelf check here, unlike cancel, timeout and error.
        logD("RequestCallback onRejected $requestId $userId $message")
        onApplyScreenShareResult(ApplyScreenShareAction.APPLY_REJECTED)
    }

    /**
     * 取消
     */
    override fun onCancelled(requestId: String?, userId: String?) {
        logD("RequestCallback onCancelled $requestId $userId")
        if(!isSelf(userId)) return
        onApplyScreenShareResult(ApplyScreenShareAction.APPLY_CANCELLED)
    }

    /**
     * 申请分享屏幕超时
     */
    override fun onTimeout(requestId: String?, userId: String?) {
        logD("RequestCallback onTimeout $requestId $userId")
        if(!isSelf(userId)) return
        onApplyScreenShareResult(ApplyScreenShareAction.APPLY_TIMEOUT)
    }

    /**
     * 发送请求失败
     */
    override fun onError(
        requestId: String?,
        userId: String?,
        errorCode: TUICommonDefine.Error?,
        message: String?
    ) {
             logD("RequestCallback onError $requestId $userId $errorCode $message")
        if(!isSelf(userId)) return
        onApplyScreenShareResult(ApplyScreenShareAction.APPLY_ERROR)
    }
}
