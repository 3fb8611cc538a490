/*
 * Declares the user actions a fast-live view reports to its host, such as taps, gestures, input
 * and sharing; it is an interface with no default bodies, so an implementer must supply every
 * method.
 */
package com.elrelio.logic.module.fastlive

import android.view.View
import com.elrelio.logic.sys.im.MsgDetail

interface OnFastLiveViewCallBack {
    fun onUserClick(msg: MsgDetail)
    fun onInput(showType: Int)
    fun onLectureNotes()
    fun onLocked(isLock: Boolean)

    fun onBrightness(touched: Boolean, max: Float, move: Float, distance: Float)
    fun onVolume(touched: Boolean, max: Float, move: Float, distance: Float)
    fun onCapture()
    fun onShare()
    fun onFullscreen()
    fun onNotice(view: View)
    fun onBack()
    fun onQrCodeImageClick(qrCodeRoute: String)
    fun onTipOffClick()
    fun onShoppingCartClick()
    fun onSend()
    fun onQrCodeOpenDialog()
}
