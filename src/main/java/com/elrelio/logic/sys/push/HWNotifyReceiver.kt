/*
 * Logs the extras of each incoming Intent and otherwise does nothing; a null Intent is ignored.
 */
package com.elrelio.logic.sys.push

import android.content.Context
import android.content.Intent
import com.huawei.hms.support.api.push.PushMsgReceiver
import com.elneren.common.util.logD

class HWNotifyReceiver : PushMsgReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null) {
            logD(intent.extras?.toString().toString())
        }

    }
}
