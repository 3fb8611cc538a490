/*
 * Holds system configuration values as one immutable record, including URLs, display names, an
 * optional update descriptor, a live role list and feature flags where 0 hides and 1 shows.
 */
package com.elrelio.service_lib.api.bean

/**
 * Nullable fields may be absent, so callers must check them before use.
 */
data class SysConfig(
        val curVersion: String,
        val iOSIntestVersion: String,
        val sinaName: String,
        val sinaUrl: String,
        val webHome: String,//分享的前缀
        val updateVersion: UpdateVersion?,//更新对象
        val weChatName: String,
        val appDownloadUrl: String,
        val paySuccessCourseUrl: String,//支付成功跳转选课首页
        val shareRegisterDocHome: String?,
        val customerServiceTime: String?,
        val searchDoc: String?,
        val liveRoleList: List<LiveRole>?,
        val xzpg_show_flag:Int,//课程评估开关：默认0隐藏1显示
        val xzpg_show_flag_english:Int,//英文课程评估开关：默认0隐藏1显示
        val schoolSearchDoc: String?,
        val login_onekey_img: String?,//一键登录默认顶部图片
        val login_onekey_title: String?//一键登录默认顶部文字
)
