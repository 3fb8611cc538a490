/*
 * Displays one image in a dialog that ignores back presses and outside taps. setImage must be
 * called before showing, because onAppear loads the stored URL. If setImage was not called, the
 * URL is still null at that point.
 */
package com.elrelio.logic.module.common.ui

import android.content.Context
import android.widget.ImageView
import com.elneren.common.util.imageloader.loadImage
import com.elrelio.logic.R
import per.goweii.anylayer.dialog.DialogLayer

class AdNewBieDialog(context: Context?) : DialogLayer(context!!) {

    private var imageUrl: String? = null


    override fun onAppear() {
        super.onAppear()

        val ivAdNewbie = requireView<ImageView>(R.id.iv_adview_image)
        ivAdNewbie.loadImage(imageUrl, holder = 0)
    }

    init {
        cancelableOnClickKeyBack(false)
        cancelableOnTouchOutside(false)
        backgroundDimDefault()
        contentView(R.layout.layout_new_bie_dialog)
    }

    fun setImage(str: String): AdNewBieDialog {
        imageUrl = str
        return this
    }
}
