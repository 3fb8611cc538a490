/*
 * Fixed addresses of the agreement pages that the app opens in its web view.
 */
package com.elrelio.common.res.constant

object ComConstant {
    // 隐私政策摘要
    const val PRIVACY_POLICY_SUMMARY = "https://agreement.app.example/app/privacy_summary.html"

    // 会员服务协议
    const val VIP_MEMBER_POLICY = "https://agreement.app.example/app/vip_member_policy.html"
}
