/*
 * One bottom bar variant of the player (portrait or landscape): its layout and the set-up run
 * once that layout is inflated.
 */
package com.elrelio.logic.module.player.view

import android.view.View

interface Control {
    fun getLayoutId(): Int

    fun onViewCreated(view: View, style: Int, type: Int, curProgress: Int)
}
