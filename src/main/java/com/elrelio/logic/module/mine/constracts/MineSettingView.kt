/*
 * Callbacks the settings presenter uses to push toggle states and the formatted cache size to the
 * screen.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView

interface MineSettingView : MVPView {
    fun provide3G4GState(state:Boolean)

    fun provideNoWifiDownloadState(state: Boolean)

    fun provideBackgroundPlayState(state: Boolean)

    fun provideFloatPlayState(state: Boolean)

    fun provideCacheSize(dirSize: String)
}
