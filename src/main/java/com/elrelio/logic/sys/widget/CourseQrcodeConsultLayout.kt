/*
 * Inflates the consult-course dialog layout into itself and offers setters that write a number and
 * a text into its two TextViews.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.elrelio.logic.R

/**
 * 咨询课的dialog view
 */
class CourseQrcodeConsultLayout(context: Context) : FrameLayout(context) {
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_course_qrcode_dialog_consult, this)
    }


    fun setNum(number: Int) {
        findViewById<TextView>(R.id.tv_num).text = "$number"
    }

    fun setText(text: String) {
        findViewById<TextView>(R.id.tv_text).text = text
    }
}
