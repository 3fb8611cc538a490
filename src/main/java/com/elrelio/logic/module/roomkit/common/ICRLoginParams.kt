/*
 * Supplies room login credentials: the user id and signature come from the profile loaded once at
 * construction, and the SDK app id is parsed from build config.
 */
package com.elrelio.logic.module.roomkit.common

import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.logic.sys.UserController
import com.elrelio.service_lib.api.bean.Profile

class ICRLoginParams {
    private val profile: Profile = UserController.loadUserProfile()

    fun getUserId(): String {
        return profile.imIdentify
    }

    fun getUserSig(): String {
        return profile.imToken
    }

    fun getSdkAppId(): Int {
        return MbaBuildConfig.timAppId().toInt()
    }
}
