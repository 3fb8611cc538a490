/*
 * Shows a message in a centred tip dialog with one right-hand confirm button whose click handler
 * is empty.
 */
package com.elrelio.logic.module.course.new_course.ui

fun analogyToastOfDialog(activity: CourseLiveActivity, msg:String) {
    TipDialog(activity).setTitle("操作提示").setMsg(msg)
        .setOnRightClick("确定", 0, R.drawable.bg_bt_blue_middle2) {

        }
        .setTitleBackground(R.drawable.bg_tmp_dialog_title6)
        .showPopup(TipDialog.Center)
}
