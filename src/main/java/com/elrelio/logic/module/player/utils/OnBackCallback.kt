/*
 * Declares one no-argument callback that implementers use to react to a back action.
 */
package com.elrelio.logic.module.player.utils

interface OnBackCallback {
    fun onBack()
}
