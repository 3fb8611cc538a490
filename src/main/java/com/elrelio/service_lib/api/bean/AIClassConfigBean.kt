/*
 * Carries a plan configuration in which only aidxStatus must be supplied, and keeps named Int
 * codes in the companion object. The codes are compile-time constants, so callers can compare
 * against them without an instance.
 */
package com.elrelio.service_lib.api.bean

/**
 * Every field except aidxStatus has a default, so a status alone builds an instance; genFlag is
 * nullable yet defaults to -1 rather than null.
 */
data class AIClassConfigBean(

    val aidxStatus: Int,
    val firstDaily: Boolean = false,
    val examRemainDay: Long = 0L,//距离考试还有多少天
    val timeLongUnstudyCurStageName: String = "",//用户当前所在阶段名称
    val genFlag: Int? = -1,
    val dxRole: String? = null,//用户阶段
    val pressLevel: Int = 0, //机器人督促等级
) {
    /**
     * Declaration order does not follow numeric order: DEADLINE 22 and GEN_FAIL 23 come before
     * GEN_WAIT 1, and RESET 20 follows LAST_DAY 21. No constant here has the value 19.
     */
    companion object {

        /**
         * 网络请求错误
         * */
        const val AIDX_NETWORK_ERROR = -10

        /**
         * 全部完成
         */
        const val AIDX_STATUS_ALL_FINISH = 11

        /**
         * 已逾期
         * */
        const val AIDX_STATUS_DEADLINE = 22

        /**
         * AI计划生成失败
         * */
        const val AIDX_STATUS_GEN_FAIL = 23

        /**
         * AI计划生成中
         * [AIDX_STATUS_GEN_WAIT]AI计划生成前
         * [AIDX_STATUS_GEN_DOING]AI计划生成中
         */
        const val AIDX_STATUS_GEN_WAIT = 1
        /**
         * GEN_WAIT and GEN_DOING take codes 1 and 2, and AIDX_NETWORK_ERROR is the only negative
         * code.
         */
        const val AIDX_STATUS_GEN_DOING = 2

        /**
         * 习惯养成
         * [AIDX_STATUS_HABIT_WAIT_EASY]习惯养成克入门未完成或者未通过测试
         * [AIDX_STATUS_HABIT_WAIT_HARD]克进阶未完成或者未通过测试
         * [AIDX_STATUS_HABIT_FINISH]克入门&进阶习惯养成已完成
         */
        const val AIDX_STATUS_HABIT_WAIT_EASY = 3
        const val AIDX_STATUS_HABIT_WAIT_HARD = 4
        const val AIDX_STATUS_HABIT_FINISH = 5
        const val AIDX_STATUS_HABIT_FAIL = 6

        /**
         *  今日任务状态
         * [AIDX_STATUS_TODAY_GENING]今日任务生成中
         * [AIDX_STATUS_TODAY_NO_PLAN]今日无任务
         * [AIDX_STATUS_TODAY_HAVE]今日有任务
         * [AIDX_STATUS_TODAY_FINISHED]今日任务完成
         */
        const val AIDX_STATUS_TODAY_GENING = 7
        /**
         * The today-task codes run from 7 to 10 without gaps, so the range 7..10 matches exactly
         * these four.
         */
        const val AIDX_STATUS_TODAY_NO_PLAN = 8
        const val AIDX_STATUS_TODAY_HAVE = 9
        const val AIDX_STATUS_TODAY_FINISHED = 10

        /**
         * 重排引导
         * [AIDX_STATUS_REARRANGE_OVERFLOW]重排时间溢出
         * [AIDX_STATUS_REARRANGE_EXPIRE]计划重排后过期
         */
        const val AIDX_STATUS_REARRANGE_OVERFLOW = 12
        const val AIDX_STATUS_REARRANGE_EXPIRE = 13

        /**
         * 重学
         * [AIDX_STATUS_RESTUDY_DAY_WAIT_CONFIRM]需要用户配置重学时间
         * [AIDX_STATUS_RESTUDY_DAY_CONFIRMED]用户已提交重学时间
         */
        const val AIDX_STATUS_RESTUDY_DAY_WAIT_CONFIRM = 14
        const val AIDX_STATUS_RESTUDY_DAY_CONFIRMED = 15

        /**
         * 阶段提示
         * [AIDX_STATUS_STAGE_NEXT]进入下一阶段
         * [AIDX_STATUS_STAGE_EXAM]进入阶段测试阶段
         */
        const val AIDX_STATUS_STAGE_NEXT = 16
        const val AIDX_STATUS_STAGE_EXAM = 17

        /**
         * 测试及练习
         * [AIDX_STATUS_EXERCISE]测试及每日模拟考试阶段
         */
        const val AIDX_STATUS_EXERCISE = 18

        /**
         * 考试倒计时提示
         */
        const val AIDX_STATUS_LAST_DAY = 21

        /**
         * 重置页面提示
         */
        const val AIDX_STATUS_RESET = 20

        //用户强度等级
        const val PRESS_LEVEL_EASY = 0
        /**
         * Press levels are a separate scale from 0 to 2, and pressLevel's default of 0 equals
         * PRESS_LEVEL_EASY.
         */
        const val PRESS_LEVEL_NORMAL = 1
        const val PRESS_LEVEL_NERVOUS = 2
    }

}
