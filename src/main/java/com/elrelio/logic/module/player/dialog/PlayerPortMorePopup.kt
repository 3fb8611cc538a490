/*
 * Drives the portrait player's overflow popup, aligned to the right of a given view, with entries
 * for subtitles, audio and sharing. bindData sets each entry's visibility and the subtitle label
 * from the PlayerDialogInterface. The click handlers forward choices to that interface, and the
 * visibility listener tells it when the popup opens and closes. The subtitle entry toggles without
 * closing the popup, while audio and share close it after their callback runs.
 */
package com.elrelio.logic.module.player.dialog

import android.animation.Animator
import android.content.Context
import android.view.View
import android.widget.TextView
import com.elneren.common.ext.visible
import com.elneren.common.util.getString
import com.elrelio.logic.R
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer
import per.goweii.anylayer.ktx.setTargetView
import per.goweii.anylayer.popup.PopupLayer
import per.goweii.anylayer.utils.AnimatorHelper

class PlayerPortMorePopup(context: Context, impl: PlayerDialogInterface) {

    private val menuMoreLayer: Layer by lazy(LazyThreadSafetyMode.NONE) {
        AnyLayer.popup(context).apply {
            horizontal(PopupLayer.Align.Horizontal.ALIGN_RIGHT)
            // A negative x offset moves the popup 5 dp to the left of its right-aligned position.
            offsetXdp(-5F)
            backgroundAlign(false)
            contentView(R.layout.mba_player_port_more)
            contentAnimator(object : Layer.AnimatorCreator {
                override fun createInAnimator(target: View): Animator {
                    return AnimatorHelper.createZoomAlphaInAnim(target, 1f, 0f)
                }

                override fun createOutAnimator(target: View): Animator {
                    return AnimatorHelper.createZoomAlphaOutAnim(target, 1f, 0f)
                }
            })
        }.onClick(
            { _: Layer, v: View ->
                val subtitleOpen = !impl.subtitleState()
                impl.onSwitchSubtitle(subtitleOpen)
                (v as? TextView)?.let {
                    changeSubtitleUI(it, subtitleOpen)
                }
            }, R.id.tv_subtitle
        ).onClickToDismiss(
            { _, _ ->
                impl.onClickAudio()
            }, R.id.tv_audio
        ).onClickToDismiss(
            { _, _ ->
                impl.onShowShareMenu(false)
            }, R.id.tv_share
        ).bindData {
            it.requireView<View>(R.id.tv_audio).visible(impl.hasAudio())
            it.requireView<TextView>(R.id.tv_subtitle).apply {
                visible(impl.hasSubtitle())
                changeSubtitleUI(this, impl.subtitleState())
            }
            it.requireView<View>(R.id.tv_share).visible(impl.showShare())
        }.onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
            override fun onShow(layer: Layer) {
                // Every show and dismiss of this popup is paired with onDialogShow and
                // onDialogHide on impl, both passing true.
                impl.onDialogShow(true)
            }

            override fun onDismiss(layer: Layer) {
                impl.onDialogHide(true)
            }
        })
    }

    /**
     * Sets the entry's text and its left compound drawable together so that the label and the icon
     * always agree. The drawable keeps its intrinsic size.
     */
    fun changeSubtitleUI(subtitleTxt: TextView, subtitleOpen: Boolean) {
        if (subtitleOpen) {
            subtitleTxt.text = getString(R.string.player_port_more_subtitle_open)
            subtitleTxt.setCompoundDrawablesWithIntrinsicBounds(
                subtitleTxt.context.getDrawable(R.drawable.icon_player_subtitle_open),
                null,
                null,
                null
            )
        } else {
            subtitleTxt.text = getString(R.string.player_port_more_subtitle_close)
            subtitleTxt.setCompoundDrawablesWithIntrinsicBounds(
                subtitleTxt.context.getDrawable(R.drawable.icon_player_subtitle_close),
                null,
                null,
                null
            )
        }
    }

    fun show(view: View) {
        // The layer is shown first and then anchored to view, so the lazy layer is built before
        // its target is set.
        menuMoreLayer.show()
        (menuMoreLayer as PopupLayer).setTargetView(view)
    }

}
