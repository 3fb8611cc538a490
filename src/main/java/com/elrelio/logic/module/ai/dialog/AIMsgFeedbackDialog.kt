/*
 * Bottom-sheet dialog that collects negative feedback on an AI message: selectable reason labels
 * plus an optional text of up to 200 characters. setReasonTypeList stores the reasons, showData
 * stores the message and shows the layer, and initView rebuilds the labels and resets the
 * selection and text. Label clicks and text changes both run enabledSubmit, which enables submit
 * once a reason is chosen and, when a chosen reason requires it, text has been entered. Submit
 * builds an AiAnswerFeedbackVo from the message and the current selection and passes it to
 * onSubmit. Dismissing hides the soft keyboard.
 */
package com.elrelio.logic.module.ai.dialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ScreenUtils
import com.google.android.flexbox.FlexboxLayout
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.clearText
import com.elneren.common.ext.dp
import com.elneren.common.util.KeyboardUtils
import com.elneren.common.util.click
import com.elneren.common.util.logD
import com.elrelio.logic.R
import com.elrelio.logic.module.ai.mdoel.AISessionMsg
import com.elrelio.logic.module.fastlive.utils.SoftInputHelper
import com.elrelio.logic.sys.dialog.BottomDialogLayer
import com.elrelio.service_lib.api.bean.AIReasonType
import com.elrelio.service_lib.api.bean.AiAnswerFeedbackVo

class AIMsgFeedbackDialog(context: Context, val onSubmit: (msg: AISessionMsg, vo: AiAnswerFeedbackVo) -> Unit) :
    BottomDialogLayer(context) {

    /**
     * Set by showData; submit does nothing while it is null.
     */
    var msg: AISessionMsg? = null
    private var typeList: List<AIReasonType>? = null
    /**
     * Reasons in the order they were tapped; this order becomes the order of feedbackReasons in
     * the submitted value.
     */
    var selectIds = ArrayList<AIReasonType>()
    /**
     * Current length of the feedback text, kept so that label clicks can check for text without
     * reading the EditText.
     */
    private var editTextCount = 0

    override fun getLayoutId(): Int = R.layout.dialog_ai_msg_feedback

    // three labels per row
    private val labelLayoutParams: FlexboxLayout.LayoutParams by lazy(LazyThreadSafetyMode.NONE) {
        // The screen width minus fixed padding, divided by three, e.g. 360dp wide gives (360 - 32
        // - 28) / 3 = 100dp per label.
        val width = (ScreenUtils.getScreenWidth() - 32.dp - 28.dp) / 3
        FlexboxLayout.LayoutParams(width, 34.dp).apply {
            rightMargin = 6.dp
            bottomMargin = 12.dp
            leftMargin = 6.dp
        }
    }


    override fun initView() {
        contentView?.run {
            findViewById<ImageView>(R.id.iv_close).click {
                dismiss()
            }
            findViewById<EditText>(R.id.et_feedback).background = ShapeBuilder().apply {
                solid("#FFF6F8FA")
                corner(8f)
            }.build()
            // Text, selection and labels are cleared before rebuilding, so running initView again
            // does not stack duplicate labels or keep stale choices.
            findViewById<EditText>(R.id.et_feedback).clearText()
            selectIds.clear()
            findViewById<FlexboxLayout>(R.id.flex_box).removeAllViews()

            typeList?.forEach {
                createReasonTypeLabel(findViewById(R.id.flex_box), it, findViewById(R.id.btn_submit))
            }
            // Submit starts disabled because no reason is selected yet.
            findViewById<TextView>(R.id.btn_submit).isEnabled = false

            findViewById<EditText>(R.id.et_feedback).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    // Records the length, then re-evaluates submit, so typing can enable it when a
                    // selected reason demands text.
                    editTextCount = s.toString().length
                    enabledSubmit(findViewById(R.id.btn_submit))
                }
            })
            findViewById<TextView>(R.id.btn_submit).click {
                // Text longer than 200 characters makes the tap a no-op without feedback;
                // submitting does not dismiss the dialog either.
                if (findViewById<EditText>(R.id.et_feedback).length() > 200) {
                    return@click
                }
                msg?.let {
                    onSubmit.invoke(
                        it,
                        AiAnswerFeedbackVo(
                            historyId = it.sessionId,
                            msgId = it.msgId,
                            feedbackContent = findViewById<EditText>(R.id.et_feedback).text.toString(),
                            feedbackReasonList = selectIds.map { it.id }
                        )
                    )
                }
            }
            // Second watcher on the same field; it only refreshes the counter, e.g. 45 characters
            // shows "45/200".
            findViewById<EditText>(R.id.et_feedback).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    findViewById<TextView>(R.id.tv_text_count).text = "${s.toString().length}/200"

                }
            })
            SoftInputHelper.attach(activity).move(findViewById<LinearLayout>(R.id.container))
                .follow(findViewById<LinearLayout>(R.id.container), findViewById<EditText>(R.id.et_feedback))
        }
    }

    /**
     * Only stores the list; labels are built from it the next time initView runs.
     */
    fun setReasonTypeList(types: List<AIReasonType>) {
        this.typeList = types
        logD("setReasonTypeList $types")
    }

    fun showData(aiMsg: AISessionMsg) {
        // The message is stored before show so that the submit handler can read it.
        msg = aiMsg
        super.show()
    }

    /**
     * Enabled only with at least one reason; if any selected reason has feedbackFlag 1, text is
     * also required. E.g. reason A (flag 0) enables submit; then adding B (flag 1) with empty text
     * disables it until the user types.
     */
    private fun enabledSubmit(submit: TextView) {
        submit.isEnabled = if (selectIds.size > 0) {
            val requireReason = selectIds.firstOrNull { it.feedbackFlag == 1 }
            (requireReason == null || editTextCount > 0)
        } else {
            false
        }
    }

    /**
     * Each label toggles its own item in selectIds and its checked state, then re-evaluates
     * submit.
     */
    private fun createReasonTypeLabel(flexbox: FlexboxLayout, item: AIReasonType, submit: TextView) {
        val chipItem = CheckedTextView(flexbox.context).apply {
            text = item.reasonTitle

            textSize = 14f
            textAlignment = TextView.TEXT_ALIGNMENT_CENTER
            gravity = android.view.Gravity.CENTER_VERTICAL
            isChecked = false
            setTextColor(
                ContextCompat.getColorStateList(
                    context, R.color.selector_filter_text_blue_to_black
                )
            )
            setBackgroundResource(R.drawable.selector_ai_video_course)

            setOnClickListener {
                // Membership and removal rely on AIReasonType equality, so two equal items would
                // share one selection slot.
                if (selectIds.contains(item)) {
                    selectIds.remove(item)
                    (it as CheckedTextView).isChecked = false
                } else {
                    selectIds.add(item)
                    (it as CheckedTextView).isChecked = true
                }
                enabledSubmit(submit)
            }
        }
        // The same lazily built LayoutParams instance is passed for every label.
        flexbox.addView(chipItem, labelLayoutParams)

    }

    override fun dismiss() {
        // The keyboard is hidden before the layer closes, so it does not stay open over the
        // activity.
        KeyboardUtils.hideSoftInput(activity)
        super.dismiss()
    }

}
