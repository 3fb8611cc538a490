/*
 * Shows a small popup above a seek-bar note point with the note's image and text, and lets a tap
 * on the image seek playback to that note. show stores the point's SectionNote in the note field
 * before showing the layer, so the bindData block, which reads that field, fills the views from
 * the current note. Tapping the image reports the note's playPercent to the PlayerDialogInterface
 * and dismisses the popup. The layer is built once, on first use.
 */
package com.elrelio.logic.module.player.dialog

import android.animation.Animator
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elneren.common.util.imageloader.ImageLoader
import com.elrelio.common.ui.seekbar.Point
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.SectionNote
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer
import per.goweii.anylayer.ktx.setTargetView
import per.goweii.anylayer.popup.PopupLayer
import per.goweii.anylayer.utils.AnimatorHelper

class PlayerNotePointPopup(context: Context, impl: PlayerDialogInterface) {

    /**
     * The layer is created lazily without synchronization, so it must only be touched from one
     * thread, normally the UI thread.
     */
    private val notePointLayer: Layer by lazy(LazyThreadSafetyMode.NONE) {
        AnyLayer.popup(context).apply {
            this.horizontal(PopupLayer.Align.Horizontal.CENTER)
            this.vertical(PopupLayer.Align.Vertical.ABOVE)
            this.backgroundAlign(false)
            this.contentView(R.layout.layout_note_pop)
            this.contentAnimator(object : Layer.AnimatorCreator {
                override fun createInAnimator(target: View): Animator {
                    return AnimatorHelper.createZoomAlphaInAnim(target, 1f, 0f)
                }

                override fun createOutAnimator(target: View): Animator {
                    return AnimatorHelper.createZoomAlphaOutAnim(target, 1f, 0f)
                }
            })
        }.onClickToDismiss(
            { _, _ ->
                note?.let {
                    // note is read at click time, so this plays the note that was last passed to
                    // show.
                    impl.onNotePlay(it.playPercent)
                }
            },
            R.id.iv_note_img
        ).bindData { layer ->
            note?.let { data ->
                layer.requireView<ImageView>(R.id.iv_note_img).apply {
                    // An empty image or empty text hides its view with GONE, so the popup shrinks
                    // to the content that exists.
                    if (data.image.isNotEmpty()) {
                        visibility = View.VISIBLE
                        ImageLoader.icon(this, data.image)
                    } else {
                        visibility = View.GONE
                    }
                }
                layer.requireView<TextView>(R.id.tv_note_content).apply {
                    if (data.text.isNotEmpty()) {
                        visibility = View.VISIBLE
                        text = data.text
                    } else {
                        visibility = View.GONE
                    }
                }
            }
        }.apply {
            this.onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
                override fun onShow(layer: Layer) {
                }

                override fun onDismiss(layer: Layer) {
                }
            })
        }
    }

    var note: SectionNote? = null

    fun isShowing() = notePointLayer.isShown

    fun dismiss() {
        notePointLayer.dismiss()
    }

    fun show(view: View, point: Point) {
        // This throws ClassCastException if the point's extra is not a SectionNote. It must be
        // assigned before the layer is shown so that bindData sees it.
        this.note = point.extra as SectionNote
        notePointLayer.show()
        (notePointLayer as PopupLayer).setTargetView(view)
    }
}
