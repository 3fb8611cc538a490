/*
 * Handles OPPO (HeyTap) push SDK results. Status, time and notification callbacks only log their
 * values. Registration stores a non-null token and then forwards it to TIM. A separate helper
 * creates the "tuikit" notification channel and must be called on its own, since no callback here
 * calls it.
 */
package com.elrelio.logic.sys.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.heytap.msp.push.callback.ICallBackResultService
import com.elneren.common.util.logD
import com.elrelio.logic.sys.im.ThirdPushTokenMgr

class OppoPushCallback : ICallBackResultService {
    override fun onGetPushStatus(p0: Int, p1: Int) {
        logD("onGetPushStatus: $p1")
    }

    override fun onSetPushTime(p0: Int, p1: String?) {
        logD("onSetPushTime: $p1")
    }

    override fun onGetNotificationStatus(p0: Int, p1: Int) {
        logD("onGetNotificationStatus: $p1")
    }

    /**
     * The response code p0 is only logged. Any non-null token is forwarded whatever the code.
     */
    override fun onRegister(p0: Int, p1: String?) {
        //注册 Token
        logD("on oppo register :$p0 , $p1")

        if (p1 != null) {
            ThirdPushTokenMgr.thirdPushToken = p1
            // Hand the token to TIM
            ThirdPushTokenMgr.setPushTokenToTIM()
        }
    }

    override fun onUnRegister(p0: Int) {
        //解绑
        logD("on oppo onUnRegister :$p0 ")
    }

    /**
     * Does nothing below Android 8.0, where channels do not exist. Calling it again with the same
     * id updates the existing channel's name and description instead of adding a second one.
     */
    fun createNotificationChannel(context: Context) {
        // 在 Android 8.0 及以上通过设置应用实现通知提示的渠道。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: CharSequence = "MBAMaster"
            val description = "this is MBAMaster"
            val importance = NotificationManager.IMPORTANCE_DEFAULT

            // Notifications must name this channel id to use its importance and name.
            val channel = NotificationChannel("tuikit", name, importance)
            channel.description = description
            val notificationManager =
                context.getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
        }
    }

}
