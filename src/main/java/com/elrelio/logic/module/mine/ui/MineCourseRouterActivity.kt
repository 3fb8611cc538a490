/*
 * Emits one bus event from initView, then finishes, showing no content of its own.
 */
package com.elrelio.logic.module.mine.ui

import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.sys.base.BaseRouterActivity

class MineCourseRouterActivity : BaseRouterActivity() {
	override fun initView() {
		// Posts bus event 63 with argument 1, then closes this routing screen
		postEvent(BusEvent(BusEvent.EVENT_GO_MAIN_ACTIVITY, 1))
		finish()
	}
}
