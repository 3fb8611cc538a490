/*
 * Sends display and exposure events through EventTrack, each method mapping its arguments onto
 * fixed keys under one event name; no state is shared, so calls may come in any order.
 */
package com.elrelio.logic.sys.eventreport.umeng

import com.elrelio.logic.sys.eventreport.EventTrack

object MBA_Display {
    /**主要功能页面展示*/
    fun reportMainPageDisplay(pageName: String) {
        EventTrack.report("main_function_page_display", "page_name" to pageName)
    }

    /**导航条曝光，标签名或页面位置为空时不上报*/
    fun reportTabNavigationDisplay(tabName: String?, pagePosition: String?) {
        // Either null argument drops the whole event rather than sending a partial one.
        if (tabName==null) return
        if (pagePosition==null) return
        EventTrack.report("tab_navigation_view", "tab_name" to tabName, "page_position" to pagePosition)
    }

    /**统计各种形式的广告展示情况*/
    fun reportAdDisplay(adType: String, pagePosition: String, moduleName: String, adName: String, adId: String) {
        EventTrack.report("advertisement_display", "ad_type" to adType,
            "page_position" to pagePosition, "module_name" to moduleName,
            "ad_name" to adName, "ad_id" to adId)
    }


}
