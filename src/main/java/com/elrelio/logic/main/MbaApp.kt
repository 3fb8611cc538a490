/*
 * The Application. onCreate sets up the shared libraries (Utils first, since SPUtils, ChannelUtils
 * and ActivityUtils read it), then runs the startup tasks: the sync ones on the main thread by level
 * (AppLifecycleInitTask always, before any activity), the others through AsyncRunner.
 * initThirdPartService starts the SDKs that wait for the user's consent; it runs from onCreate when
 * consent was given before, and from AgreementDialog once the user agrees.
 */
package com.elrelio.logic.main

import android.app.ActivityManager
import android.app.Application
import android.os.Process
import com.elneren.common.Utils
import com.elrelio.logic.database_lib.MbaDb
import com.elrelio.logic.module.login.ui.AgreementDialog
import com.elrelio.logic.sys.http.HttpCache
import com.elrelio.logic.sys.im.ThirdPushTokenMgr
import com.elrelio.logic.sys.network.NetConnectManager
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.logic.sys.widget.refresh.MBARefreshHerder
import com.elrelio.service_lib.MBAService

class MbaApp : Application() {

    /**
     * 第三方服务只初始化一次
     */
    private var thirdPartServiceInited = false

    override fun onCreate() {
        super.onCreate()
        Utils.init(this)
        MBAService.init(this)
        MbaDb.init(this) { printErrorLog("db error", it) }
        HttpCache.init()
        NetConnectManager.init(this)
        // 未声明刷新头的 SmartRefreshLayout 使用 App 的刷新头
        MBARefreshHerder.staticInit()

        runInitTasks(
            listOf(
                AppLifecycleInitTask(),
                ARouterInitTask(),
                ADInitTask(),
                CaocInitTask(),
                FlexRichTextViewInitTask()
            )
        )
        // 已同意隐私协议：直接初始化第三方服务
        if (AgreementDialog.isAgreement()) {
            initThirdPartService(false)
        }
    }

    /**
     * 初始化需要用户同意隐私协议后才能启动的第三方服务
     * @param fromAgreement 是否由隐私协议弹窗同意后调用
     */
    fun initThirdPartService(fromAgreement: Boolean) {
        if (thirdPartServiceInited) return
        thirdPartServiceInited = true
        runInitTasks(listOf(HttpDnsInitTask(), BuglyInitTask(), HiAnalyticsTask()))
        ThirdPushTokenMgr.requestToken()
    }

    private fun runInitTasks(tasks: List<InitTask>) {
        val mainProcess = isMainProcess()
        val tasksHere = tasks.filter { mainProcess || !it.onlyMainProcess() }
        tasksHere.filter { it.sync() }.sortedBy { it.level() }.forEach { it.init(this) }
        val asyncTasks = ArrayList(tasksHere.filter { !it.sync() })
        if (asyncTasks.isNotEmpty()) {
            AsyncRunner(this, asyncTasks).execute()
        }
    }

    private fun isMainProcess(): Boolean {
        val pid = Process.myPid()
        val processName = (getSystemService(ACTIVITY_SERVICE) as? ActivityManager)
            ?.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
        return processName == null || processName == packageName
    }
}
