/*
 * Shows a dialog with a QR code image, a close icon and an add button, configured through chained
 * setters that each return the dialog. The buttons are wired in onCreate, and the image is loaded
 * from qrCodeUrl in onAppear, so the setters must run before the dialog appears to take effect.
 * Touching outside the dialog does not close it; only the two buttons do, and the content fades in
 * and out.
 */
package com.elrelio.logic.sys.dialog

import android.animation.Animator
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.loadImage
import com.elrelio.logic.R
import per.goweii.anylayer.Layer
import per.goweii.anylayer.dialog.DialogLayer
import per.goweii.anylayer.utils.AnimatorHelper

class JoinPlanDialog(context: Context) : DialogLayer(context) {
    /**
     * These views are lazy, so each is looked up the first time it is used in onCreate or
     * onAppear, after the content view is set.
     */
    private val iv_close by lazy { requireView<ImageView>(com.misalix.router.R.id.iv_close) }
    private val iv_qr_code by lazy { requireView<ImageView>(R.id.iv_qr_code) }
    private val btn_add_wechat by lazy { requireView<TextView>(R.id.btn_add_wechat) }

    private var qrCodeUrl: String? = null
    private var routerUrl: String? = null
    private var dxRole: String? = null
    private var dxName: String? = null

    private var onAddWechat: (() -> Unit)? = null

    init {
        contentView(R.layout.dialog_join_plan)
        backgroundDimDefault()
        outsideTouchedToDismiss(false)
        contentAnimator(object : Layer.AnimatorCreator {
            override fun createInAnimator(target: View): Animator {
                return AnimatorHelper.createAlphaInAnim(target)
            }

            override fun createOutAnimator(target: View): Animator {
                return AnimatorHelper.createAlphaOutAnim(target)
            }
        })
    }

    override fun onCreate() {
        super.onCreate()
        iv_close.click { dismiss() }
        // The caller's callback runs before the dialog is dismissed.
        btn_add_wechat.click {
            this.onAddWechat?.invoke()
            this.dismiss()
        }
    }

    override fun onAppear() {
        super.onAppear()
        // The image loads on every appearance, so a QR URL changed between showings is picked up.
        iv_qr_code.loadImage(qrCodeUrl)
    }

    /**
     * This only stores the URL; it is loaded in onAppear.
     */
    fun setQrCode(url: String) = this.apply {
        this.qrCodeUrl = url
    }

    fun setRouterUrl(routerUrl: String) = this.apply {
        this.routerUrl = routerUrl
    }

    fun setAddWechat(onAddWechat: () -> Unit) = this.apply {
        this.onAddWechat = onAddWechat
    }

    fun setPlanDetail(dxRole: String?, dxName: String?) = this.apply {
        this.dxRole = dxRole
        this.dxName = dxName
    }
}
