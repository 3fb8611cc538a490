/*
 * Lists the operations a user can perform on the player controls, each with a fixed English
 * description. The constants cover screen mode changes, play and display toggles, seeking and
 * 15-second skips, speed, bitrate and episode choice, handouts, the interaction panel, sharing,
 * download, audio, and landscape-only entries such as adding to a plan or opening homework.
 * Press-and-hold speed-up is reported as separate start and stop events, apart from the single
 * LONG_PRESS event. No behaviour lives here; consumers branch on the constant.
 */
package com.elrelio.logic.module.player.mdoel

/**
 * description is a fixed label per constant and does not always match the constant's name, so code
 * that identifies an event should compare the constant itself. Reordering the constants changes
 * their ordinals.
 */
enum class PlayerOperationEvent(val description: String) {

    /**
     * 用户点击锁定事件
     */
    CLICK_LOCK("user click lock"),

    /**
     * 用户点击笔记
     */
    CLICK_NOTE("user click note"),

    /**
     * 用户点击切换状态
     */
    CLICK_TOGGLE_SHOW_STATE("user click toggle status"),

    /**
     * 用户点击切换播放
     */
    CLICK_TOGGLE_PLAY("user click toggle player"),

    /**
     * 用户点击全屏
     */
    CLICK_FULL("user click full screen"),

    /**
     * 用户点击正常屏事件
     */
    CLICK_NORMAL("user click normal screen"),

    /**
     * 用户点击返回事件
     */
    CLICK_BACK("user click back"),

    /**
     * 用户点击切换下一节事件
     */
    CLICK_NEXT("user click next"),

    /**
     * 滑动进度事件
     */
    SEEK_PROGRESS("user seek progress"),

    /**
     * 长按倍速播放
     */
    LONG_PRESS("user long progress"),

    /**
     * 快进15秒
     */
    CLICK_FORWARD_15S("user click forward 15s"),

    /**
     * 用户点击后退15秒
     */
    CLICK_BACK_15S("user click back 15s"),

    /**
     * 用户点击倍速播放事件
     */
    CLICK_SPEED("user click speed"),

    /**
     * 用户点击清晰度
     */
    CLICK_BITRATE("user click bitrate"),

    /**
     * 用户点击选集
     */
    CLICK_SELECTIONS("user click selections"),

    /**
     * 打开互动
     */
    CLICK_INTERACTION_OPEN("user open interaction"),

    /**
     * 关闭互动
     */
    CLICK_INTERACTION_CLOSE("user close interaction"),

    /**
     * 查看讲义
     */
    CLICK_HANDOUTS("user click handouts"),

    /**
     * 切换讲义页面
     */
    CLICK_HANDOUTS_PAGE_CHANGE("user change page handouts"),

    /**
     * 评价课程
     */
    CLICK_EVALUATE("user click evaluate"),

    /**
     * 点击下载
     */
    CLICK_DOWNLOAD("user click download"),

    /**
     * 竖屏更多
     */
    CLICK_PORT_MORE("user click port more"),

    /**
     * 横屏更多
     */
    CLICK_LAND_MORE("user click land more"),

    /**
     * 点击分享菜单
     */
    CLICK_SHOW_SHARE_MENU("user click show share menu"),

    /**
     * 点击语音播放
     */
    CLICK_AUDIO("user click audio"),

    /**
     * 点击进度热点
     */
    CLICK_SEEKBAR_POINT("user click seekbar point"),

    /**
     * 按住长按开始
     */
    PRESS_SPEED_START("user press speed start"),

    /**
     * 长按快进停止
     */
    PRESS_SPEED_STOP("user press speed stop"),

    /**
     * 横屏加入计划
     */
    CLICK_LAND_ADD_PLAN("user click land add plan"),

    /**
     * 横屏作业
     */
    CLICK_LAND_HOMEWORK("user click land homework"),

    /**
     * 课节重点
     */
    CLICK_SECTION_HIGHLIGHTS("user click section highlights"),

}
