/*
 * Shows the current handout font size as a label with an arrow, and opens a font size popup
 * anchored to that label when it is clicked. The popup is built lazily on first use. Its show and
 * dismiss hooks flip the arrow, and each size picked in it is passed on to onFontSizeCallBack. The
 * label is set once from the stored preference and afterwards changes only when the host calls
 * onChangeFontSize.
 */
package com.elrelio.logic.module.course.new_course

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.elneren.common.ext.color
import com.elneren.common.util.click
import com.elrelio.common.res.constant.HandoutFontSize
import com.elrelio.logic.R
import com.elrelio.logic.module.course.utils.formatHandoutFontSize
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.dialog.HandoutsFontSizePopup
import per.goweii.anylayer.ktx.doOnDismiss
import per.goweii.anylayer.ktx.doOnShow

class HandoutFontSizeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * Read at each change rather than captured, so it can be reassigned even after the popup
     * exists.
     */
    var onFontSizeCallBack: (HandoutFontSize) -> Unit = {}

    private val fontSizeChangePopup: HandoutsFontSizePopup by lazy {
        HandoutsFontSizePopup(context).apply {
            doOnShow { setFontSettingArrow(true) }
            doOnDismiss { setFontSettingArrow(false) }
            // Only forwards the choice; the label keeps its old text until onChangeFontSize is
            // called.
            onFontSizeChange = { onFontSizeCallBack.invoke(it) }
        }
    }

    init {
        orientation = HORIZONTAL
        inflate(context, R.layout.view_font_size_handouts, this)
        findViewById<TextView>(R.id.tv_font_setting).click {
            fontSizeChangePopup.showAnchor(it)
        }
        findViewById<TextView>(R.id.tv_font_setting).text =
            context.formatHandoutFontSize(UserController.fetchHandoutsFontSize())
    }

    /**
     * Calling this before the first click builds the popup just to dismiss it.
     */
    fun dismiss() {
        fontSizeChangePopup.dismiss()
    }

    fun onChangeFontSize(fontSize: HandoutFontSize) {
        findViewById<TextView>(R.id.tv_font_setting).text = context.formatHandoutFontSize(fontSize)
    }

    /**
     * True while the popup shows an up arrow tinted with the primary text color; false shows a
     * down arrow tinted with the prompt color.
     */
    private fun setFontSettingArrow(showPopup: Boolean) {
        if (showPopup) {
            findViewById<ImageView>(R.id.iv_font_setting_arrow).imageTintList =
                ColorStateList.valueOf(context.color(R.color.mba_primary_text_color))
            findViewById<ImageView>(R.id.iv_font_setting_arrow).setImageResource(R.drawable.iv_black_arrow_up)
        }
        if (!showPopup) {
            findViewById<ImageView>(R.id.iv_font_setting_arrow).imageTintList =
                ColorStateList.valueOf(context.color(R.color.mba_prompt_text_color))
            findViewById<ImageView>(R.id.iv_font_setting_arrow).setImageResource(R.drawable.iv_black_arrow_down)
        }
    }
}
