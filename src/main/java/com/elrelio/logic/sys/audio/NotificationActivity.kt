/*
 * An activity that finishes itself as soon as BaseRouterActivity asks it to initialize its view.
 */
package com.elrelio.logic.sys.audio

import com.elrelio.logic.sys.base.BaseRouterActivity

class NotificationActivity : BaseRouterActivity() {
    override fun initView() {
        finish()
    }
}
