/*
 * Builds the handout font-size label by putting the size's text into a localized format string.
 */
package com.elrelio.logic.module.course.utils

import android.content.Context
import com.elrelio.common.res.constant.HandoutFontSize
import com.elrelio.logic.R

fun Context.formatHandoutFontSize(handoutFont: HandoutFontSize): String {
    return String.format(getString(R.string.handouts_font_size), handoutFont.text)
}
