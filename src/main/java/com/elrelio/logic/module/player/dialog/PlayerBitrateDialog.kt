/*
 * Side dialog that lists the player's supported bitrates as tappable text rows and highlights the
 * current one. display stores the current bitrate index and shows the dialog. Each time the dialog
 * appears, the rows are rebuilt from impl.supportedBitrate(). A tap passes the row's index to
 * impl.onChangeBitrate and dismisses the dialog.
 */
package com.elrelio.logic.module.player.dialog

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.elneren.common.ext.color
import com.elneren.common.ext.drawable
import com.elneren.common.ext.drawableLeft
import com.elneren.common.ext.getDp
import com.elneren.common.ext.setPaddingBottom
import com.elneren.common.ext.setPaddingTop
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.tencent.rtmp.TXBitrateItem

class PlayerBitrateDialog(context: Context, impl: PlayerDialogInterface) :
    PlayerDialog(context, impl) {

    /**
     * Index of the active bitrate, set by display before show. Each item's index is compared with
     * it to pick the highlight colour.
     */
    private var curBitrate = 0

    override fun getLayoutId(): Int = R.layout.mba_player_bitrate_dialog

    override fun initView() {
        (contentView as? RelativeLayout)?.run {
            // With no bitrates the layout is left as inflated. Otherwise the old rows are cleared
            // first, so repeated appearances don't add duplicate rows.
            if (impl.supportedBitrate().isEmpty()) return@run
            findViewById<LinearLayout>(R.id.layout_bitrate).removeAllViews()
            val bitrateList: ArrayList<TXBitrateItem> = impl.supportedBitrate()
            if (bitrateList.size > 1) bitrateList.sortBy { rate -> rate.width }
            // The list is sorted by width and only its first four items get rows. Each label is
            // looked up in player_support_bitrate by rate.index, which must be in the array's
            // range. A VIP icon is drawn on indexes 2 and 3 when FHD is unsupported. For example,
            // index 3 gets the icon when supportedFHD() is false.
            bitrateList.forEachIndexed { i, rate ->
                if (i < 4) {
                    buildBitrateTv(
                        findViewById(R.id.layout_bitrate),
                        context.resources.getStringArray(R.array.player_support_bitrate)[rate.index],
                        rate.index,
                        !impl.supportedFHD() && (rate.index == 2 || rate.index == 3)
                    )
                }
            }
        }
    }

    private fun buildBitrateTv(
        layout: LinearLayout,
        text: String,
        bitrate: Int,
        showIcon: Boolean
    ): TextView {
        return TextView(layout.context).apply {
            setText(text)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            setPaddingTop(15.getDp())
            setPaddingBottom(15.getDp())
            gravity = Gravity.END
            textSize = 16f
            if (bitrate == curBitrate) setTextColor(context.color(R.color.mba_theme_normal_color))
            else setTextColor(context.color(R.color.colorWhite))

            if (showIcon) {
                drawableLeft(context.drawable(R.drawable.vip), 16.getDp(), 16.getDp())
                compoundDrawablePadding = 4.getDp()
            }

            click {
                impl.onChangeBitrate(bitrate)
                dismiss()
            }
            layout.addView(this)
        }
    }

    /**
     * any must be an Int. Null or any other type makes the cast throw.
     */
    override fun display(any: Any?) {
        curBitrate = any as Int
        show()
    }
}
