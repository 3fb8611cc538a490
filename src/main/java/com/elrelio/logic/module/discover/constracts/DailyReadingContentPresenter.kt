/*
 * Holds a DailyReading and the current content position for its view, and issues no requests
 * itself.
 */
package com.elrelio.logic.module.discover.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.DailyReading

class DailyReadingContentPresenter(view: DailyReadingContentView) : BaseRCPresenter<DailyReadingContentView>(view) {
    var dailyReading: DailyReading? = null

    /**
     * 当前内容的位置
     */
    var contentPosition: Int = 0


}
