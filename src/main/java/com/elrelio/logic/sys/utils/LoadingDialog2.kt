/*
 * Shows the same loading layout as a BaseDialog with no dimmed background, which neither an
 * outside touch nor the back key can cancel; the Lottie animation starts once the view is set up.
 */
package com.elrelio.logic.sys.utils

import android.content.Context
import com.airbnb.lottie.LottieAnimationView
import com.elrelio.common.ui.dialog.base.BaseDialog
import com.elrelio.logic.R

class LoadingDialog2(context: Context) : BaseDialog(context) {

    init {
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_state_loading
    }

    override fun dimBehind(): Boolean {
        return false
    }

    private var lav: LottieAnimationView? = null
    override fun initView() {
        lav = findViewById(R.id.lav_loading)
        // If findViewById returns null, the animation is simply not started.
        lav?.playAnimation()
    }

}
