/*
 * Shows an ad image in a dimmed dialog that cannot be dismissed by back press or outside tap,
 * leaving the close icon and the image as the only exits. The builder-style setters only store the
 * URL and callbacks. They must run before the dialog appears, because onAppear reads them when it
 * binds the views. Close runs its callback and then dismisses, while an image tap dismisses first
 * and then runs its callback.
 */
package com.elrelio.logic.module.common.ui

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import com.blankj.utilcode.util.DeviceUtils
import com.elneren.common.ext.getScreenWidthPixels
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.loadImage
import com.elneren.common.util.logD
import com.elrelio.logic.R
import per.goweii.anylayer.dialog.DialogLayer

/**
 * The context is force-unwrapped, so passing null throws a NullPointerException at construction.
 */
class AdDialog(context: Context?) : DialogLayer(context!!) {

    private var imageUrl: String? = null

    private var onAdClickCallback: Runnable? = null

    private var onCloseClickCallback: Runnable? = null


    override fun onAppear() {
        super.onAppear()

        // Listeners are attached on every appearance rather than once, so each show binds the
        // current callbacks.
        requireView<ImageView>(com.misalix.router.R.id.iv_close).click {
            logD("close click $onCloseClickCallback")
            onCloseClickCallback?.run()
            dismiss()
        }

        val cardView = requireView<CardView>(R.id.card_view)
        // The cast throws if the card's parent is not a LinearLayout.
        val layoutParams = cardView.layoutParams as LinearLayout.LayoutParams

        // On tablets the height equals the screen width minus two margin52 gaps. On phones that
        // width is divided by 0.63. For example, with a 1080 px screen and a margin of 150 px, 780
        // becomes about 1238 px.
        if (DeviceUtils.isTablet()) {
            //限制一下比例
            layoutParams.height = cardView.context.getScreenWidthPixels() - cardView.resources.getDimensionPixelSize(
                    R.dimen.margin52
            ) * 2
        } else {
            //限制一下比例
            layoutParams.height = ((cardView.context.getScreenWidthPixels() - cardView.resources.getDimensionPixelSize(
                    R.dimen.margin52
            ) * 2).div(0.63f)).toInt()
        }

        // Assigning the params back makes the card request a new layout; changing the height field
        // alone would not.
        cardView.layoutParams = layoutParams

        val ivAdviewImage = requireView<ImageView>(R.id.iv_adview_image)
        ivAdviewImage.loadImage(imageUrl, holder = 0)
        ivAdviewImage.click {
            dismiss()
            onAdClickCallback?.run()
        }

    }

    /**
     * With back and outside taps disabled, the close icon and the image tap are the only ways to
     * leave the dialog.
     */
    init {
        cancelableOnTouchOutside(false)
        cancelableOnClickKeyBack(false)
        backgroundDimAmount(0.8f)
        contentView(R.layout.layout_ad_dialog)
    }

    fun setImage(str: String): AdDialog {
        imageUrl = str
        return this
    }


    /**
     * 点击广告图片的回调
     */
    fun setOnAdClick(callback: Runnable): AdDialog {
        onAdClickCallback = callback
        return this
    }


    /**
     * 点击关闭的回调
     */
    fun setOnCloseClick(callback: Runnable): AdDialog {
        onCloseClickCallback = callback
        return this
    }
}
