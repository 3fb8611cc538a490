/*
 * Shows a full-width sheet at the bottom of the screen with save and cancel choices, and runs the
 * supplied saveImg callback when save is picked. While the sheet is up the navigation bar is
 * white. On dismiss the bar is set to black, the colour ImagePreviewBase uses while the preview is
 * open, rather than whatever colour it had before.
 */
package com.elrelio.common.ui.dialog

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.blankj.utilcode.util.BarUtils
import com.elneren.common.util.click
import com.elrelio.common.ui.R
import com.elrelio.common.ui.dialog.base.BaseDialog
import android.widget.TextView

class ImageSaveDialog(private val context: Context,val saveImg: ()->(Unit)) : BaseDialog(context) {
    override fun getLayoutId(): Int {
      return R.layout.layout_img_save_dialog
    }

    override fun initView() {
        content.run {
            // Views are looked up on the dialog itself. Save invokes the callback before closing,
            // so the callback starts even though the dialog then goes away.
            click(this@ImageSaveDialog.findViewById<TextView>(R.id.tv_save_pic)){
                saveImg.invoke()
                dismiss()
            }

            click(this@ImageSaveDialog.findViewById<TextView>(R.id.tv_save_pic_cancel)){
                dismiss()
            }
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Runs after super.dismiss on both the save and cancel paths, because both call this
        // override.
        BarUtils.setNavBarColor(context as Activity, Color.BLACK)
    }

    override fun onStart() {
        super.onStart()
        BarUtils.setNavBarColor(context as Activity, Color.WHITE)
    }

    override fun initWindow(w: Window) {
        window!!.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            attributes = attributes.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                gravity = Gravity.BOTTOM
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                }
            }
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            // Extends the window beneath the system bars, matching the layout of the preview it
            // opens over.
            decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    )
        }
    }
}
