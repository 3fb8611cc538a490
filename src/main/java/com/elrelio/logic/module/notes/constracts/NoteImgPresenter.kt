/*
 * Runs a note-image editor. It puts either a cached snapshot or the note's own image into a
 * DoodleView and turns drawing events into undo and redo button states on the view. Tool changes
 * (pen, arrow, rectangle, color) all change the shared doodleView. The three popups read its
 * current shape, size and color to pre-check the radio button whose tag holds that value. Saving
 * runs from save() to the onSaved callback, then to a coroutine that writes a cache file and
 * reports onImgSaved with noteLabel. Calls that reach doodleView through ?. do nothing until
 * initDoodleView has built it.
 */
package com.elrelio.logic.module.notes.constracts

import android.animation.Animator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup

import cn.hzw.doodle.DoodleColor
import cn.hzw.doodle.DoodleOnTouchGestureListener
import cn.hzw.doodle.DoodleShape
import cn.hzw.doodle.DoodleTouchDetector
import cn.hzw.doodle.DoodleView
import cn.hzw.doodle.IDoodleListener
import cn.hzw.doodle.core.IDoodle
import cn.hzw.doodle.core.IDoodleSelectableItem

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.elneren.common.Utils
import com.elneren.common.util.ImageUtils
import com.elneren.common.util.cachePlayerNoteImagePath
import com.elneren.common.util.cachePlayerSnapPath
import com.elneren.common.util.int2RgbString
import com.elneren.common.util.saveBitmap
import com.elrelio.common.ui.dialog.MessageDialog
import com.elrelio.logic.R
import com.elrelio.logic.module.notes.ui.NoteImgGuideDialog
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.NoteBean

import java.io.File

import kotlinx.coroutines.launch

import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer
import per.goweii.anylayer.popup.PopupLayer
import per.goweii.anylayer.utils.AnimatorHelper

class NoteImgPresenter constructor(view: NoteImgView): BaseRCPresenter<NoteImgView>(view) {

    /**
     * Assigned only in createDooleView. Until then every access through ?. is skipped, so tool and
     * undo calls made before the image arrives are ignored.
     */
    var doodleView: DoodleView? = null
    private var touchGestureListener : DoodleOnTouchGestureListener? = null
    /**
     * Source bitmap used when the note has no image of its own.
     */
    private var snapImgPath  = cachePlayerSnapPath
    /**
     * Set by the caller and handed back unchanged through onImgSaved once a save succeeds. It
     * stays -1 if it is never assigned.
     */
    var noteLabel = -1

    /**
     * A null note or a blank image falls back to the local snapshot and builds the view at once.
     * Otherwise Glide loads the image asynchronously, so the view only exists after
     * onResourceReady. A failed or cleared load and a null mvpActivity all leave doodleView null.
     */
    fun initDoodleView(noteBean: NoteBean?){
        if(noteBean?.image.isNullOrBlank()) {
            createDooleView(ImageUtils.buildBitmap(snapImgPath))
        }else{
            mvpActivity?.let {
                Glide.with(it as Context).asBitmap().load(noteBean?.image).into(object :CustomTarget<Bitmap>(){
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        createDooleView(resource)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) { }

                    override fun onLoadFailed(errorDrawable: Drawable?) { }
                })
            }
        }
    }

    /**
     * Builds the DoodleView, wires its listeners and only then hands it to the view through
     * provideDoodleView.
     */
    private fun createDooleView(bitmap:Bitmap?){
        doodleView = DoodleView(mvpActivity, bitmap, object : IDoodleListener {
            // Default tool once the view is ready: hand-write at size 5 in the fixed red. The
            // color popup later reads this DoodleColor back.
            override fun onReady(doodle: IDoodle?) {
                doodleView?.shape = DoodleShape.HAND_WRITE
                doodleView?.size = 5f
                doodleView?.color = DoodleColor(Color.parseColor("#ee5151"))
            }
            override fun onSaved(doodle: IDoodle?, doodleBitmap: Bitmap?, callback: Runnable?) {
                saveDoodleImg(doodleBitmap)
            }
            // Adding an item always makes undo possible. Redo is read back from the view instead
            // of being assumed.
            override fun onAdd() {
                viewNotify {
                    activeUndo(enable=true)
                }
                viewNotify {
                    activeRedo(enable = doodleView?.canRedo()?:false)
                }
            }
            // Mirror of onAdd: redo becomes possible and undo is re-queried from the view.
            override fun onRemove() {
                viewNotify {
                    activeRedo(enable=true)
                }
                viewNotify {
                    activeUndo(enable = doodleView?.canUndo()?:false)
                }
            }
        })

        // Creating a selectable item also enables undo. Selection changes are ignored.
        touchGestureListener = DoodleOnTouchGestureListener(doodleView, object :DoodleOnTouchGestureListener.ISelectionListener{
            override fun onCreateSelectableItem(doodle: IDoodle, x: Float, y: Float) {
                viewNotify {
                    activeUndo(enable = true)
                }
            }
            override fun onSelectedItem(doodle: IDoodle, selectableItem: IDoodleSelectableItem, selected: Boolean) {}
        })
        // The detector gets the application context, not the activity.
        val touchDetector = DoodleTouchDetector(Utils.app, touchGestureListener)
        doodleView?.setDefaultTouchDetector(touchDetector)
        doodleView?.let {
            viewNotify {
                provideDoodleView(doodleView=it)
            }
        }
    }

    /**
     * The arrow uses size 45. switchDoodleViewPen and switchDoodleViewRect reset the size to 5
     * when leaving it.
     */
    fun setArrow(){
        doodleView?.size = 45f
        doodleView?.shape = DoodleShape.ARROW
    }

    /**
     * Only the undo button is refreshed here, from the view's state after the undo.
     */
    fun undo(){
        doodleView?.undo()
        viewNotify {
            activeUndo(enable = doodleView?.canUndo()?:false)
        }
    }

    /**
     * Only the redo button is refreshed here.
     */
    fun redo(){
        doodleView?.redo()
        viewNotify {
            activeRedo(enable = doodleView?.canRedo()?:false)
        }
    }

    fun switchDoodleViewPen(){
        doodleView?.shape = DoodleShape.HAND_WRITE
        doodleView?.size = 5f
    }

    /**
     * False while the view has not been created.
     */
    fun canUndo():Boolean{
        return doodleView?.canUndo()?:false
    }

    /**
     * Shows a popup centered above the anchor with a zoom animation. Picking a size also switches
     * the tool back to hand-write.
     */
    fun setupPenPop(view:View){
        AnyLayer.popup(view)
                .horizontal(PopupLayer.Align.Horizontal.CENTER)
                .vertical(PopupLayer.Align.Vertical.ABOVE)
                .offsetYdp(8f)
                .contentView(R.layout.layout_player_note_pen_pop_up)
                .contentAnimator(object : Layer.AnimatorCreator{
                    override fun createInAnimator(target: View): Animator {
                        return AnimatorHelper.createZoomInAnim(target,0.5f,0.9f)
                    }
                    override fun createOutAnimator(target: View): Animator {
                        return AnimatorHelper.createZoomOutAnim(target,0.5f,0.9f)
                    }
                })
                .bindData {
                    val radioGroup = it.getView<RadioGroup>(R.id.rg_note_pen)
                    val size = doodleView?.size
                    // A button is pre-checked only while the pen is active. Matching compares the
                    // button tag with Float.toString of the size, so size 5f looks for the tag
                    // "5.0". If no tag matches, the check falls back to id 0.
                    if(doodleView?.shape == DoodleShape.HAND_WRITE && radioGroup != null){
                        // the pen size buttons are tagged with their size
                        radioGroup.check(radioGroup.findViewWithTag<RadioButton>(size.toString())?.id ?: 0)
                    }
                    // The listener is registered after the pre-check, so the initial check does
                    // not reapply the size or close the popup.
                    radioGroup?.setOnCheckedChangeListener { group, checkedId ->
                        doodleView?.shape = DoodleShape.HAND_WRITE
                        // The tag text is parsed as the new size, for example "10.0" gives 10f.
                        doodleView?.size = group.findViewById<RadioButton>(checkedId).tag.toString().toFloat()
                        it.dismiss()
                    }
                }
                .show()
    }

    fun setupColorPop(view:View){
        AnyLayer.popup(view)
                .horizontal(PopupLayer.Align.Horizontal.CENTER)
                .vertical(PopupLayer.Align.Vertical.ABOVE)
                .offsetYdp(8f)
                .contentView(R.layout.layout_player_note_color_pop_up)
                .contentAnimator(object : Layer.AnimatorCreator{
                    override fun createInAnimator(target: View): Animator {
                        return AnimatorHelper.createZoomInAnim(target,0.5f,0.9f)
                    }
                    override fun createOutAnimator(target: View): Animator {
                        return AnimatorHelper.createZoomOutAnim(target,0.5f,0.9f)
                    }
                })
                .bindData {
                    val radioGroup = it.getView<RadioGroup>(R.id.rg_note_color)
                    // onReady and this popup only ever assign DoodleColor values; before the image
                    // has loaded doodleView is null, so no button is checked. The int is
                    // converted to the same string form the button tags use.
                    val color = (doodleView?.color as? DoodleColor)?.color?.int2RgbString()
                    // the color buttons are tagged with their rgb string
                    radioGroup?.check(radioGroup.findViewWithTag<RadioButton>(color)?.id ?: 0)
                    radioGroup?.setOnCheckedChangeListener { group, checkedId ->
                        val rb = group.findViewById<RadioButton>(checkedId)
                        // The same tag is parsed by Color.parseColor, so it must be a valid color
                        // string.
                        doodleView?.color = DoodleColor(Color.parseColor(rb.tag.toString()))
                        val iv = view as ImageView
                        // The anchor icon takes the drawable at index 1 of the chosen button's
                        // state-list background. The anchor must be an ImageView.
                        iv.setImageDrawable((rb.background as StateListDrawable).getStateDrawable(1))
                        it.dismiss()
                    }
                }
                .show()
    }

    /**
     * Hollow rectangle at stroke size 5, the same size the pen uses by default.
     */
    fun switchDoodleViewRect(){
        doodleView?.shape = DoodleShape.HOLLOW_RECT
        doodleView?.size = 5f
    }

    fun setupShapePop(view:View){
        AnyLayer.popup(view)
                .horizontal(PopupLayer.Align.Horizontal.CENTER)
                .vertical(PopupLayer.Align.Vertical.ABOVE)
                .offsetYdp(8f)
                .contentView(R.layout.layout_player_note_shape_pop_up)
                .contentAnimator(object : Layer.AnimatorCreator{
                    override fun createInAnimator(target: View): Animator {
                        return AnimatorHelper.createZoomInAnim(target,0.5f,0.9f)
                    }
                    override fun createOutAnimator(target: View): Animator {
                        return AnimatorHelper.createZoomOutAnim(target,0.5f,0.9f)
                    }
                })
                .bindData {
                    val radioGroup = it.getView<RadioGroup>(R.id.rg_note_shape)
                    val size = doodleView?.size
                    // Same pre-check rule as the pen popup, but only while the hollow rectangle is
                    // active.
                    if(doodleView?.shape == DoodleShape.HOLLOW_RECT && radioGroup != null){
                        radioGroup.check(radioGroup.findViewWithTag<RadioButton>(size.toString())?.id ?: 0)
                    }
                    radioGroup?.setOnCheckedChangeListener { group, checkedId ->
                        doodleView?.shape = DoodleShape.HOLLOW_RECT
                        doodleView?.size = group.findViewById<RadioButton>(checkedId).tag.toString().toFloat()
                        it.dismiss()
                    }
                }
                .show()
    }

    /**
     * Does nothing without an activity. Confirming dismisses the dialog and finishes the activity.
     * Cancelling only dismisses.
     */
    fun setUpBackAlertDialog(){
        if(mvpActivity==null)return
        MessageDialog(mvpActivity!!).setMsg(mvpActivity!!.getString(R.string.player_note_abandon_edit))
                .actionCallback(
                        {
                            dismiss()
                            mvpActivity?.finish()
                        },
                        {
                            dismiss()
                        }
                )
                .build().show()
    }

    /**
     * A null bitmap is ignored. The write runs in a coroutine and always goes to the same cache
     * path. onImgSaved is sent only on success, and a failed write produces no callback.
     */
    private fun saveDoodleImg(bmp: Bitmap?){
        bmp?.let {
            launch {
                val file = File(cachePlayerNoteImagePath)
                val isOk =  bmp.saveBitmap(file, false)
                if (isOk.isSuccess) {
                    viewNotify {
                        onImgSaved(noteLabel)
                    }
                }
            }
        }
    }

    /**
     * Only starts the save. The bitmap comes back through onSaved, which calls saveDoodleImg.
     */
    fun saveImg(){
        doodleView?.save()
    }

    /**
     * Computes the center of each target in window coordinates. A button at (100, 1800) that is 80
     * wide and 60 tall gives (140, 1830). The centers are passed in the order save, share, menu,
     * text.
     */
    fun setGuideDialog(saveBtn: View,shareBtn:View,menu:ViewGroup,textBtn:View){
        val textPos = intArrayOf(0, 0)
        textBtn.getLocationInWindow(textPos)

        val savePos = intArrayOf(0, 0)
        saveBtn.getLocationInWindow(savePos)

        val shareBtnPos = intArrayOf(0, 0)
        shareBtn.getLocationInWindow(shareBtnPos)

        val menuPos = intArrayOf(0, 0)
        menu.getLocationInWindow(menuPos)

        NoteImgGuideDialog(mvpActivity).providePositions(
                NoteImgGuideDialog.Position(savePos[0] + saveBtn.width / 2 , savePos[1] + saveBtn.height / 2),
                NoteImgGuideDialog.Position(shareBtnPos[0] + shareBtn.width / 2 , shareBtnPos[1] + shareBtn.height / 2),
                NoteImgGuideDialog.Position(menuPos[0] + menu.width / 2 , menuPos[1] + menu.height / 2),
                NoteImgGuideDialog.Position(textPos[0] + textBtn.width / 2 , textPos[1] + textBtn.height / 2)
        ).show()
    }

}
