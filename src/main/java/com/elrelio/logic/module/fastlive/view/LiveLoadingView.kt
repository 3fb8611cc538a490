/*
 * Full-screen loading overlay, registered as a message view under the key "live_loading", that
 * plays a Lottie spinner over a translucent cover while it is attached.
 */
package com.elrelio.logic.module.fastlive.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.airbnb.lottie.LottieAnimationView
import com.elrelio.logic.R
import com.elrelio.logic.module.fastlive.msgview.BaseFullMsgView

class LiveLoadingView : BaseFullMsgView("live_loading") {

  override fun onCreateContentView(container: ViewGroup): View {
    return LayoutInflater.from(container.context).inflate(R.layout.layout_player_loading, container, false)
  }

  override fun onAttach(parent: ViewGroup, child: View) {
    super.onAttach(parent, child)
    // Both lookups use safe calls, so a layout missing either view is skipped silently.
    getView<RelativeLayout>(R.id.ly_player_loading_cover)?.setBackgroundResource(R.color.colorTranslucent)
    getView<LottieAnimationView>(R.id.benefit_rotation_loading)?.playAnimation()
  }

  override fun onDetach(child: View) {
    // Cancelled before the base detach runs, stopping the spinner that onAttach started.
    getView<LottieAnimationView>(R.id.benefit_rotation_loading)?.cancelAnimation()
    super.onDetach(child)
  }

}
