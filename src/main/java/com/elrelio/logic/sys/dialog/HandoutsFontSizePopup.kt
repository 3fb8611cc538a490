/*
 * Shows a popup in which the user picks one of three handout font sizes, each a CheckedTextView in
 * the same ConstraintLayout. Each time the popup binds, it reads the saved size from
 * UserController and checks the matching option without reporting it. Tapping an option dismisses
 * the popup, checks only that option and passes the size parsed from the view's tag to
 * onFontSizeChange.
 */
package com.elrelio.logic.sys.dialog

import android.content.Context
import android.view.View
import android.widget.CheckedTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.elneren.common.ext.dpFloat
import com.elrelio.common.res.constant.HandoutFontSize
import com.elrelio.logic.R
import com.elrelio.logic.sys.UserController
import per.goweii.anylayer.ktx.setLevel
import per.goweii.anylayer.ktx.setTargetView
import per.goweii.anylayer.popup.PopupLayer

class HandoutsFontSizePopup (private val context: Context) : PopupLayer(context) {

    var onFontSizeChange: ((HandoutFontSize)->Unit)?=null

    init {
        val layoutId = R.layout.popup_font_size
        this.contentView(layoutId)
        this.offsetXdp(9.dpFloat)
        this.setLevel(4000)
        this.outsideTouchedToDismiss(true)
        // Each option dismisses the popup and sends the tapped view to changeFontSize with the
        // callback enabled.
        this.onClickToDismiss( { _, v-> changeFontSize(v)}, *intArrayOf(R.id.tv_font_type_small))
        this.onClickToDismiss( { _, v-> changeFontSize(v)}, *intArrayOf(R.id.tv_font_type_medium))
        this.onClickToDismiss( { _, v-> changeFontSize(v)}, *intArrayOf(R.id.tv_font_type_big))

        this.bindData {
            val size = UserController.fetchHandoutsFontSize()
            // This is an expression with no else branch, so it compiles only while these three
            // cases cover every HandoutFontSize value.
            val tv = when(size){
                HandoutFontSize.HANDOUTS_FONT_SMALL-> it.requireView<CheckedTextView>(R.id.tv_font_type_small)
                HandoutFontSize.HANDOUTS_FONT_MEDIUM-> it.requireView<CheckedTextView>(R.id.tv_font_type_medium)
                HandoutFontSize.HANDOUTS_FONT_BIG-> it.requireView<CheckedTextView>(R.id.tv_font_type_big)
            }
           // The callback is off here so that showing the saved size is not reported back as a
           // user change.
           changeFontSize(tv,false)
        }

    }




    fun showAnchor(anchorView: View) {
        show()
        setTargetView(anchorView)
    }



    private fun changeFontSize( v: View, needCallBack: Boolean = true){
        // If the parent is not a ConstraintLayout, nothing is unchecked or checked and no callback
        // fires.
        with(v.parent as? ConstraintLayout){
            if(this!=null){
                val count = childCount
                // Every checkable sibling is cleared first, so only one option is ever left
                // checked.
                for (i in 0 until count){
                    (getChildAt(i) as? CheckedTextView)?.isChecked = false
                }
                if (v is CheckedTextView) {
                    v.isChecked = true
                    if(needCallBack){
                        // The tag must be an integer string; a missing tag becomes "null" and
                        // toInt throws.
                        val fontSize = v.tag.toString().toInt()
                        onFontSizeChange?.invoke(HandoutFontSize.fetch(fontSize))
                    }

                }
            }


        }
    }
}
