/*
 * Callbacks the downloading screen gets from its presenter: the task list, storage space text, and
 * the mobile-network warning.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.logic.sys.vodDownload.MbaDownloadBean

interface DownloadingView : MVPView {
    //提供数据源
    fun provideDownloadBeans(t: List<MbaDownloadBean>)

    //提供存储空间信息 (已使用空间，剩余空间)
    fun provideStorageSpaceInfo(format: String)

    //执行 非 wifi 警告
    fun noWifiAlert()
}
