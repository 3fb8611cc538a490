/*
 * Reads and writes the new-message and personalized-push switches through UserController. The load
 * methods read the stored flag and push it to the view.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseRCPresenter

class MsgPushSettingPresenter(view: MsgPushSettingView) : BaseRCPresenter<MsgPushSettingView>(view) {

    fun loadNewMsgState(){
        val enable = UserController.isNewMsgEnable()
        viewNotify {
            provideNewMsgState(enable)
        }
    }

    fun loadPersonalizedPushState(){
        val enable = UserController.isPersonalizedPushEnable()
        viewNotify {
            providePersonalizedPushState(enable)
        }
    }

    /**
     * Saving does not notify the view, so the load method must be called again to refresh it.
     */
    fun saveNewMsgState(enable:Boolean){
        UserController.saveNewMsgEnable(enable)
    }

    fun savePersonalizedPushState(enable: Boolean){
        UserController.savePersonalizedPushEnable(enable)
    }
}
