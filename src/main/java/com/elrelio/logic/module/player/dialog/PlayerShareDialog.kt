/*
 * Shows a panel of share buttons for the player. Each tap hands one VideoSharePlatform value to
 * the dialog's PlayerDialogInterface and then closes the dialog. Buttons are found in the inflated
 * layout and wired in initView. display ignores its argument and just shows the dialog. Every
 * button goes through onShare, so forwarding and dismissal always happen together and in that
 * order.
 */
package com.elrelio.logic.module.player.dialog

import android.content.Context
import android.os.Build
import android.widget.TextView
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.player.mdoel.VideoSharePlatform

class PlayerShareDialog(context: Context, impl: PlayerDialogInterface): PlayerDialog(context, impl){

    override fun getLayoutId(): Int = R.layout.mba_player_share_dialog

    override fun initView() {
        val c = getContentView()
        // Without a content view no button is wired, so taps do nothing.
        if (c != null){
            c.findViewById<TextView>(R.id.btn_share_wechat).click {
                onShare(
                    VideoSharePlatform.Wechat
                )
            }
            c.findViewById<TextView>(R.id.btn_share_timeline).click {
                onShare(
                    VideoSharePlatform.TimeLine
                )
            }
            c.findViewById<TextView>(R.id.btn_share_qq).click {
                onShare(
                    VideoSharePlatform.QQ
                )
            }
            c.findViewById<TextView>(R.id.btn_share_wb).click {
                onShare(
                    VideoSharePlatform.Weibo
                )
            }
            c.findViewById<TextView>(R.id.btn_share_browser).click {
                onShare(
                    VideoSharePlatform.Browser
                )
            }
            c.findViewById<TextView>(R.id.btn_share_copy_link).click {
                onShare(
                    VideoSharePlatform.CopyLink
                )
            }
            // This extra button is made visible and wired only when the device API level is 33 or
            // lower; above that it keeps the layout's own visibility and has no click handler.
            if (Build.VERSION.SDK_INT <= 33){
                c.findViewById<TextView>(R.id.btn_share_work_wechat).also {
                    it.visible()
                    it.click {
                        onShare(
                            VideoSharePlatform.CompanyWeChat
                        )
                    }
                }
            }
        }
    }

    override fun display(any: Any?) {
        show()
    }

    private fun onShare(videoSharePlatform: VideoSharePlatform){
        getImpl().onShare(videoSharePlatform)
        dismiss()
    }
}
