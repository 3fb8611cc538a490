/*
 * Holds app-wide constants: list and history sizes, bundled font file names, splash and carousel
 * timings, the API cache size and a home dialog switch.
 */
package com.elrelio.logic.sys

object Config {

    const val SEARCH_HISTORY_COUNT = 10
    const val COURSE_INDEX_CHOOSE_LIMIT = 40
    const val COURSE_INDEX_CHOOSE_COUNT = 20
    const val MINE_QUES_PRINT_MAX_COUNT = 100
    const val FONT_NAME_NUM_BOLD = "D-DIN-PRO-800-ExtraBold.otf"
    const val FONT_NAME_TEXT_OSWALD_REGULAR = "Oswald-Regular.ttf"
    const val FONT_NAME_TEXT_SHU_HEI_TI = "AlimamaShuHeiTi-Bold.ttf"

    /**
     * 3 * 1000 = 3000.
     */
    const val DISCOVERY_NEWS_FLIP_DURATION = 3*1000

    /**
     * 500 + 500 = 1000.
     */
    const val SPLASH_LOGO_ANIM_DURATION = 500L + 500
    const val SPLASH_AD_DURATION = 5 * 1000L
    const val SPLASH_NO_AD_DURATION = 0L  // 无广告
    const val SPLASH_GET_AD_DURATION = 5 * 1000L // 在加载中, 超过这么长时间没响应, 就前往

    const val SCHOOL_LIST_PRE_PAGE_SIZE = 20

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    const val API_CACHE_MAX_SIZE = 10 * 1024 * 1024L // 存储大小为10M

    const val RECENT_LIVE_SHOW_COUNT = 1 // 首页最近直播间显示条数
    const val HOME_DIALOG_AD_ALWAYS_SHOW = false //为true首页弹窗广告一直显示
}
