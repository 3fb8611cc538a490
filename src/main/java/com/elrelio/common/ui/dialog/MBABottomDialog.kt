/*
 * A bottom-anchored, full-width variant of MBADialog whose content is wrapped in a DragLayout.
 * Dragging fades the dim, and finishing a drag dismisses the dialog.
 */
package com.elrelio.common.ui.dialog

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import com.elrelio.common.ui.R
import com.elrelio.common.ui.draglayout.DragLayout

open class MBABottomDialog(context: Context, layoutId: Int) :
    MBADialog(context, layoutId) {

    override fun animation(): Int = R.style.AnimationBottomDialog

    override fun fitSystemBottom(): Boolean = true

    override fun gravity() = Gravity.BOTTOM

    override fun width(): Int = ViewGroup.LayoutParams.MATCH_PARENT

    override fun onCreateContainer(parent: ViewGroup): ViewGroup {
        return DragLayout(parent.context).apply {
            setDragStyle(DragLayout.DragStyle.Bottom)
            setOnDragListener(object : DragLayout.OnDragListener {
                override fun onDragStart() {
                }

                override fun onDragging(percent: Float) {
                    // The dim fades as the drag grows; for example, percent 0.25 gives 0.75.
                    alphaDim(1 - percent)
                }

                override fun onDragEnd() {
                    dismiss()
                }
            })
        }
    }

}
