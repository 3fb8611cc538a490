/*
 * Shows a prompt before leaving a page, and only its own buttons close it, since outside taps and
 * the back key are disabled. Callers set onLeavePage and crmKey, directly or through the chained
 * setters, before it appears. onAppear then styles the two action buttons and wires every click.
 */
package com.elrelio.logic.module.ai.dialog

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.TextView
import com.elrelio.logic.R
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.util.SPUtils
import com.elneren.common.util.click
import per.goweii.anylayer.dialog.DialogLayer

class AIBeforeLeavingContactTeacherDialog(context: Context) : DialogLayer(context) {
    /**
     * The defaults are no-ops, so an unset callback does nothing.
     */
    var onLeavePage: () -> Unit = {}
    var onContactTeacher: (crmKey: String) -> Unit = {}
    var crmKey = ""

    init {
        contentView(R.layout.dialog_ai_before_leaving_contact_teacher)
        backgroundDimDefault()
        cancelableOnTouchOutside(false)
        cancelableOnClickKeyBack(false)
    }

    override fun onAppear() {
        super.onAppear()
        contentView?.apply {
            findViewById<TextView>(R.id.btn_left_action).background = getLeftAction()
            findViewById<TextView>(R.id.btn_right_action).background = getRightAction()
            // Close only dismisses and does not call onLeavePage.
            findViewById<ImageView>(R.id.iv_close).click { dismiss() }
            findViewById<TextView>(R.id.btn_not_popping_up).click {
                // Stores the current time in milliseconds under a fixed preference key, then
                // closes and leaves just as the left button does.
                SPUtils.getInstance().put("ai_mark_not_before_leaving_contact_teacher",System.currentTimeMillis())
                dismiss()
                onLeavePage()
            }
            findViewById<TextView>(R.id.btn_left_action).click {
                dismiss()
                onLeavePage()
            }
            // Passes crmKey as it is at click time. It does not dismiss, so the dialog stays up
            // unless the callback closes it.
            findViewById<TextView>(R.id.btn_right_action).click { onContactTeacher.invoke(crmKey) }
        }
    }

    private fun getLeftAction(): Drawable{
        return ShapeBuilder().apply {
            stroke("#FFEEEEEE",1F)
            corner(99F)
        }.build()
    }

    private fun getRightAction(): Drawable{
        return ShapeBuilder().apply {
            solid("#FF212838")
            corner(99F)
        }.build()
    }

    fun setLeavePage(callback:() -> Unit): AIBeforeLeavingContactTeacherDialog {
        this.onLeavePage = callback
        return this
    }

    fun setCrmKey_2(key:String):AIBeforeLeavingContactTeacherDialog{
        crmKey = key
        return this
    }
}
