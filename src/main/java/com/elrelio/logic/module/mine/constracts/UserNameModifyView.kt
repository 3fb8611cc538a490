/*
 * Callbacks the presenter invokes after a nickname change succeeds or fails.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView

interface UserNameModifyView : MVPView {

    //修改昵称成功
    fun updateNickSuccess()

    //修改昵称失败
    fun updateNickErr(msg: String)
}
