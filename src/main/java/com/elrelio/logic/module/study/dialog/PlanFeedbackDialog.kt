/*
 * A dialog that collects plan feedback: reasons picked from a multi-select chip list plus a
 * free-text proposal, handed to a callback on submit. Callers chain setData and commitClick before
 * showing. onCreate wires the views, and onAppear reloads the list and clears the text each time
 * the dialog appears. Submit passes dxRole, the comma-joined ids of the checked reasons, and the
 * typed text. The submit button is enabled only while at least one reason is checked.
 */
package com.elrelio.logic.module.study.dialog

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.clearText
import com.elneren.common.util.KeyboardUtils
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.PlanFeedbackReasonBean
import per.goweii.anylayer.dialog.DialogLayer

class PlanFeedbackDialog(private val activity: Activity) : DialogLayer(activity) {
    /**
     * Created lazily without synchronization, on first use in onCreate or onAppear.
     */
    private val adapter by lazy(LazyThreadSafetyMode.NONE) { PlanFeedbackAdapter() }
    /**
     * Held until onAppear gives it to the adapter.
     */
    private var data: List<PlanFeedbackReasonBean>? = null
    private var commitClick: ((String, String, String) -> Unit)? = null
    private var dxRole = ""
    override fun onCreate() {
        super.onCreate()
        val view = getContentView() ?: return
        view.findViewById<TextView>(R.id.tv_cancel).apply {
            background =
                ShapeBuilder().apply {
                    stroke(R.color.mba_prompt_text_color, 1f)
                    corner(20f)
                }.build()
        }
        view.findViewById<LinearLayout>(R.id.fl_content).apply {
            background = ShapeBuilder().apply {
                corner(4f)
                stroke("#EFEFEE", 1f)
            }.build()
        }

        //取消
        view.findViewById<TextView>(R.id.tv_cancel).click {
            dismiss()
        }

        //提交
        view.findViewById<TextView>(R.id.tv_confirm).click {
            // For example, checked ids 2 and 5 with text "slow" give (dxRole, "2,5", "slow"); with
            // nothing checked the id string is empty. If no callback is set, nothing happens, and
            // the dialog stays open.
            commitClick?.invoke(dxRole, adapter.data.filter { it.check }.joinToString(",") {
                it.id.toString()
            }, view.findViewById<EditText>(R.id.et_content).text.toString())
        }

        //内容改变
        view.findViewById<EditText>(R.id.et_content).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Rewrites the counter on each change with the field's current length, formatted
            // through a string resource.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                view.findViewById<TextView>(R.id.tv_input_num).text =
                    view.context.getString(
                        R.string.study_input_proposal_num,
                        view.findViewById<EditText>(R.id.et_content).length().toString()
                    )
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        //recycler
        view.findViewById<RecyclerView>(R.id.recycler_cause).apply {
            layoutManager = FlexboxLayoutManager(context)
            adapter = this@PlanFeedbackDialog.adapter
        }
        // Toggles the bean in place and redraws only that row, then enables confirm only while any
        // reason is checked.
        adapter.setOnItemClickListener { _, _, position ->
            adapter.data[position].apply { check = !this.check }
            adapter.notifyItemChanged(position)
            view.findViewById<TextView>(R.id.tv_confirm)?.isEnabled =
                adapter.data.any { it.check }
        }
    }

    override fun onAppear() {
        super.onAppear()
        // The check flags live on the bean objects themselves, so passing the same list again
        // shows earlier selections still checked.
        adapter.setNewData(data)
        getContentView()?.findViewById<EditText>(R.id.et_content).clearText()
    }

    init {
        // Outside taps do not cancel the dialog; compatSoftInput is given fl_content so the input
        // area is handled when the soft keyboard opens.
        contentView(R.layout.dialog_plan_feedback).backgroundDimDefault()
            .cancelableOnTouchOutside(false).compatSoftInput(true, R.id.fl_content)
    }

    /**
     * 设置反馈原因数据
     */
    fun setData(data: List<PlanFeedbackReasonBean>, dxRole: String = ""): PlanFeedbackDialog {
        // Returns this so setup calls can be chained before show.
        this.data = data
        this.dxRole = dxRole
        return this
    }

    /**
     * 提交监听事件
     */
    fun commitClick(commitClick: (String, String, String) -> Unit): PlanFeedbackDialog {
        this.commitClick = commitClick
        return this
    }

    override fun onDismiss() {
        // Hides the keyboard from the host Activity before the dismissal runs, so it does not stay
        // open after the dialog is gone.
        KeyboardUtils.hideSoftInput(activity)
        super.onDismiss()
    }
}
