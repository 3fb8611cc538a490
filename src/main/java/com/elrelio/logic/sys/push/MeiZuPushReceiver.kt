/*
 * Receives Meizu push callbacks. Only two of them act. A successful registration, with status code
 * string "200", stores the pushId and forwards it to TIM. A notification click posts a sticky
 * event 85 with no route on the UI thread. Unbind, switch, alias and tag results are dropped.
 */
package com.elrelio.logic.sys.push

import android.content.Context
import com.google.gson.Gson
import com.elneren.common.ext.runOnUiThread
import com.elneren.common.util.logD
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.sys.im.ThirdPushTokenMgr
import com.meizu.cloud.pushsdk.MzPushMessageReceiver
import com.meizu.cloud.pushsdk.handler.MzPushMessage
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus
import org.simple.eventbus.EventBus

class MeiZuPushReceiver : MzPushMessageReceiver() {


    override fun onUnRegisterStatus(p0: Context?, p1: UnRegisterStatus?) {
        //解绑
    }

    override fun onPushStatus(p0: Context?, p1: PushSwitchStatus?) {
        //开关设置回调
    }

    override fun onSubAliasStatus(p0: Context?, p1: SubAliasStatus?) {

    }

    override fun onSubTagsStatus(p0: Context?, p1: SubTagsStatus?) {

    }
    override fun onRegisterStatus(p0: Context?, p1: RegisterStatus?) {
        // Gson serializes the whole status for the log; a null status logs "null".
        logD("register meizu push status: ${Gson().toJson(p1).toString()}")
        // 绑定
        if (p1?.code == "200") {
            // Hand the push id to TIM
            ThirdPushTokenMgr.thirdPushToken = p1.pushId
            // Runs only after the token is stored, so TIM receives the new push id.
            ThirdPushTokenMgr.setPushTokenToTIM()
        }
    }

    /**
     * If the context is null, nothing is posted. The event is sticky so that a subscriber
     * registering later, once a screen opens, still gets it.
     */
    override fun onNotificationClicked(p0: Context?, p1: MzPushMessage?) {
        super.onNotificationClicked(p0, p1)
        //点击通知栏打开
        p0?.runOnUiThread {
            EventBus.getDefault().postSticky(
                BusEvent(
                    BusEvent.EVENT_NOTIFY_CLICK_MSG_PAGE,
                    null
                )
            )
        }
    }



}
