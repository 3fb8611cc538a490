/*
 * Like state codes for an AI reply: neutral 0, liked 1 and not liked 2.
 */
package com.elrelio.logic.module.ai.mdoel

object AILikeStatus {

    const val NORMAL_LIKE = 0           //普通状态-点赞
    const val LIKE = 1                  //点赞
    const val NO_LIKE = 2               //不点赞
}
