/*
 * Maps integer position codes to logo corner placements, with None for position 0.
 */
package com.elrelio.service_lib.api.bean

/**
 * 直播 Logo 位置
 */
enum class LiveLogoGravity(val position: Int) {
    None(0),
    LeftTop(1), LeftBottom(2),
    RightTop(3), RightBottom(4);

    companion object {
        fun get(position: Int): LiveLogoGravity {
            // Any code not listed, such as 7, falls back to None.
            return values().firstOrNull {
                it.position == position
            } ?: None
        }
    }
}
