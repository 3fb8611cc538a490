/*
 * Callback through which a presenter gives the mine screen the user profile, or null when logged
 * out.
 */
package com.elrelio.logic.module.globalmba.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.Profile

interface GlobalMbaMineView : MVPView {

    fun provideUsrProfile(userProfile: Profile?)

}
