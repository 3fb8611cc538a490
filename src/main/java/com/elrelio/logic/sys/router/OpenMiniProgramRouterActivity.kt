/*
 * A router Activity whose initView adds nothing to BaseRouterActivity.
 */
package com.elrelio.logic.sys.router

import com.elrelio.logic.sys.base.BaseRouterActivity

class OpenMiniProgramRouterActivity : BaseRouterActivity() {
    override fun initView() {
    }

}
