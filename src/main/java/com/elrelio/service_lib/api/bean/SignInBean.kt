/*
 * One row of a multi-type sign-in list: its type is the adapter item type that picks a layout, and
 * data holds an untyped payload.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class SignInBean(
    //类型
    val type: Int,
    //最后一个
    val isLast: Boolean = false,
    //是否限时任务
    val limitTask: Boolean = false,
    val data: Any? = null
) : MultiItemEntity {
    /**
     * Returns type as-is, so the companion codes are the view types.
     */
    override fun getItemType(): Int
        = type

    /**
     * Codes must stay distinct, since each one selects a single layout.
     */
    companion object {
        const val SIGN_WEEK_DAY = 0//顶部一周时间
        const val SIGN_TITLE = 1//标题 每日签到任务
        const val SIGN_TASK = 2//每日签到任务
        const val SIGN_NEW_WEEK_DAY = 3//(新)顶部一周时间
        const val SIGN_NEW_TODAY_TASK_TITLE = 4//（新）当日成长值
        const val SIGN_NEW_TASK = 5//（新）任务
        const val SIGN_NEW_LIMIT_WELFARE = 6//（新）有限任务图标
        const val SIGN_NEW_LIMIT_TASK_TITLE = 8//（新）限时任务标题
        const val SIGN_BANNER = 9//（新）广告
    }
}
