/*
 * Shows a modal confirmation for one of three AI actions. A build method stores an AIActionDialog
 * model and the callbacks for that action, and onAppear later reads the model to set the message,
 * choose a one-button or two-button layout, style the buttons and wire their clicks. A build call
 * must therefore come before the dialog appears. Without a model, onAppear leaves the layout
 * untouched and attaches no click handlers. Every button dismisses first; the right button then
 * routes to the callback for the action type, and the left button calls back only for the import
 * type.
 */
package com.elrelio.logic.module.ai.dialog

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.elrelio.logic.R
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.util.click
import com.elrelio.service_lib.api.bean.AIActionDialog
import per.goweii.anylayer.dialog.DialogLayer

class AIActionConfirmDialog(context: Context) : DialogLayer(context) {
    /**
     * Callbacks stay null until the matching build method sets them. Each is invoked with ?., so
     * an unset one is skipped.
     */
    private var onConfirmRevise: (() -> Unit)? = null
    /**
     * Set only by the build methods. Its actionType and status choose the layout and the click
     * routing in onAppear.
     */
    private var actionModel: AIActionDialog? = null
    private var onAgainGeneratedPlan: (() -> Unit)? = null
    private var onAgain: (() -> Unit)? = null
    private var onImport: (() -> Unit)? = null

    init {
        contentView(R.layout.dialog_ai_action_confim)
        backgroundDimDefault()
        cancelableOnTouchOutside(false)
    }

    override fun onAppear() {
        super.onAppear()
        // Because of this early return, a dialog shown without a build call keeps the raw layout
        // and none of its buttons respond.
        if (actionModel == null){
            return
        }
        contentView?.apply {
            findViewById<TextView>(R.id.tv_msg_content).text = actionModel?.msg
            when(actionModel!!.actionType){
                CONFIRM_TYPE_TARGET_SCHOOL -> {
                    findViewById<LinearLayout>(R.id.layout_action).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.btn_single_action).visibility = View.GONE
                    findViewById<TextView>(R.id.btn_left_action).background = getLeftAction()
                    findViewById<TextView>(R.id.btn_right_action).background = getRightAction()
                    findViewById<TextView>(R.id.btn_left_action).text = "取消"
                    findViewById<TextView>(R.id.btn_right_action).text = "确认"
                }
                CONFIRM_TYPE_GENERATED_PLAN -> {
                    // Only the over-limit status gets the single acknowledgement button, and both
                    // regenerate statuses get the two-button row. Any other status changes
                    // neither, so visibility stays as the layout file defines it.
                    when(actionModel!!.status){
                        STATUS_GENERATED_EXCEED -> {
                            findViewById<LinearLayout>(R.id.layout_action).visibility = View.GONE
                            findViewById<TextView>(R.id.btn_single_action).background = getCenterAction()
                            findViewById<TextView>(R.id.btn_single_action).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.btn_single_action).text = "好的"
                        }
                        STATUS_GENERATE_ING_RE, STATUS_GENERATED_RE -> {
                            findViewById<LinearLayout>(R.id.layout_action).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.btn_single_action).visibility = View.GONE
                            findViewById<TextView>(R.id.btn_left_action).background = getLeftAction()
                            findViewById<TextView>(R.id.btn_right_action).background = getRightAction()
                            findViewById<TextView>(R.id.btn_left_action).text = "取消"
                            findViewById<TextView>(R.id.btn_right_action).text = "重新生成"
                        }
                    }
                }
                CONFIRM_TYPE_IMPORT -> {
                    findViewById<LinearLayout>(R.id.layout_action).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.btn_single_action).visibility = View.GONE
                    findViewById<TextView>(R.id.btn_left_action).background = getLeftAction()
                    findViewById<TextView>(R.id.btn_right_action).background = getRightAction()
                    findViewById<TextView>(R.id.btn_left_action).text = "重新填写"
                    findViewById<TextView>(R.id.btn_right_action).text = "导入"
                }
            }
            // The single button only closes the dialog and never triggers a callback.
            findViewById<TextView>(R.id.btn_single_action).click { dismiss() }
            // For the import type this also calls onAgain. For the other types the left button
            // acts purely as cancel.
            findViewById<TextView>(R.id.btn_left_action).click {
                dismiss()
                when(actionModel!!.actionType) {
                    CONFIRM_TYPE_IMPORT ->if (CONFIRM_TYPE_IMPORT == actionModel!!.actionType ){
                        onAgain?.invoke()
                    }
                }
            }
            // The action type maps to one callback. For example, type 2 calls onAgainGeneratedPlan
            // whatever its status.
            findViewById<TextView>(R.id.btn_right_action).click {
                dismiss()
                when(actionModel!!.actionType){
                    CONFIRM_TYPE_TARGET_SCHOOL -> onConfirmRevise?.invoke()
                    CONFIRM_TYPE_GENERATED_PLAN -> onAgainGeneratedPlan?.invoke()
                    CONFIRM_TYPE_IMPORT -> onImport?.invoke()
                }
            }
        }

    }


    /**
     * Builds an outlined pill with a width-1 light-grey stroke. The 99 corner radius keeps short
     * buttons fully rounded.
     */
    private fun getLeftAction(): Drawable{
        return ShapeBuilder().apply {
            stroke("#FFEEEEEE",1F)
            corner(99F)
        }.build()
    }

    /**
     * Builds a filled dark pill for the primary action. getCenterAction builds the same shape for
     * the single button.
     */
    private fun getRightAction(): Drawable{
        return ShapeBuilder().apply {
            solid("#FF212838")
            corner(99F)
        }.build()
    }

    private fun getCenterAction(): Drawable{
        return ShapeBuilder().apply {
            solid("#FF212838")
            corner(99F)
        }.build()
    }

    /**
     * Returns this so the call can be chained. The status 0 here is never read, because onAppear
     * checks status only for the generated-plan type.
     */
    fun buildTargetSchool(confirmRevise: () -> Unit): AIActionConfirmDialog {
        actionModel =
            AIActionDialog(CONFIRM_TYPE_TARGET_SCHOOL, 0, "你当前已有目标院校，是否修改？")
        onConfirmRevise = confirmRevise
        return this
    }

    /**
     * The message follows the status. For example, STATUS_GENERATED_RE (3) gives the warning that
     * regenerating clears learning data, and an unknown status yields an empty message.
     */
    fun buildGeneratedPlan(status: Int, againGeneratedPlan: () -> Unit): AIActionConfirmDialog {
        val msg = when (status) {
            STATUS_GENERATE_ING_RE -> "有专属学习规划正在生成中，是否重新生成？"
            STATUS_GENERATED_RE -> "已有专属学习规划，是否重新生成？生成后将清空学习数据，重新排课"
            STATUS_GENERATED_EXCEED ->"今日已生成专属学习规划，明日再来"
            else -> ""
        }
        actionModel =
            AIActionDialog(CONFIRM_TYPE_GENERATED_PLAN, status, msg)
        onAgainGeneratedPlan = againGeneratedPlan
        return this
    }

    /**
     * import is bound to the right button and again to the left. The status value 1 is not read
     * for this type.
     */
    fun buildImport(import: () -> Unit,again: () -> Unit):AIActionConfirmDialog{
        actionModel =
            AIActionDialog(CONFIRM_TYPE_IMPORT, 1, "是否导入上次填写的背景问卷？")
        onImport = import
        onAgain = again
        return this
    }



    /**
     * The type codes select the layout and callback routing. The status codes are read only when
     * the type is CONFIRM_TYPE_GENERATED_PLAN.
     */
    companion object {
        const val CONFIRM_TYPE_TARGET_SCHOOL = 1
        const val CONFIRM_TYPE_GENERATED_PLAN = 2
        const val CONFIRM_TYPE_IMPORT = 3

        const val STATUS_GENERATED_EXCEED = 0
        const val STATUS_GENERATE_ING_RE = 2
        const val STATUS_GENERATED_RE = 3
    }
}
