/*
 * Shows a tips text and a confirm button whose label and action come from the public fields.
 * initView copies tips and btnString into the views once, so they must be set before the dialog
 * builds its views.
 */
package com.elrelio.logic.module.course.ui

import android.content.Context
import android.widget.TextView
import com.elneren.common.util.click
import com.elrelio.common.ui.dialog.base.BaseDialog
import com.elrelio.logic.R
import kotlinx.android.synthetic.main.layout_course_auth_dialog.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

class CourseAuthDialog(context: Context) : BaseDialog(context), CoroutineScope by MainScope() {
    var callback: (() -> Unit)? = null
    var tips = ""
    var btnString = ""

    override fun initView() {
        findViewById<TextView>(R.id.tv_tips).text = tips
        tv_conform_btn.text = btnString
        // Confirm only runs callback and leaves the dialog open; the close icon just dismisses.
        tv_conform_btn.click {
            callback?.invoke()
        }
        iv_close.click {
            dismiss()
        }
    }

    override fun getLayoutId(): Int = R.layout.layout_course_auth_dialog

}
