/*
 * Stateless action that calls jumpWechat on the player view it receives.
 */
package com.elrelio.logic.module.course.new_course.contracts

internal object SubscribeJumpWechatAction : (CoursePlayerView) -> Unit {
    override fun invoke(playerView: CoursePlayerView) {
        playerView.jumpWechat()
    }
}
