/*
 * Receives the stored new-message and personalized-push flags that the settings presenter loads.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView

interface MsgPushSettingView :MVPView{
    fun provideNewMsgState(enable:Boolean)
    fun providePersonalizedPushState(enable:Boolean)
}
