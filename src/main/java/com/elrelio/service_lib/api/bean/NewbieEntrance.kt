/*
 * Newbie entrance data with a default on every field; only popupBox can change after construction.
 */
package com.elrelio.service_lib.api.bean

data class NewbieEntrance(
        val image : String = "", //图片url
        val isFinishGuide : Boolean = false, //是否完成引导
        val isFinishAll : Boolean = false, //是否全部完成
        var popupBox : Boolean = false,
        val router : String = ""
)
