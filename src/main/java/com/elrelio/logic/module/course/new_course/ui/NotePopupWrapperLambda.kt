/*
 * Shows a message in a centred tip dialog with one right-hand confirm button whose click handler
 * is empty.
 */
package com.elrelio.logic.module.course.new_course.ui

import com.elrelio.common.ui.dialog.TipDialog

fun analogyToastOfDialog(activity: CourseLiveActivity, msg:String) {
    TipDialog(activity).setTitleText("操作提示").setMsgText(msg)
        .setConformText("确定").onConform(true) {

        }
        .show()
}
