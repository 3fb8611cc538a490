/*
 * Lists the events that can trigger an upload record, each with only a display label. The
 * constants have no numeric code, so their name or ordinal is their only identity, and reordering
 * them changes every ordinal after the move.
 */
package com.elrelio.common.res.constant

enum class UploadRecordBeFrom(val string: String) {
    PLAYER_GLOBAL_COURSE("免联考播放器"),
    NET_CHANGE("网络切换"),
    LIVE_EDN("直播结束"),
    LIVE_PAGE_FINISH("直播页面关掉"),
    PLAYER_PAGE_FINISH("播放页面关掉"),
    PLAYER_VOD_END("视频播放结束"),
    PLAYER_AUDIO_END("音频播放结束"),
    PLAYER_SWITCH_SECTION("切换小节"),
    LIVE_WINDOW_END("直播小窗结束"),
    LIVE_WINDOW_CLOSE("直播小窗关闭"),
    LOCAL_PAGE_FINISH("本地播放页关掉"),
    LOCAL_NEXT("本地播放下一节"),
    LOCAL_SELECT_SECTION("本地播放选节"),
    LOCAL_END("本地播放结束"),
    PLAYER_PLAN_END("计划播放结束"),
    PLAYER_PLAN_SWITCH("计划切换小节"),
    ICR_LIVE("互动课堂"),
    PLAYER_JOIN_PLAN("播放器加入计划"),
    QUES_VIDEO_ANALYZE("试题视频解析"),
    QUES_VIDEO_OCR_SEARCH("拍照搜题视频解析")
}
