/*
 * A dialog with no dimming that lists five labels from the shield_times string array. Each label
 * is paired by index with a minute value. Tapping one passes the minutes and the label to onClick
 * and then closes the dialog.
 */
package com.elrelio.logic.sys.dialog

import android.content.Context
import android.view.View
import android.view.Window
import android.widget.TextView
import com.elneren.common.util.click
import com.elrelio.common.ui.dialog.base.BaseDialog
import com.elrelio.logic.R

class TimeChooseDialog(context: Context) : BaseDialog(context) {
    override fun getLayoutId(): Int = R.layout.dialog_time_choose

    override fun dimAmount(): Float {
        return 0f
    }
    override fun initView() {
        // The array must have at least five entries, in the same order as ids and value.
        val array = context.resources.getStringArray(R.array.shield_times)
        ids.forEachIndexed { index, id ->
            val textView = findViewById<TextView>(id)
            textView.text = array[index]
            textView.click {
                // For example, tapping tv_15_minute passes 15 and array[1].
                onClick?.invoke(value[index], array[index])
                dismiss()
            }
        }
    }

    val ids = arrayOf(
        R.id.tv_5_minute,
        R.id.tv_15_minute,
        R.id.tv_30_minute,
        R.id.tv_60_minute,
        R.id.tv_full
    )

    /**
     * tv_full maps to Int.MAX_VALUE.
     */
    val value = arrayOf(5, 15, 30, 60, Int.MAX_VALUE)
    var onClick: ((Int, String) -> Unit)? = null
    fun setCallBack(callback: (Int, String) -> Unit): TimeChooseDialog {
        onClick = callback
        return this
    }

    val array = IntArray(2)
    fun addView(view: View) : TimeChooseDialog{
        // Fills array with the view's x and y position in its window.
        view.getLocationInWindow(array)
        return this
    }
    override fun initWindow(w: Window) {
        super.initWindow(w)

    }
}
