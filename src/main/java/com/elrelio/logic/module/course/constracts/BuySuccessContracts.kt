/*
 * Poll interval for order progress after a purchase, three seconds.
 */
package com.elrelio.logic.module.course.constracts

const val MSG_REFRESH_ORDER_DURATION = 3 * 1000L
