/*
 * Builds the landscape player's menu dialog, whose subtitle, audio and share rows are shown or
 * hidden according to what the PlayerDialogInterface reports. initView wires each row to a
 * callback on that interface. The subtitle row toggles in place and refreshes its own label and
 * icon through changeSubtitle. The audio and share rows hand off to the interface and close the
 * dialog. display ignores its argument and only shows the dialog.
 */
package com.elrelio.logic.module.player.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elneren.common.util.getString
import com.elrelio.logic.R

class PlayerLandMenuDialog(context: Context, impl: PlayerDialogInterface) :
    PlayerDialog(context, impl) {

    override fun getLayoutId(): Int {
        return R.layout.mba_player_land_menu_dialog
    }

    override fun initView() {
        (contentView as? LinearLayout)?.apply {
            findViewById<LinearLayout>(R.id.layout_subtitle).visible(impl.hasSubtitle())
            changeSubtitle(this, impl.subtitleState())
            findViewById<LinearLayout>(R.id.layout_subtitle).click {
                // The new state is read back from impl on every click rather than kept locally, so
                // impl alone decides whether subtitles count as on; for example, true here becomes
                // false.
                val subtitleOpen = !impl.subtitleState()
                impl.onSwitchSubtitle(subtitleOpen)
                changeSubtitle(this, subtitleOpen)
            }
            findViewById<LinearLayout>(R.id.layout_audio).visible(impl.hasAudio())
            findViewById<LinearLayout>(R.id.layout_audio).click {
                impl.onClickAudio()
                dismiss()
            }
            findViewById<LinearLayout>(R.id.layout_share).visible(impl.showShare())
            findViewById<LinearLayout>(R.id.layout_share).click {
                impl.onShowShareMenu(true)
                dismiss()
            }
        }
    }

    private fun changeSubtitle(layout: LinearLayout, flag: Boolean) {
        if (flag) {
            layout.findViewById<TextView>(R.id.tv_subtitle).text =
                getString(R.string.player_port_more_subtitle_open)
            layout.findViewById<ImageView>(R.id.iv_subtitle)
                .setImageResource(R.drawable.icon_player_land_subtitle_open)
        } else {
            layout.findViewById<TextView>(R.id.tv_subtitle).text =
                getString(R.string.player_port_more_subtitle_close)
            layout.findViewById<ImageView>(R.id.iv_subtitle)
                .setImageResource(R.drawable.icon_player_land_subtitle_close)
        }
    }

    override fun display(data: Any?) {
        show()
    }
}
