package com.elrelio.logic.sys.share

import android.app.Activity
import android.os.Looper
import com.elrelio.logic.R
import com.elrelio.logic.sys.utils.AuthCallBack
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WechatLoginNotInstalledTest {

    @Test
    fun wechatLoginEndsInNotInstalledAlertAndNeverLogsIn() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val calls = mutableListOf<String>()

        MBAShareAPI.get().getPlatformInfo(activity, Platform.WECHAT, object : AuthCallBack {
            override fun onStart() { calls += "start" }
            override fun onCancel() { calls += "cancel" }
            override fun onError() { calls += "error" }
            override fun onComplete(accessToken: String, openId: String, unionid: String) { calls += "complete" }
        })
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(activity.getString(R.string.com_not_install_alert), ShadowToast.getTextOfLatestToast())
        assertTrue("no login step may start or complete: $calls", calls.isEmpty())
    }
}
