/*
 * Extension that defers a topic view's height update to its message queue; a null receiver does
 * nothing.
 */
package com.elrelio.logic.module.question.v2

import com.elrelio.logic.module.question.v2.topic.QuesTopicView

// 在视图的消息队列中延后更新高度
fun QuesTopicView?.postUpdateHeight(height: Int, isInclude: Boolean = true) {
    this?.post { this.updateHeight(height, isInclude) }
}
