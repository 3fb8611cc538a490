/*
 * A notification tap opens this activity, which does its work in onCreate and shows nothing. It
 * reads the "ext" extra as JSON and takes its "routePath". If the app is running and
 * MsgFlowActivity is not already in the stack, it opens that screen or posts event 85 with the
 * route. If the app is not running, it posts the event as sticky and then launches the app. Any
 * exception takes the same branches with no route.
 */
package com.elrelio.logic.sys.push

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.isNull
import com.elneren.common.util.logD
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.module.mine.ui.MsgFlowActivity
import com.elrelio.logic.sys.utils.printErrorLog
import org.json.JSONObject
import org.simple.eventbus.EventBus

class HWNotifyActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // finish() only schedules closing, so the code below still runs.
        finish()
        try {
            logD(intent.extras.toString())
            val extras = intent.extras
            if (extras!=null){
                val jsonStr=extras.get("ext")
                // Plus signs are removed before parsing, and a missing "routePath" key throws,
                // which sends control to the catch block.
                val routePath=JSONObject(jsonStr?.toString()?.replace("+","")).get("routePath")

                if (AppUtils.isAppRunning("com.elrelio.logic")){
                    // When MsgFlowActivity is already on the stack, nothing is started or posted.
                    if (!ActivityUtils.isActivityExistsInStack(MsgFlowActivity::class.java)){
                        if (isNull(routePath)) internalStartActivity(this,MsgFlowActivity::class.java)
                        else EventBus.getDefault().post(BusEvent(BusEvent.EVENT_NOTIFY_CLICK_MSG_PAGE,routePath))
                    }
                }else{
                    // The event is sticky and posted before the launch, so a subscriber that
                    // registers once the app starts still receives it.
                    EventBus.getDefault().postSticky(BusEvent(BusEvent.EVENT_NOTIFY_CLICK_MSG_PAGE,routePath))
                    AppUtils.launchApp("com.elrelio.logic")
                }
            }
        }catch (e:Exception){
            // Fallback with no route: it opens MsgFlowActivity directly or posts a sticky event 85
            // with null.
            printErrorLog(e)
            if (AppUtils.isAppRunning("com.elrelio.logic")){
                if (!ActivityUtils.isActivityExistsInStack(MsgFlowActivity::class.java)){
                    internalStartActivity(this,MsgFlowActivity::class.java)
                }
            }else{
                EventBus.getDefault().postSticky(BusEvent(BusEvent.EVENT_NOTIFY_CLICK_MSG_PAGE,null))
                AppUtils.launchApp("com.elrelio.logic")
            }
        }

    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }
}
