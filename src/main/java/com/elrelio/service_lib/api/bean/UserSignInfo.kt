/*
 * Carries a user's sign-in state: coin and dsb reward configs, streak and total counts, and
 * today's status.
 */
package com.elrelio.service_lib.api.bean

/**
 * Only isNotifyEnable has a default (false); every other field is nullable and must be passed.
 */
data class UserSignInfo(
    /**
     * 金币配置
     */
    var coinConfig: List<CoinConfig>?,
    /**
     * dsb配置
     */
    var dsbConfig: List<DSBConfig>?,
    /**
     * 连续签到天数
     */
    var continuousDays: Int?,
    /**
     * 是否签到
     */
    var todaySignIn: Boolean?,
    /**
     * 用户id
     */
    var userid: Int?,
    var isNotifyEnable: Boolean = false,
    /**
     * 累计签到
     */
    val totalSignin: Int?

)
