/*
 * A selectable tile that previews one message style by rendering sample text through
 * LiveMsgStyleView with the given type. Both backgrounds are built once in init, and their fill
 * depends on the orientation at construction time. onChecked and onNormal keep isCheck, the
 * background and the check icon in step. Assigning isCheck directly changes none of the visuals.
 */
package com.elrelio.logic.module.fastlive.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.getDp
import com.elneren.common.ext.getSpFloat
import com.elneren.common.ext.isLandscape
import com.elneren.common.ext.visible
import com.elrelio.logic.R

class MsgStyleChooseView(
    val type: LiveMsgStyleType,
    context: Context
) : FrameLayout(context) {
    private val normalBg: Drawable
    private val checkBg: Drawable

    var isCheck: Boolean = false

    /**
     * Dark fill in landscape and white otherwise; the checked variant adds a blue outline to the
     * same fill.
     */
    init {
        val normalBuilder = ShapeBuilder()
        if (isLandscape) {
            normalBuilder.solid("#FF29282E")
        } else {
            normalBuilder.solid(R.color.white)
        }
        normalBuilder.corner(6f)
        normalBg = normalBuilder.build()

        val checkBuilder = ShapeBuilder()
        checkBuilder.stroke("#FF2066FF", 1f)
        if (isLandscape) {
            checkBuilder.solid("#FF29282E")
        } else {
            checkBuilder.solid(R.color.white)
        }
        checkBuilder.corner(6f)
        checkBg = checkBuilder.build()

        LayoutInflater.from(context).inflate(R.layout.layout_msg_style_choose, this, true)

        // isCheck is always false at this point, so every tile starts in the normal state.
        this.background = if (isCheck) checkBg else normalBg
        findViewById<ImageView>(R.id.iv_checked).visible(isCheck)
        findViewById<LiveMsgStyleView>(R.id.live_msg_style).setModel(
            MsgStyleModel(
                styleType = type,
                content = "你好",
                textColor = Color.WHITE,
                textSize = if (type != LiveMsgStyleType.LMS_NONE) 40.0f else getSpFloat(17)
            )
        )
        // Only styled previews are pulled up by a -2dp top margin; the other margins are copied
        // from the layout so they are kept.
        if (type != LiveMsgStyleType.LMS_NONE) {
            val view = findViewById<LiveMsgStyleView?>(R.id.live_msg_style)
            val topMargin = getDp(-2)
            val leftMargin = (view?.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
            val rightMargin = (view?.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0
            val bottomMargin = (view?.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
            if (view != null) {
                // The cast holds because the child was inflated with this FrameLayout as its root.
                val params = view.layoutParams as FrameLayout.LayoutParams
                params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin)
                view.layoutParams = params
            }
        }
    }

    fun onChecked() {
        isCheck = true
        this.background = checkBg
        findViewById<ImageView>(R.id.iv_checked).visible(true)
    }

    fun onNormal() {
        isCheck = false
        this.background = normalBg
        findViewById<ImageView>(R.id.iv_checked).visible(false)
    }
}
