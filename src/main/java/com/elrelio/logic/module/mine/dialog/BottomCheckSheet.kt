/*
 * Bottom sheet that lists strings as centred, text-only radio buttons. Callers chain setDataList
 * and one or both setOnCheckCallback overloads. Then initView builds one button per item and bolds
 * and checks the item equal to the default. A click reports the index and text to every callback
 * that was set.
 */
package com.elrelio.logic.module.mine.dialog

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import com.elneren.common.util.px2sp
import com.elrelio.logic.R
import com.elrelio.logic.sys.dialog.BottomDialogLayer

class BottomCheckSheet(context: Context) : BottomDialogLayer(context) {
    private var data: Array<String>? = null
    private var onSheetCheckCallback: OnSheetCheckCallback? = null
    private var onSheetCheck: ((Int, String, BottomCheckSheet) -> Unit)? = null
    private var defCheck: String? = null

    interface OnSheetCheckCallback {
        fun onSheetCallback(poositon: Int, item: String)
    }

    override fun getLayoutId() = R.layout.common_ui_layout_bottom_check_sheet

    override fun initView() {
        val radioGroup = requireView<RadioGroup>(R.id.rg_list)
        data?.forEachIndexed { i, it ->
            val isSelected = if (defCheck.isNullOrEmpty()) false else it.equals(defCheck)
            val radioButton = RadioButton(activity)
            radioButton.layoutParams =
                RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    gravity = Gravity.CENTER
                }
            radioButton.gravity = Gravity.CENTER
            radioButton.setPadding(0, activity.resources.getDimension(R.dimen.marginMiddle).toInt(),
                0, activity.resources.getDimension(R.dimen.marginMiddle).toInt()
            )

            radioButton.setTextColor(activity.resources.getColorStateList(R.color.common_ui_selector_text_color_primary_black))
            // The dimension is in pixels while setTextSize expects sp, hence the px2sp conversion.
            radioButton.setTextSize(activity.resources.getDimension(R.dimen.textSizeBig).px2sp())
            radioButton.setText(it)
            radioButton.typeface = if (isSelected) Typeface.defaultFromStyle(Typeface.BOLD) else Typeface.defaultFromStyle(Typeface.NORMAL)
            // Removing the radio drawable leaves only the text, so the state only shows through
            // the text colour state list and the bold type.
            radioButton.setButtonDrawable(null)
            // The item index doubles as the view id, so ids run from 0 and radioGroup.check(i) can
            // select the button by its position.
            radioButton.id = i
            radioButton.setOnClickListener {
                onSheetCheckCallback?.onSheetCallback(i, radioButton.text.toString())
                onSheetCheck?.let { callback ->
                    callback(i, radioButton.text.toString(), this)
                }
            }
            radioGroup.addView(radioButton)
            // If several items equal the default, each one is bolded, but the group keeps only the
            // last one checked.
            if (isSelected) radioGroup.check(i)
        }
    }

    fun setDataList(data: Array<String>, defCheck: String = ""): BottomCheckSheet {
        this.data = data
        this.defCheck = defCheck
        return this
    }

    fun setOnCheckCallback(onSheetCheckCallback: OnSheetCheckCallback): BottomCheckSheet {
        this.onSheetCheckCallback = onSheetCheckCallback
        return this
    }

    fun setOnCheckCallback(onSheetCheck: (position: Int, item: String, sheet: BottomCheckSheet) -> Unit): BottomCheckSheet {
        this.onSheetCheck = onSheetCheck
        return this
    }

    /**
     * Returns the same instance without doing anything else. It only ends a setter chain.
     */
    fun build(): BottomCheckSheet {
        return this
    }

}
