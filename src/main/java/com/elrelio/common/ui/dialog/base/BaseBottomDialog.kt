/*
 * Shows the dialog at the bottom of the screen at full width inside a DragLayout, so dragging it
 * lightens the dim and ending the drag closes it.
 */
package com.elrelio.common.ui.dialog.base

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import com.elrelio.common.ui.R
import com.elrelio.common.ui.draglayout.DragLayout

abstract class BaseBottomDialog(context: Context) : BaseDialog(context) {


    override fun gravity() = Gravity.BOTTOM

    override fun animation() = R.style.AnimationBottomDialog


    override fun width() = ViewGroup.LayoutParams.MATCH_PARENT


    override fun fitSystemBottom() = true

    override fun onCreateContainer(parent: ViewGroup): ViewGroup {
        return DragLayout(parent.context).apply {
            setDragStyle(DragLayout.DragStyle.Bottom)
            setOnDragListener(object : DragLayout.OnDragListener {
                override fun onDragStart() {
                }

                override fun onDragging(percent: Float) {
                    // The dim weakens as the drag grows: a percent of 0.25 gives alphaDim(0.75).
                    alphaDim(1 - percent)
                }

                override fun onDragEnd() {
                    // Window animations are cleared before dismiss(), so the dialog closes without
                    // playing its exit animation.
                    window?.setWindowAnimations(0)
                    dismiss()
                }
            })
        }
    }

}
