/*
 * Adds an incoming chat message as a danmu on the live view; nothing happens while that view is
 * null.
 */
package com.elrelio.logic.module.course.new_course.ui

import com.elrelio.logic.module.fastlive.view.FastLiveRootView
import com.elrelio.logic.sys.im.MsgDetail

/**
 * 将新消息作为弹幕添加到直播视图
 */
fun CourseLiveActivity.showNewMessageDanmu(msgDetail: MsgDetail) {
    fastLiveRootView?.addDanmu(msgDetail)
}
