/*
 * Receives vivo push callbacks. On a notification click it parses the "ext" parameter as JSON,
 * reads "routePath" and posts a sticky event 85 with that route, or with null, on the UI thread.
 * The registration id is only logged and, unlike the other receivers, never sent to TIM.
 */
package com.elrelio.logic.sys.push

import android.content.Context
import com.elneren.common.ext.isNull
import com.elneren.common.ext.runOnUiThread
import com.elneren.common.util.logD
import com.elrelio.common.res.constant.BusEvent
import com.vivo.push.model.UPSNotificationMessage
import com.vivo.push.sdk.OpenClientPushMessageReceiver
import org.json.JSONObject
import org.simple.eventbus.EventBus

class VivoPushReceiver : OpenClientPushMessageReceiver() {
    override fun onNotificationMessageClicked(p0: Context?, p1: UPSNotificationMessage?) {

        // A missing "ext" becomes an empty string, giving no JSON and a null route.
        val jsonStr = p1?.params?.get("ext") ?: ""
        val json = if (jsonStr.isEmpty()) null else JSONObject(jsonStr)
        val routePath = json?.optString("routePath", null);
        p0?.runOnUiThread {
            if (isNull(routePath))
                EventBus.getDefault().postSticky(BusEvent(BusEvent.EVENT_NOTIFY_CLICK_MSG_PAGE, null))
            else EventBus.getDefault().postSticky(BusEvent(BusEvent.EVENT_NOTIFY_CLICK_MSG_PAGE, routePath))
        }
    }

    override fun onReceiveRegId(p0: Context?, p1: String?) {
        logD("on  vivo  ReceiveRegId : $p1")
    }

}
