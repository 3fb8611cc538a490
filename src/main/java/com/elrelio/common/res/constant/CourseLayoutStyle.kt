/*
 * Layout styles of a course label section (Label/Card styleType), numbered as the course list
 * adapter lists them.
 */
package com.elrelio.common.res.constant

enum class CourseLayoutStyle(val type: Int) {
    // 直播
    LIVE(1),
    // 竖版图片
    LEFT_IMG(2),
    // 竖版图片带背景
    LEFT_IMG_ATTACH_BG(3),
    // 横版图片
    TOP_IMG(4),
    // 竖版胶囊
    CAPSULE(5),
    // 学习工具
    TOOL(6),
    // small标题
    SMALL_HEADER(7),
    // 组合顶图
    SUBJECT_TOP_IMG(8),
}
