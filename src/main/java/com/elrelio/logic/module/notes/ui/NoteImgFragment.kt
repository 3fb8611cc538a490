/*
 * Hosts a doodle canvas for editing a note image and wires its toolbar: pen, rectangle, arrow,
 * color, undo/redo and two exclusive labels. Tool clicks go to the presenter while the fragment
 * swaps icons so only the chosen tool looks selected. loadData gives the host NoteEditActivity's
 * note to the presenter, which builds the doodle view and returns it through provideDoodleView,
 * then restores the stored label. The presenter reports undo/redo availability through activeUndo
 * and activeRedo, and a finished save through onImgSaved, which is relayed to the activity.
 */
package com.elrelio.logic.module.notes.ui

import cn.hzw.doodle.DoodleView

import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.setImageResource
import com.elneren.common.util.logD
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.notes.constracts.NoteImgPresenter
import com.elrelio.logic.module.notes.constracts.NoteImgView
import com.elrelio.logic.sys.base.BaseMvpFragment
import kotlinx.android.synthetic.main.activity_note_img.*

class NoteImgFragment : BaseMvpFragment<NoteImgPresenter>(), NoteImgView {


    companion object {
        @JvmStatic
        fun newInstance(): NoteImgFragment {
            return NoteImgFragment()
        }
    }

    // Selected label: -1 for none, 1 for key point, 2 for doubtful point; sent to the presenter
    // after every switch.
    private var curLabel = -1

    override fun providePresenter() = NoteImgPresenter(this)

    override fun provideViewRes() = R.layout.activity_note_img

    override fun useEventBus() = false

    override fun initView() {
        iv_note_color.click {
            iv_note_color.run {
                // Hands the color icon view itself to the presenter's color popup setup.
                presenter?.setupColorPop(this)
            }
        }
        iv_note_pen.click {
            presenter?.switchDoodleViewPen()
            // Each tool click resets the other two tool icons, so exactly one of pen, shape and
            // arrow shows as selected.
            iv_note_pen.setImageResource(R.drawable.ic_note_pen_selected)
            iv_note_arrow.setImageResource(R.drawable.ic_note_arrow_normal)
            iv_note_shape.setImageResource(R.drawable.ic_note_rect_normal)
        }
        iv_note_shape?.let {
            it.click {
                presenter?.switchDoodleViewRect()
                iv_note_shape.setImageResource(R.drawable.ic_note_rect_selected)
                iv_note_arrow.setImageResource(R.drawable.ic_note_arrow_normal)
                iv_note_pen.setImageResource(R.drawable.ic_note_pen_normal)
            }
        }
        iv_note_arrow.click {
            presenter?.setArrow()
            iv_note_pen.setImageResource(R.drawable.ic_note_pen_normal)
            iv_note_arrow.setImageResource(R.drawable.ic_note_arrow_selected)
            iv_note_shape.setImageResource(R.drawable.ic_note_rect_normal)
        }
        iv_note_undo.click {
            presenter?.undo()
        }
        iv_note_redo.click {
            presenter?.redo()
        }
        tv_key_point.click {
            switchLabelView(1)
        }
        tv_doubtful_point.click {
            switchLabelView(2)
        }
        // Posting defers the call until layout_tool has gone through layout, and it only runs when
        // the host is a NoteEditActivity.
        layout_tool.post {
            (activity as? NoteEditActivity)?.run {
                noteToolViewInit(layout_tool)
            }
        }
    }

    /**
     * Label 1 is the key point, 2 the doubtful point; clicking the selected one clears it.
     * -1 and 0 only reset both label backgrounds.
     */
    private fun switchLabelView(clickLabel: Int) {
        logD("=========================" + clickLabel)
        // Example: with curLabel 1, clicking key point again resets its background and sets -1,
        // while clicking doubtful point fills it, resets key point and sets 2.
        when (clickLabel) {
            // curLabel is left untouched here, so loading a stored 0 keeps the initial -1 and that
            // is what the presenter receives.
            0, -1 -> {
                tv_key_point.background = ShapeBuilder().apply {
                    corner(4f)
                    stroke(R.color.colorWhite, 1f)
                }.build()
                tv_doubtful_point.background = ShapeBuilder().apply {
                    corner(4f)
                    stroke(R.color.colorWhite, 1f)
                }.build()
            }
            1 -> {
                if (curLabel == clickLabel) {
                    tv_key_point.background = ShapeBuilder().apply {
                        corner(4f)
                        stroke(R.color.colorWhite, 1f)
                    }.build()
                    curLabel = -1
                } else {
                    tv_key_point.background = ShapeBuilder().apply {
                        corner(4f)
                        solid("#2066FF")
                    }.build()

                    tv_doubtful_point.background = ShapeBuilder().apply {
                        corner(4f)
                        stroke(R.color.colorWhite, 1f)
                    }.build()
                    curLabel = 1
                }
            }
            2 -> {
                if (curLabel == clickLabel) {
                    tv_doubtful_point.background = ShapeBuilder().apply {
                        corner(4f)
                        stroke(R.color.colorWhite, 1f)
                    }.build()
                    curLabel = -1
                } else {
                    tv_doubtful_point.background = ShapeBuilder().apply {
                        corner(4f)
                        solid("#2066FF")
                    }.build()
                    tv_key_point.background = ShapeBuilder().apply {
                        corner(4f)
                        stroke(R.color.colorWhite, 1f)
                    }.build()
                    curLabel = 2
                }
            }
        }
        // Runs for every input, including values outside the when cases, which change nothing and
        // resend the current curLabel.
        presenter?.noteLabel = curLabel
    }

    fun onBackPressed() {
        presenter?.setUpBackAlertDialog()
    }

    fun saveImg() {
        presenter?.saveImg()
    }


    override fun loadData() {

        // The note is null when the host is not a NoteEditActivity or has no note, and is passed
        // on as is.
        presenter?.initDoodleView((activity as? NoteEditActivity)?.presenter?.noteBean)

        // A missing note or label falls back to -1, which only resets both label backgrounds.
        val label = (activity as? NoteEditActivity)?.presenter?.noteBean?.label ?: -1
        switchLabelView(label)
    }

    override fun provideDoodleView(doodleView: DoodleView) {
        iv_note_image.addView(doodleView)
    }


    override fun activeUndo(active: Boolean) {
        // Disabling the click as well as swapping the icon keeps undo from firing while there is
        // nothing to undo.
        iv_note_undo.isClickable = active
        iv_note_undo.setImageResource(
            if (active) {
                R.drawable.ic_note_undo_active
            } else {
                R.drawable.ic_note_undo
            }
        )
    }

    override fun activeRedo(canRedo: Boolean) {
        iv_note_redo.isClickable = canRedo
        iv_note_redo.setImageResource(
            if (canRedo) {
                R.drawable.ic_note_redo_active
            } else {
                R.drawable.ic_note_redo
            }
        )
    }

    // Forwards the label reported with the saved image to the host activity.
    override fun onImgSaved(noteLabel: Int) {
        (activity as? NoteEditActivity)?.onImgSaved(noteLabel)
    }

    // False when there is no presenter; otherwise whether the doodle has undoable edits.
    fun shouldNotify() = presenter?.canUndo() ?: false

}
