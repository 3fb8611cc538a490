/*
 * Opens the shopping page for each received string, always using the stored live shopping item's
 * title and true.
 */
package com.elrelio.logic.module.course.new_course.ui

import com.elrelio.logic.sys.im.MsgBody

class ShoppingJumpHandler(
    private val activity: CourseLiveActivity,
    private val shopping: MsgBody.LiveShoppingContent
) : (String) -> Unit {

    override fun invoke(url: String) {
        activity.jumpShoppingPage(url, shopping.title, true)
    }
}
