/*
 * Names the view's content source, plus a value for not yet set.
 */
package com.elrelio.logic.module.roomkit.engine

enum class ICRLiveMode {
    //白板
    TYPE_WHITE_BOARD,
    //摄像头
    TYPE_CAMERA,
    //屏幕分享
    TYPE_SCREEN_SHARING,
    //未初始化
    TYPE_NOT_INIT,
}
