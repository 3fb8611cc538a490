/*
 * View contract that receives the mini-program list from DiscoveryStudyToolPresenter.
 */
package com.elrelio.logic.module.discover.constracts

import com.elrelio.logic.sys.base.BaseMVPView
import com.elrelio.service_lib.api.bean.MiniProgram

interface DiscoveryStudyToolView : BaseMVPView{
    fun provideMiniPrograms(data: List<MiniProgram>)
}
