/*
 * View callbacks that receive plus SKU data, a list of right strings, the user profile, and
 * payment success or error.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.PlusSkuResp
import com.elrelio.service_lib.api.bean.Profile

interface PlusMemberView : MVPView {

    fun providePlusSku(data: PlusSkuResp)

    fun providePlusRight(data: List<String>)

    fun provideProfile(profile: Profile)

    fun paySuccess()

    fun payError()

}
