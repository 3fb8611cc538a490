/*
 * Shows a year/month wheel in a popup anchored below a target view, and passes the chosen year and
 * month strings to a callback when the confirm button is tapped. The constructor sets the layout,
 * the position and the slide-in and slide-out animations from the top. onCreate wires the confirm
 * button and, if setTagView was called before the layer was created, uses that view as the anchor.
 */
package com.elrelio.logic.module.mine.dialog

import android.animation.Animator
import android.content.Context
import android.view.View
import android.widget.TextView
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.ui.YearMonthWheel
import per.goweii.anylayer.Layer
import per.goweii.anylayer.popup.PopupLayer
import per.goweii.anylayer.utils.AnimatorHelper

class YearMonthPopup(context: Context) : PopupLayer(context) {

    private var tagView: View? = null

    /**
     * Defaults to a no-op so the confirm handler can always call it. It receives the year first,
     * then the month, as the wheel's strings.
     */
    var onChangeListener: (String, String) -> Unit = { _, _ ->
    }

    init {
        // Places the content below the anchor with the left edges aligned, then moves it 3dp
        // further left.
        contentView(R.layout.popup_year_month)
            .align(
                Align.Direction.HORIZONTAL,
                Align.Horizontal.ALIGN_LEFT,
                Align.Vertical.BELOW
            , false)
            .offsetXdp(-3f)
            .contentAnimator(object : Layer.AnimatorCreator {
                override fun createInAnimator(target: View): Animator {
                    return AnimatorHelper.createTopInAnim(target)
                }

                override fun createOutAnimator(target: View): Animator {
                    return AnimatorHelper.createTopOutAnim(target)
                }
            })
    }



    override fun onCreate() {
        super.onCreate()
        contentView?.apply {
            findViewById<TextView>(R.id.btn_confirm).click {
                // Both values are read from the wheel before dismiss(), so the listener gets the
                // selection as it was when confirm was tapped.
                val curYear = findViewById<YearMonthWheel>(R.id.time_picker).getCurYearStr()
                val curMonth = findViewById<YearMonthWheel>(R.id.time_picker).getCurMonthStr()
                dismiss()
                onChangeListener(curYear, curMonth)
            }
        }

        // The anchor is applied only here, so setTagView must be called before the layer is
        // created; a later call does not move an open popup.
        if (tagView != null) {
            this.viewHolder.target = tagView
        }
    }

    override fun onDismiss() {
        super.onDismiss()
    }

    /**
     * Returns this so it can be chained with the other builder calls before showing.
     */
    fun setTagView(view: View): YearMonthPopup {
        tagView = view
        return this
    }

    override fun getLevel(): Int {
        return 4000
    }
}
