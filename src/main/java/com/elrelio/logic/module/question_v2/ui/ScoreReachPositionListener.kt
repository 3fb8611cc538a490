/*
 * One-shot layout listener attached to the score-reach label by ScoreReachLayoutListener. When the
 * label lays out, it moves the marker image to the reached/aim ratio of the bar width. It then
 * centres the label, v, on the marker, capped 8dp left of the aim label and floored at 0.
 */
package com.elrelio.logic.module.question_v2.ui

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.elneren.common.ext.getDp
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.AIDXStudy

/**
 * 分数达成率位置调整
 */
class ScoreReachPositionListener(private val aidxStudy: AIDXStudy, private val root: View) : View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        // Detaching first ensures the positioning happens only on this layout.
        v.removeOnLayoutChangeListener(this)
        val reachRatio = (aidxStudy.scoreReach.toFloat() / aidxStudy.scoreAim).coerceIn(0f, 1f)
        val reachImgTranslateX = reachRatio * root.findViewById<FrameLayout>(R.id.fl_score).width
        root.findViewById<ImageView>(R.id.iv_score_reach).translationX = reachImgTranslateX
        // Here v is the label itself, so its now-final width is used.
        val maxTextTranslateX = (root.findViewById<TextView>(R.id.tv_score_aim).left - v.width) - getDp(8f)
        var reachTextTranslateX = reachImgTranslateX - v.width / 2f
        if (reachTextTranslateX > maxTextTranslateX) {
            reachTextTranslateX = maxTextTranslateX.toFloat()
        }
        // Checked after the ceiling, so 0 takes precedence if the aim label sits too far left.
        if (reachTextTranslateX < 0f) {
            reachTextTranslateX = 0f
        }
        v.translationX = reachTextTranslateX
    }
}
