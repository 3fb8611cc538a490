/*
 * Shows a guide overlay for the option-exclude feature as a dialog that the user can close only
 * through its acknowledge text. On entry the acknowledge text slides up from the bottom while the
 * mask tip fades in, and on exit the reverse plays only if the mask is still visible. Tapping the
 * text dismisses the dialog and records through FirstGuide.OptionExclude that the guide was used.
 */
package com.elrelio.logic.module.question.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.elrelio.logic.R
import com.elrelio.logic.sys.utils.FirstGuide
import per.goweii.anylayer.Layer
import per.goweii.anylayer.dialog.DialogLayer
import per.goweii.anylayer.utils.AnimatorHelper

class OptionExcludeGuideDialog(context: Context) : DialogLayer(context) {

    init {
        // With outside touches and the back key both disabled, the click handler at the end of
        // init is the only way for the user to close the dialog.
        cancelableOnTouchOutside(false)
        cancelableOnClickKeyBack(false)
        contentView(R.layout.dialog_option_exclude_guide)
        backgroundColorRes(R.color.colorTranslucentBlack)
        contentAnimator(object : Layer.AnimatorCreator {
            override fun createInAnimator(target: View): Animator {

                // The views are looked up each time an animator is built, from the already
                // inflated content layout.
                val clMask = requireView<RelativeLayout>(R.id.dialog_option_exclude_guide_rl_mask_tip)
                val tvKnow = requireView<TextView>(R.id.dialog_option_exclude_guide_tv_mask_know)

                val animList: MutableList<Animator> = ArrayList()
                animList.add(AnimatorHelper.createBottomInAnim(tvKnow))
                animList.add(AnimatorHelper.createAlphaInAnim(clMask))
                return AnimatorSet().apply { playTogether(animList) }
            }

            override fun createOutAnimator(target: View): Animator {

                val clMask = requireView<RelativeLayout>(R.id.dialog_option_exclude_guide_rl_mask_tip)
                val tvKnow = requireView<TextView>(R.id.dialog_option_exclude_guide_tv_mask_know)

                val animList: MutableList<Animator> = ArrayList()

                // When the mask is hidden the list stays empty, so the AnimatorSet ends at once
                // and the dialog closes without animation.
                if (clMask.visibility == View.VISIBLE) {
                    animList.add(AnimatorHelper.createBottomOutAnim(tvKnow))
                    animList.add(AnimatorHelper.createAlphaOutAnim(clMask))
                }

                return AnimatorSet().apply { playTogether(animList) }
            }
        })
        // The guide is marked used only on a tap of the acknowledge text, not on any other
        // dismissal.
        onClickToDismiss({ _, _ ->
            FirstGuide.OptionExclude.setUsed()
        }, R.id.dialog_option_exclude_guide_tv_mask_know)
    }
}
