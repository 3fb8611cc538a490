/*
 * Shows a text-marking guide over a translucent backdrop that cannot be closed by touching outside
 * or pressing back. The only way out is a click on the acknowledge view, which dismisses the layer
 * and records the guide as used through FirstGuide. The enter and exit animations move the mask
 * and the button together.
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

class TextMarkGuideDialog(context: Context) : DialogLayer(context) {

    init {
        cancelableOnTouchOutside(false)
                .cancelableOnClickKeyBack(false)
                .contentView(R.layout.dialog_text_mark_guide)
                .backgroundColorRes(R.color.colorTranslucentBlack)
                .contentAnimator(object : Layer.AnimatorCreator {
                    override fun createInAnimator(target: View): Animator {
                        // Both views are looked up again on every animation, so both ids must
                        // exist in dialog_text_mark_guide or requireView fails.
                        val layout = requireView<RelativeLayout>(R.id.dialog_text_mark_guide_rl_mask_tip)
                        val tvMaskKnow = requireView<TextView>(R.id.dialog_text_mark_guide_tv_mask_know)
                        val animators = ArrayList<Animator>()
                        // The button rises from the bottom while the mask fades in, and
                        // playTogether starts both at the same moment.
                        animators.add(AnimatorHelper.createBottomInAnim(tvMaskKnow))
                        animators.add(AnimatorHelper.createAlphaInAnim(layout))

                        return AnimatorSet().apply {
                            playTogether(animators)
                        }
                    }

                    override fun createOutAnimator(target: View): Animator {
                        val layout = requireView<RelativeLayout>(R.id.dialog_text_mark_guide_rl_mask_tip)
                        val tvMaskKnow = requireView<TextView>(R.id.dialog_text_mark_guide_tv_mask_know)

                        val animators = ArrayList<Animator>()
                        // When the mask is not visible the list stays empty, and an empty
                        // AnimatorSet ends at once, so the layer closes without motion.
                        if (layout.visibility == View.VISIBLE) {
                            animators.add(AnimatorHelper.createBottomOutAnim(tvMaskKnow))
                            animators.add(AnimatorHelper.createAlphaOutAnim(layout))
                        }

                        return AnimatorSet().apply {
                            playTogether(animators)
                        }
                    }
                })
                .onClickToDismiss({ _: Layer, _: View ->
                    FirstGuide.TextMarkForRead.setUsed()
                }, R.id.dialog_text_mark_guide_tv_mask_know)
    }
}
