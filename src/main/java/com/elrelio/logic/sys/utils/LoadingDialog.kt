/*
 * Shows the loading layout as an AnyLayer dialog that touching outside can dismiss; its Lottie
 * animation plays while the layer is attached and pauses when it detaches.
 */
package com.elrelio.logic.sys.utils

import android.content.Context
import com.airbnb.lottie.LottieAnimationView
import com.elrelio.logic.R
import per.goweii.anylayer.dialog.DialogLayer

class LoadingDialog(context: Context) : DialogLayer(context) {


    init {
        interceptKeyEvent(false)
        cancelableOnTouchOutside(true)
        contentView(R.layout.layout_state_loading)
    }

    override fun onAttach() {
        super.onAttach()
        requireView<LottieAnimationView>(R.id.lav_loading).playAnimation()
    }

    override fun onDetach() {
        // Pausing happens before the base detach runs, so the animation stops as the layer leaves
        // the screen.
        requireView<LottieAnimationView>(R.id.lav_loading).pauseAnimation()
        super.onDetach()
    }
}
