/*
 * Displays a subtitle over the player: a white, centred, two-line TextView is styled once and then
 * attached or detached by switch.
 */
package com.elrelio.logic.module.player.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import com.elneren.common.ext.setPaddingLeft
import com.elneren.common.ext.setPaddingRight
import com.elrelio.logic.module.player.utils.generateMatchLayoutParams

class PlayerSubtitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : BasePlayerChildView(context, attrs) {

    /**
     * This view is a child only while subtitles are on, so setSubtitle still updates its text
     * while it is detached.
     */
    private val subtitleView = TextView(context)

    init {
        subtitleView.textSize = 16f
        subtitleView.setTextColor(Color.WHITE)
        subtitleView.gravity = Gravity.CENTER
        subtitleView.maxLines = 2
        subtitleView.setPaddingLeft(20)
        subtitleView.setPaddingRight(20)
        visibleThis()
    }

    fun setSubtitle(subtitle:String) {
        subtitleView.text = subtitle
    }

    fun switch(flag:Boolean) {
        if (flag) {
          showSubtitle()
        }
        if(!flag){
            closeSubtitle()
        }
    }

    private fun closeSubtitle(){
        removeAllViews()
    }

    private fun showSubtitle() {
        // The child count guard keeps repeated switch(true) calls from adding the text view twice.
        if(childCount == 0){
            val layoutParams = generateMatchLayoutParams()
            layoutParams.gravity = Gravity.CENTER
            addViewInLayout(subtitleView,0,layoutParams)
            // A colour string from dynamicState that cannot be parsed leaves the white set in
            // init.
            try {
                subtitleView.setTextColor(Color.parseColor(dynamicState.subtitleColor()))
            }catch (e:Exception){
                // 颜色无法解析时保留默认颜色
            }
        }
    }
}
