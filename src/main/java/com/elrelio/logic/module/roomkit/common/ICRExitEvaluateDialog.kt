/*
 * Shows a rating dialog on leaving the room, with a star score and checkable label chips. The
 * caller stores labels with setLabels before showing. Each time the dialog appears, onAppear
 * clears the rating and rebuilds one chip per label, tagged with its labelType. Submit joins the
 * checked tags and passes them with the score to onSubmit. Cancel calls onExit, and both paths
 * then dismiss.
 */
package com.elrelio.logic.module.roomkit.common

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.widget.CheckBox
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.view.children
import com.google.android.flexbox.FlexboxLayout
import com.elneren.common.drawable_ext.SelectorBuilder
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.dp
import com.elneren.common.util.click
import com.elneren.common.util.toastShort
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.EvaluateLabel
import per.goweii.anylayer.dialog.DialogLayer

class ICRExitEvaluateDialog(private val activity: Activity) : DialogLayer(activity) {

    init {
        // Taps outside do not close the dialog and no dim is drawn behind it.
        contentView(R.layout.dialog_icr_exit_evaluate)
            .cancelableOnTouchOutside(false)
            .backgroundDimAmount(0f)

    }

    /**
     * Each view is looked up on first access, which happens in onCreate or onAppear.
     */
    private val flexBox by lazy { requireView<FlexboxLayout>(R.id.flex_box) }
    private val ratingBar by lazy { requireView<RatingBar>(R.id.rating_bar) }
    private val btnSubmit by lazy { requireView<TextView>(R.id.btn_submit) }
    private val btnCancel  by lazy { requireView<TextView>(com.elrelio.common.ui.R.id.btn_cancel) }

    var onExit: (() -> Unit)? = null
    var onSubmit: ((labels: String, score: Int) -> Unit)? = null

    /**
     * setLabels clears and refills this list, so the dialog keeps its own copy rather than the
     * caller's list.
     */
    private var labels: ArrayList<EvaluateLabel> = arrayListOf()

    override fun onCreate() {
        super.onCreate()
        btnSubmit.click {
            doSubmit()
        }
        btnCancel.click {
            onExit?.invoke()
            dismiss()
        }
    }

    override fun onAppear() {
        super.onAppear()
        // Each showing starts unrated and with nothing checked, because the chips below are
        // created fresh.
        ratingBar.progress = 0
        flexBox.removeAllViews()
        labels.forEach {
            flexBox.addView(createLabelView().apply {
                text = it.labelName
                tag = it.labelType
            })
        }
    }

    /**
     * Takes effect at the next onAppear, and returns this so it can be chained before showing.
     */
    fun setLabels(labels: List<EvaluateLabel>): ICRExitEvaluateDialog {
        this.labels.clear()
        this.labels.addAll(labels)
        return this
    }

    private fun doSubmit() {
        // For example, chips tagged 1, 2 and 3 with 1 and 3 checked yield "1,3".
        val checkedLabels = flexBox.children
            .filterIsInstance<CheckBox>()
            .filter { it.isChecked }
            .map { it.tag.toString() }
            .joinToString(separator = ",")
        val score = ratingBar.progress
        // A zero score shows a toast and returns early, so the dialog stays open and onSubmit is
        // not called.
        if (score == 0) {
            ratingBar.context.getString(R.string.please_submit_after_grading).toastShort()
            return
        }
        onSubmit?.invoke(checkedLabels, score)
        dismiss()
    }

    private fun createLabelView() : CheckBox {
        val checkBox = CheckBox(activity)
        checkBox.layoutParams = FlexboxLayout.LayoutParams(76.dp, 30.dp).apply {
            topMargin = 8.dp
            rightMargin = 8.dp
        }
        checkBox.gravity = Gravity.CENTER
        checkBox.textSize = 12f
        // Passing zero drops the check mark, so only the selector background shows whether the
        // chip is checked.
        checkBox.setButtonDrawable(0)
        checkBox.background = SelectorBuilder().apply {
            setChecked(ShapeBuilder().run {
                corner(20f)
                solid("#3D434F")
                build()
            })
            setNormal(ShapeBuilder().run {
                corner(20f)
                stroke("#3D434F", 0.5f)
                build()
            })
        }.build()
        checkBox.setTextColor(Color.parseColor("#B1B4B9"))
        checkBox.isChecked = false
        return checkBox
    }

}
