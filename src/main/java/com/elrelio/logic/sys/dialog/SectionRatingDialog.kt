/*
 * Shows a dialog that collects a star rating and an optional set of selectable label chips, then
 * passes both to a callback. Callers set the labels and the callback with the chained setters
 * before showing it. Each time the dialog appears it resets the rating and rebuilds the chips from
 * the stored label list. Submit is enabled only for a rating above zero. On submit, the checked
 * chips' tags are joined into one string and handed to the callback together with the rating, and
 * then the dialog closes.
 */
package com.elrelio.logic.sys.dialog

import android.animation.Animator
import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.view.forEach
import com.google.android.flexbox.FlexboxLayout
import com.elneren.common.drawable_ext.ColorStateListBuilder
import com.elneren.common.drawable_ext.SelectorBuilder
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.dp
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.EvaluateLabel
import per.goweii.anylayer.Layer
import per.goweii.anylayer.dialog.DialogLayer
import per.goweii.anylayer.utils.AnimatorHelper

/**
 * @Description 小节评分弹窗
 */
class SectionRatingDialog(val context: Context) : DialogLayer(context) {

    /**
     * One listener is shared by every chip: a checked chip gets bold text and an unchecked one
     * goes back to normal weight.
     */
    private val onCheckBoxListener =
        CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                buttonView.typeface = Typeface.DEFAULT_BOLD
            }
            if (!isChecked) {
                buttonView.typeface = Typeface.DEFAULT
            }
        }
    /**
     * These lookups resolve on first use, which happens in onCreate or later, after the content
     * layout has been set.
     */
    private val flexBox by lazy {
        requireView<FlexboxLayout>(
            R.id.flex_box
        )
    }
    private val ratingBar by lazy { requireView<RatingBar>(R.id.rating_bar) }
    /**
     * This holds a copy of the labels given to setLabels, which onAppear reads each time to
     * rebuild the chips.
     */
    private var labels: ArrayList<EvaluateLabel> = arrayListOf()
    private val btnSubmit by lazy { requireView<TextView>(R.id.btnSubmit) }
    private val ivClose by lazy { requireView<ImageView>(com.misalix.router.R.id.iv_close) }
    /**
     * The callback gets the comma-joined label types as its receiver and the rating progress as
     * its argument; when it is null, submitting only dismisses.
     */
    private var onSubmit: (String.(Int) -> Unit)? = null


    init {
        contentView(R.layout.dialog_section_appraise)
        backgroundDimDefault()
        contentAnimator(object : Layer.AnimatorCreator {
            override fun createInAnimator(target: View): Animator? {
                return AnimatorHelper.createAlphaInAnim(target)
            }

            override fun createOutAnimator(target: View): Animator? {
                return AnimatorHelper.createAlphaOutAnim(target)
            }
        })

    }

    /**
     * Each chip has a fixed size and top/right margins so the FlexboxLayout can wrap them into
     * rows. The button drawable is removed, so only the background and the text color show whether
     * a chip is checked.
     */
    private fun createLabelView(): CheckBox {
        val checkBox = CheckBox(context)
        val layoutParams = FlexboxLayout.LayoutParams(82.dp, 28.dp)
        layoutParams.topMargin = 8.dp
        layoutParams.rightMargin = 8.dp
        checkBox.layoutParams = layoutParams
        checkBox.gravity = Gravity.CENTER
        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        checkBox.setButtonDrawable(0)

        checkBox.background = SelectorBuilder().apply {
            setChecked(
                ShapeBuilder().apply {
                    corner(14f)
                    solid("#1A2066FF")
                }.build()
            )
            setNormal(
                ShapeBuilder().apply {
                    corner(14f)
                    stroke(R.color.mba_prompt_text_color, 0.5f)
                }.build()
            )
        }.build()


        checkBox.setTextColor(ColorStateListBuilder(R.color.mba_second_text_color).apply {
            checked(R.color.mba_theme_normal_color)
        }.build())
        checkBox.setOnCheckedChangeListener(onCheckBoxListener)
        checkBox.isChecked = false
        return checkBox
    }


    override fun onCreate() {
        super.onCreate()
        // Because onAppear resets progress to zero, the user must choose a rating before submit
        // takes effect.
        ratingBar.setOnRatingBarChangeListener { _, rating, _ ->
            btnSubmit.isEnabled = rating > 0
        }
        btnSubmit.click {
            doSubmit()
        }
        ivClose.click {
            dismiss()
        }
    }

    /**
     * Clearing the rating and the chips here makes a reused dialog start with no earlier
     * selection.
     */
    override fun onAppear() {
        super.onAppear()
        //重置ratingBar进度
        ratingBar.progress = 0
        //重置标签
        flexBox.removeAllViews()
        labels.forEach {
            flexBox.addView(
                createLabelView().apply {
                    text = it.labelName
                    // The tag keeps the labelType, which doSubmit reads back; the chip's text
                    // shows the labelName.
                    tag = it.labelType
                })
        }

    }

    /**
     * The list is copied, so later changes to the caller's list have no effect; new labels appear
     * the next time the dialog is shown.
     */
    fun setLabels(labels: List<EvaluateLabel>): SectionRatingDialog {
        this.labels.clear()
        this.labels.addAll(labels)
        return this
    }

    fun setCallBack(callback: (String.(Int) -> Unit)): SectionRatingDialog {
        this.onSubmit = callback
        return this
    }

    /**
     * Checked chips are collected in display order. For example, chips tagged 1, 2 and 3 with the
     * first and third checked give "1,3", and no checked chips give an empty string. The rating
     * sent is the bar's integer progress.
     */
    private fun doSubmit() {
        val tags = arrayListOf<String>()
        flexBox.forEach {
            if (it is CheckBox && it.isChecked) {
                tags.add(it.tag.toString())
            }
        }
        val rating: Int = ratingBar.progress
        onSubmit?.invoke(tags.joinToString(","), rating)
        dismiss()
    }
}
