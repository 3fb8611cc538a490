/*
 * Mine-screen callback from GKMinePresenter; a null profile means no logged-in session.
 */
package com.elrelio.logic.module.gk.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.Profile

interface GKMineView:MVPView {
    //加载用户信息
    fun provideUsrProfile(userProfile: Profile?)
}
