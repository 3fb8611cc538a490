package com.elrelio.logic.module.course.new_course.contracts

/**
 * Holds a view action that always marks the screen as not subscribed.
 */
internal val SubscribeFalseNotifier: (CoursePurchaseView) -> Unit = { it.updateSubscribe(false) }
