/*
 * Presents a dim-backed lesson-plan editor dialog that closes on outside touches. The caller
 * passes the plan through setDefaultPlan before showing. onCreate reads it once to fill the views
 * and seeds sectionCount from the plan's daily section number. The plus and minus buttons keep
 * sectionCount within 1 to 10 and tint themselves at the limits. Confirm packs the count and the
 * week picker's selection into a LessonPreReq for onConfirm.
 */
package com.elrelio.logic.module.study.dialog

import android.app.Activity
import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.elneren.common.ext.color
import com.elneren.common.ext.getDp
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elneren.common.util.getString
import com.elrelio.logic.R
import com.elrelio.logic.module.study.ui.LessonPlanWeekView
import com.elrelio.service_lib.api.bean.LessonPlanPreResp
import com.elrelio.service_lib.api.bean.LessonPreReq
import per.goweii.anylayer.dialog.DialogLayer

class UpdateLessonPlanDialog(
    private val activity : Activity,
    private val onChooseSection: () -> Unit,
    private val onConfirm: (lessonPreReq: LessonPreReq) -> Unit,
) : DialogLayer(activity) {
    /**
     * Plan supplied by setDefaultPlan. While it is null, onCreate binds nothing and attaches no
     * click handlers, not even for close.
     */
    private var lessonPlanResp: LessonPlanPreResp? = null
    /**
     * Daily section count being edited; it starts from the plan and is the value sent on confirm.
     */
    private var sectionCount: Int = 0

    init {
        contentView(R.layout.dialog_update_lesson_plan)
        backgroundDimDefault()
        cancelableOnTouchOutside(true)
    }

    /**
     * Takes effect only if called before the layer is created, because onCreate reads the plan
     * once. Returns this for chaining.
     */
    fun setDefaultPlan(resp: LessonPlanPreResp): UpdateLessonPlanDialog {
        lessonPlanResp = resp
        return this
    }

    override fun onCreate() {
        super.onCreate()
        val view = contentView ?: return
        lessonPlanResp?.let { resp ->
            with(view) {
                findViewById<TextView>(R.id.tv_plan_name).text = resp.courseTitle
                findViewById<TextView>(R.id.tv_description).text =
                    resp.description(getString(R.string.lesson_plan_description))
                // The count row appears only for custom plans. Choosing sections is also hidden
                // once dxLessonJoined is set, and the tips text shows instead.
                findViewById<LinearLayout>(R.id.layout_section_count).visible(resp.isCustomPlan)
                findViewById<LinearLayout>(R.id.layout_select_section).visible(
                    resp.isCustomPlan && !resp.dxLessonJoined
                )
                findViewById<TextView>(R.id.tv_tips).visible(resp.dxLessonJoined)

                findViewById<LessonPlanWeekView>(R.id.lesson_plan_week).apply {
                    setStudyWeek(resp.weekIndexStudyList, true)
                }

                findViewById<TextView>(R.id.tv_section_count).text =
                    resp.sectionNumDaily.toString()
                // Seeded before initSectionCountView, so the limit tints match the starting value.
                this@UpdateLessonPlanDialog.sectionCount = resp.sectionNumDaily
                val btnAddSection = findViewById<ImageView>(R.id.btn_add_section)
                val btnMinusSection = findViewById<ImageView>(R.id.btn_minus_section)
                initSectionCountView(btnAddSection, btnMinusSection)
                findViewById<ImageView>(R.id.iv_close).click { dismiss() }
                findViewById<LinearLayout>(R.id.layout_select_section).click { onChooseSection() }
                findViewById<ImageView>(R.id.btn_minus_section).click {
                    onSectionCountMinus(
                        findViewById(R.id.tv_section_count),
                        findViewById(R.id.btn_add_section),
                        findViewById(R.id.btn_minus_section)
                    )
                }
                findViewById<ImageView>(R.id.btn_add_section).click {
                    onSectionCountAdd(
                        findViewById(R.id.tv_section_count),
                        findViewById(R.id.btn_add_section),
                        findViewById(R.id.btn_minus_section)
                    )
                }
                // The request uses the count as last changed by the plus and minus buttons, and
                // onConfirm runs before the dialog dismisses.
                findViewById<TextView>(R.id.btn_confirm).click {
                    onConfirm(
                        LessonPreReq(
                            sectionNumDaily = sectionCount,
                            weekIndexStudyList = findViewById<LessonPlanWeekView>(R.id.lesson_plan_week).fetchSelectWeek().toMutableList()
                        )
                    )
                    dismiss()
                }
            }
        }
        // Asks for a new layout pass after the visibility changes above.
        view.requestLayout()
    }

    /**
     * Works only once the content view exists. It overwrites the description with the com_section
     * text formatted with totalCount, then " | " and totalTime; for example, totalTime "6h" ends
     * the text in " | 6h".
     */
    fun refreshStudyInfo(totalCount: Int, totalTime: String) {
        contentView?.findViewById<TextView>(R.id.tv_description)?.let {
            val text = activity.getString(R.string.com_section)
            it.text = "${String.format(text, totalCount).plus(" | ")}$totalTime"
        }
    }

    private fun addTouchArea(view: View) {
        val parent = view.parent as? ViewGroup ?: return
        if (view.layoutParams is ViewGroup.MarginLayoutParams) {
        }
        val rect = Rect()
        view.getHitRect(rect)
        rect.inset((-20).getDp(), (-20).getDp())
        parent.touchDelegate = TouchDelegate(rect, view)
    }

    /**
     * Tints minus with the prompt color when the starting count is exactly 1, and plus when it is
     * exactly 10. Any other start leaves both untinted.
     */
    private fun initSectionCountView(addSection: ImageView, minusSection: ImageView) {
        when (sectionCount) {
            1 -> {
                minusSection.setColorFilter(activity.color(R.color.mba_prompt_text_color))
            }
            10 -> {
                addSection.setColorFilter(activity.color(R.color.mba_prompt_text_color))
            }
        }
    }

    /**
     * Steps up by one and stops at 10. Going from 9 to 10 tints plus as the limit, and going from
     * 1 to 2 restores minus to the enabled color.
     */
    private fun onSectionCountAdd(
        tvSectionCount: TextView,
        addSection: ImageView,
        minusSection: ImageView
    ) {
        //最大10
        if (sectionCount == 10) return
        sectionCount++
        tvSectionCount.text = sectionCount.toString()
        if (sectionCount == 10) {
            addSection.setColorFilter(activity.color(R.color.mba_prompt_text_color))
        }
        if (sectionCount == 2) {
            minusSection.setColorFilter(activity.color(R.color.colorSectionCountEnable))
        }
    }

    /**
     * Mirrors the add step: it stops at 1, tints minus on reaching 1, and restores plus when going
     * from 10 to 9.
     */
    private fun onSectionCountMinus(
        tvSectionCount: TextView,
        addSection: ImageView,
        minusSection: ImageView
    ) {
        //最小1，大于1才能-
        if (sectionCount == 1) return

        sectionCount--
        tvSectionCount.text = sectionCount.toString()

        if (sectionCount == 1) {
            minusSection.setColorFilter(activity.color(R.color.mba_prompt_text_color))
        }
        if (sectionCount == 9) {
            addSection.setColorFilter(activity.color(R.color.colorSectionCountEnable))
        }
    }
}
