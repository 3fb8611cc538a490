package com.elrelio.service_lib.api.bean

/**loginWay（必填） 0微信 1密码 2验证码 3一键登录 4闪验 5苹果 6微信
mobile（密码登录传）
authCode(验证码登录传)
openId(微信登录见下)
unionId(微信登录见下)
accessToken(微信登录见下)
phoneType(微信登录见下)
verifyId 一键登录时有值
appid 苹果登录有值
asaUuid 苹果登录有值
注：
（微信登录）
微信唤端授权为1
微信二维码授权为0(openId有值)
微信二维码授权为6(phoneType，unionId有值)


mobile 手机号

authCode 验证码

openId (微信唤端授权)

unionId (微信唤端授权)

accessToken (微信唤端授权)

phoneType (微信唤端授权)

verifyId 一键登录|闪验

asaUuid (辅助苹果授权)
 */
data class AuthorReq(
    val loginWay: Int,//loginWay（必填） 0微信 1密码 2验证码 3一键登录 4闪验 5苹果 6微信
    val mobile: String = "",
    val authCode: String = "",
    val openId : String="",//openId(微信登录见下)
    val unionId: String = "",//unionId(微信登录见下)
    val accessToken: String? = "",//accessToken(微信登录见下)
    val phoneType: String = "",//phoneType(微信登录见下)
    val verifyId : String = "",//verifyId 一键登录时有值
    val asaUuid : String = "",//asaUuid 苹果登录有值
    var visitorNew: Boolean = false,
    val appid: String = "",//苹果登录有值
    val sync: String = "",
    val deviceId: String? = "",
    val wechatAppId: String = "",
    val isY30NewGuestLdgWay: Boolean = false,
)
