/*
 * Receives Huawei HMS push callbacks for the service. Most callbacks only log and then defer to
 * the base class. Only a token refresh changes app state. The new token is first stored in
 * ThirdPushTokenMgr and then forwarded to TIM, in that order, so the forward uses the fresh value.
 */
package com.elrelio.logic.sys.push

import android.content.Intent
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import com.elneren.common.util.logD
import com.elrelio.logic.sys.im.ThirdPushTokenMgr

class HUAWEIPushReceiver : HmsMessageService() {
    override fun onMessageReceived(p0: RemoteMessage?) {
        super.onMessageReceived(p0)
        // Logs the whole message object, then only its notification click action; a null message
        // logs "null" for both.
        logD("onMessageReceived message=+ ${p0}")
        logD("onMessageReceived ${p0?.notification?.clickAction}")
    }

    /**
     * A null token is passed on as-is.
     */
    override fun onNewToken(token: String?) {
        logD("onToken:$token")
        ThirdPushTokenMgr.thirdPushToken = token
        // Hand the new token to TIM
        ThirdPushTokenMgr.setPushTokenToTIM()
    }

    override fun onTokenError(p0: java.lang.Exception?) {
        super.onTokenError(p0)
        logD("onTokenError:${p0?.message}")
    }

    override fun onDeletedMessages() {
        super.onDeletedMessages()
        logD("onDeletedMessages:")
    }

    override fun onMessageSent(p0: String?) {
        super.onMessageSent(p0)
        logD("onMessageSent:$p0")
    }

    /**
     * Only logs before delegating, so the service's start behaviour is the base class's.
     */
    override fun onStartCommand(p0: android.content.Intent?, p1: Int, p2: Int): Int {
        logD("onStartCommand $p0")
        return super.onStartCommand(p0, p1, p2)
    }

}
