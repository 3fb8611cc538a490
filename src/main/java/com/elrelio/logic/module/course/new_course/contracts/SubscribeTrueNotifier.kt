package com.elrelio.logic.module.course.new_course.contracts

/**
 * Holds a view action that always marks the screen as subscribed.
 */
internal val SubscribeTrueNotifier: (CoursePurchaseView) -> Unit = { it.updateSubscribe(true) }
