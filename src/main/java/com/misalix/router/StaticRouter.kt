/*
 * Builds the assessment-report address, picking the test host when MbaBuildConfig.debug() is true.
 */
package com.misalix.router

import com.elrelio.logic.config.MbaBuildConfig

object StaticRouter {

    // 我的页面 - 测评按钮 - 测评报告
    const val TEST_IN_MINE = "https://webapp.hd.exam-app.example/globalmba/assessment?shareEnable=false&version="

    // 测试环境
    const val TEST_IN_MINE_DEV = "https://webappqa.exam-app.example/globalmba/assessment?shareEnable=false&version="

    /**
     * Current epoch milliseconds fill the trailing version value, and then needSign=true is
     * appended.
     */
    fun testInMine() = if (MbaBuildConfig.debug()) {
        TEST_IN_MINE_DEV + System.currentTimeMillis() + "&needSign=true"
    } else {
        TEST_IN_MINE + System.currentTimeMillis() + "&needSign=true"
    }
}
