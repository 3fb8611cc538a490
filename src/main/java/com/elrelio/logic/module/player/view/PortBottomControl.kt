/*
 * Portrait bottom bar control: it supplies its layout and, once that is inflated, makes the
 * fullscreen icon send CLICK_FULL to the controller.
 */
package com.elrelio.logic.module.player.view

import android.view.View
import android.widget.ImageView
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.player.interfac.InterVideoController
import com.elrelio.logic.module.player.mdoel.DynamicState
import com.elrelio.logic.module.player.mdoel.PlayerOperationEvent

class PortBottomControl(
    private val controller: InterVideoController?,
    private val state: DynamicState,
) : Control {

    override fun onViewCreated(view: View, style: Int, type: Int, curProgress: Int) {
        // With a null controller the click does nothing; style, type and curProgress are ignored.
        view.findViewById<ImageView>(R.id.iv_fullscreen).click { controller?.operation(PlayerOperationEvent.CLICK_FULL) }
    }

    override fun getLayoutId(): Int = R.layout.mba_vod_bottom_prot_view
}
