/*
 * Builds the "function_click", "card_click" and "advertisement_click" events and sends them
 * through EventTrack.report. Every function click carries module_type, page_position and
 * module_name. Each method fixes module_type to its own category, and page_position is either
 * passed in or fixed by the method. Card and ad clicks send their arguments as vararg pairs under
 * their own keys.
 */
package com.elrelio.logic.sys.eventreport.umeng

import com.elrelio.logic.sys.eventreport.EventTrack

object MBA_Click {


    /**
     * 课程功能点击
     */
    fun reportCourseFunClick(viewName: String, funcName: String) {
        // The map overload receives this map itself and adds source_project to it before sending.
        EventTrack.report(
            "function_click",
            mutableMapOf("module_type" to "课程功能", "page_position" to viewName, "module_name" to funcName)
        )
    }

    /**
     * 题库功能点击
     */
    fun reportQuesBankFunClick(viewName: String, funcName: String) {
        EventTrack.report(
            "function_click",
            mutableMapOf("module_type" to "题库功能", "page_position" to viewName, "module_name" to funcName)
        )
    }

    /**
     * Page position comes from the flag: true gives "题目解析页" (analysis page), false gives "题目作答页"
     * (answering page).
     */
    fun reportQuesBankFunClick(isResolve: Boolean, funcName: String) {
        EventTrack.report(
            "function_click",
            mutableMapOf(
                "module_type" to "题库功能",
                "page_position" to if (isResolve) "题目解析页" else "题目作答页", "module_name" to funcName
            )
        )
    }


    /**
     * 数据统计功能点击
     */
    fun reportStatisticsFunClick(viewName: String, funcName: String) {
        EventTrack.report(
            "function_click",
            mutableMapOf("module_type" to "数据统计", "page_position" to viewName, "module_name" to funcName)
        )
    }

    /**
     * 我的页面_商城
     */
    fun reportShoppingFunClick(funcName: String) {
        // The shopping entry is reported only from the "我的页" page, so no page argument is needed.
        EventTrack.report(
            "function_click",
            mutableMapOf("module_type" to "商城功能", "page_position" to "我的页", "module_name" to funcName)
        )
    }

    /**
     * 院校功能
     */
    fun reportSchoolFunClick(viewName: String, funcName: String) {
        EventTrack.report(
            "function_click",
            mutableMapOf("module_type" to "院校功能", "page_position" to viewName, "module_name" to funcName)
        )
    }

    /**
     * 其他功能点击
     */
    fun reportOtherFunClick(viewName: String, funcName: String) {
        EventTrack.report(
            "function_click",
            mutableMapOf("module_type" to "其他", "page_position" to viewName, "module_name" to funcName)
        )
    }


    /**
     * 功能卡片点击上报
     * @param pagePosition 页面名称
     * @param cardStyle 模块类型；function-功能模块 course-课程模块
     * @param cardName 功能模块名称
     * function时-功能模块名称，course时-课程标题
     * @param groupName 组标题
     * @param tabName 子标题
     */
    fun reportCardClick(
        pagePosition: String,
        cardStyle: String,
        cardName: String,
        groupName: String? = "",
        tabName: String? = ""
    ) {
        // Null or omitted groupName and tabName are both sent as empty strings, because
        // EventTrack.report replaces nulls.
        EventTrack.report(
            "card_click",
            "page_position" to pagePosition,
            "card_style" to cardStyle,
            "card_name" to cardName,
            "group_name" to groupName,
            "tab_name" to tabName
        )
    }

    /**
     * Sends the same payload as TimeEventTrack.reportAdClick, but without the elapsed-time key.
     */
    fun reportAdClick(
        adType: String,
        pagePosition: String,
        moduleName: String,
        adName: String,
        adId: String
    ) {
        EventTrack.report(
            "advertisement_click",
            "ad_type" to adType,
            "page_position" to pagePosition,
            "module_name" to moduleName,
            "ad_name" to adName,
            "ad_id" to adId
        )
    }
}
