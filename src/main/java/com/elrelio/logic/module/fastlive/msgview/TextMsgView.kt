/*
 * Shows a plain text message. The base class hosts whatever view onCreateContentView returns,
 * which here is a centered, 15sp, white TextView.
 */
package com.elrelio.logic.module.fastlive.msgview

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.elneren.common.util.getColor
import com.elrelio.logic.R

class TextMsgView(name: String, private val text: String) : BaseFullMsgView(name) {
    override fun onCreateContentView(container: ViewGroup): View {
        return (TextView(container.context)).apply {
            setTextSize(15f)
            setTextColor(getColor(R.color.colorWhite))
            gravity = Gravity.CENTER
            text = this@TextMsgView.text
        }
    }

    /**
     * Both setText overloads do nothing until the content view exists and is a TextView, so calls
     * made before that are dropped.
     */
    fun setText(strId: Int) {
        val content = content as? TextView ?: return
        content.setText(strId)
    }

    fun setText(str: String) {
        val content = content as? TextView ?: return
        content.text = str
    }
}
