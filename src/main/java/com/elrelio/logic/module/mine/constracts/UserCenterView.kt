/*
 * Callback the presenter uses to hand a loaded or saved profile to the screen.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.Profile

interface UserCenterView: MVPView {
    fun profileLoaded(data: Profile)
}
