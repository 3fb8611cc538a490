/*
 * Feeds the about screen: viewNotify pushes the app version name and the stored system config to
 * the AboutView. Two other methods launch outside apps from the attached activity and show a short
 * toast when the launch throws.
 */
package com.elrelio.logic.module.mine.constracts

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import com.elneren.common.util.getAppPackageName
import com.elneren.common.util.getAppVersionName
import com.elneren.common.util.toastShort
import com.elrelio.logic.R
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.utils.printErrorLog

class AboutPresenter(view: AboutView) : BaseRCPresenter<AboutView>(view) {

    fun loadVerName() {
        viewNotify {
            provideVerName(getAppVersionName(getAppPackageName()))
        }
    }

    fun loadConfig() {
        // A null config returns here, so provideConfig is not called.
        val config = SessionController.loadConfig() ?: return
        viewNotify {
            provideConfig(config)
        }
    }

    fun openWeChat() {

        try {
            val intent = Intent(Intent.ACTION_MAIN)
            val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.component = cmp
            // With no mvpActivity, the safe call skips the launch silently and no toast is shown.
            mvpActivity?.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            printErrorLog(e)
            toastShort(R.string.com_weichat_not_install_alert)
        }
    }

    fun openWeiBo(sinaUrl: String) {
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(sinaUrl)
            mvpActivity?.startActivity(intent)
        } catch (e: Exception) {
            printErrorLog(e)
            toastShort(R.string.com_weibo_not_install_alert)
        }
    }
}
