/*
 * Maps integer codes 1 to 3 to three font sizes, each paired with a display label.
 */
package com.elrelio.common.res.constant

enum class HandoutFontSize(val type: Int, val text: String) {

    HANDOUTS_FONT_SMALL(1,"小"),

    HANDOUTS_FONT_MEDIUM(2,"中"),

    HANDOUTS_FONT_BIG(3,"大");

    companion object {

        fun fetch(type: Int): HandoutFontSize {

            // Unknown codes, such as 0 or 7, fall back to the medium size, so the result is never
            // null.
            return values().find { it.type == type } ?: HANDOUTS_FONT_MEDIUM
        }
    }
}
