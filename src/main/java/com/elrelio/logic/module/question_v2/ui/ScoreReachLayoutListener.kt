/*
 * Places the score-reach marker image along the score bar at the reached/aim ratio and positions
 * its label near it, kept within the area left of the aim label. The label is only positioned once
 * its width is known. If it has not been laid out yet, the work is handed to a
 * ScoreReachPositionListener attached to the label. Each listener removes itself on its first
 * callback, so it runs only once.
 */
package com.elrelio.logic.module.question_v2.ui

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.ViewCompat

import com.elneren.common.ext.getDp
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.AIDXStudy

/**
 * 分数达成位置调整，分数文字未完成布局时等其布局后再调整
 */
class ScoreReachLayoutListener(private val root: View, private val aidxStudy: AIDXStudy) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {

        // Removing the listener first makes this a one-shot adjustment, so later layout passes of
        // v do not trigger it again.
        v.removeOnLayoutChangeListener(this)
        val tvScoreReach = root.findViewById<TextView>(R.id.tv_score_reach)
        if (ViewCompat.isLaidOut(tvScoreReach) && !tvScoreReach.isLayoutRequested){
            // Example: scoreReach 60 and scoreAim 80 give 0.75. A ratio above 1 is clamped to 1,
            // so the marker never passes the bar end.
            val reachRatio = (aidxStudy.scoreReach.toFloat() / aidxStudy.scoreAim).coerceIn(0f, 1f)
            val reachImgTranslateX = reachRatio * root.findViewById<FrameLayout>(R.id.fl_score).width
            root.findViewById<ImageView>(R.id.iv_score_reach).translationX = reachImgTranslateX
            // Upper bound: the label must end 8dp before the aim label's left edge.
            val maxTextTranslateX = (root.findViewById<TextView>(R.id.tv_score_aim).left - tvScoreReach.width) - getDp(8f)
            // Centre the label on the marker: with a bar width of 400 and a label width of 100,
            // this gives 300 - 50 = 250.
            var reachTextTranslateX = reachImgTranslateX - tvScoreReach.width / 2f
            if (reachTextTranslateX > maxTextTranslateX) {
                reachTextTranslateX = maxTextTranslateX.toFloat()
            }
            // The floor is applied after the ceiling, so it wins when the bound is negative.
            if (reachTextTranslateX < 0f) {
                reachTextTranslateX = 0f
            }
            tvScoreReach.translationX = reachTextTranslateX
        } else {
            // Without a laid-out label, its width would read as 0, so the same calculation waits
            // for the label's next layout.
            tvScoreReach.addOnLayoutChangeListener(ScoreReachPositionListener(aidxStudy, root))
        }
    }
}
