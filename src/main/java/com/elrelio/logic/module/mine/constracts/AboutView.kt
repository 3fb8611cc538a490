/*
 * Receives the about screen's data: the app version name and the loaded system config.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.SysConfig

interface AboutView : MVPView {
    fun provideVerName(appVersionName: String)
    fun provideConfig(config: SysConfig)
}
