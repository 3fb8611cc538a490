package com.elrelio.service_lib.api.bean

/**
token（唯一标识，业务接口用于校验登录状态）
isRegister 是否已设置密码 true(是) false (否)
newerPredFlag 是否需要新人引导 true (是) false (否)
bindMobileForce 是否强制绑定手机号 true(是) false (否)
registerGiftDialog 是否展示入会小视频弹窗 true(是) false(否)
 */
data class AuthorResp(
    val token : String,
    val isRegister : Boolean,
    val newerPredFlag : Boolean,
    val bindMobileForce : Boolean,
    val registerGiftDialog : Boolean,
)
