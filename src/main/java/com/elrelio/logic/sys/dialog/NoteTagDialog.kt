/*
 * Offers a popup menu of three tag actions for a note, placed against a target view and sliding in
 * and out on the right. Callers chain setTagView and setOnCallBack before showing. onCreate wires
 * each menu item to its NoteTagCallBack method followed by dismiss, then attaches the stored view
 * as the popup's target.
 */
package com.elrelio.logic.sys.dialog

import android.animation.Animator
import android.content.Context
import android.view.View
import android.widget.TextView
import com.elneren.common.util.click
import com.elrelio.logic.R
import per.goweii.anylayer.Layer
import per.goweii.anylayer.popup.PopupLayer
import per.goweii.anylayer.utils.AnimatorHelper

class NoteTagDialog(context: Context) : PopupLayer(context) {

    private var tagView: View? = null

    private var onCallBack: NoteTagCallBack? = null

    init {
        // Positioned relative to the target with vertical direction, TO_LEFT horizontal alignment
        // shifted by -8 dp, and vertical centering.
        contentView(R.layout.layout_note_tag)
                .direction(Align.Direction.VERTICAL)
                .horizontal(Align.Horizontal.TO_LEFT)
                .offsetXdp(-8F)
                .vertical(Align.Vertical.CENTER)
                .contentAnimator(object : Layer.AnimatorCreator {
                    override fun createInAnimator(target: View): Animator {
                        return AnimatorHelper.createRightInAnim(target)
                    }

                    override fun createOutAnimator(target: View): Animator {
                        return AnimatorHelper.createRightOutAnim(target)
                    }
                })
    }

    override fun onCreate() {
        super.onCreate()

        contentView?.run {
            findViewById<TextView>(R.id.tv_key_point).click {
                onCallBack?.onKeyPointClick()
                dismiss()
            }
            findViewById<TextView>(R.id.tv_doubtful_point).click {
                onCallBack?.onDoubtfulPoint()
                dismiss()
            }
            findViewById<TextView>(R.id.tv_edit).click {
                onCallBack?.onEdit()
                dismiss()
            }
        }

        // The target is set only here, so setTagView must be called before the layer is created;
        // with no stored view, no target is set.
        if (tagView != null) {
            viewHolder.setTarget(tagView)
        }
    }


    /**
     * A null argument keeps any view stored earlier.
     */
    fun setTagView(view: View?) = this.apply { if (view != null) tagView = view }

    fun setOnCallBack(callBack: NoteTagCallBack) = this.apply { onCallBack = callBack }

    interface NoteTagCallBack {
        fun onKeyPointClick()
        fun onDoubtfulPoint()
        fun onEdit()
    }
}
