/*
 * Shows a first-run consent dialog that cannot be cancelled. Its text links to the user protocol,
 * the privacy agreement and the privacy summary, and each link opens PolicyActivity. Agreeing
 * stores a flag in SPUtils, dismisses the dialog, starts third-party services through MbaApp and
 * reports true to the caller. Exiting finishes every activity. The companion reads the same flag,
 * so showIfFirst opens the dialog only while the flag is unset; otherwise it calls back false at
 * once.
 */
package com.elrelio.logic.module.login.ui

import android.content.Context
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.elneren.common.Utils
import com.elneren.common.ext.color
import com.elneren.common.util.ActivityUtils
import com.elneren.common.util.SPUtils
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.click
import com.elneren.common.util.getString
import com.elneren.common.util.CommonUtils
import com.elrelio.common.res.constant.ComConstant
import com.elrelio.common.ui.dialog.base.BaseDialog
import com.elrelio.logic.R
import com.elrelio.logic.main.MbaApp

/**
 * The constructor is private, so callers must go through showIfFirst, which owns the check on the
 * stored flag.
 */
class AgreementDialog private constructor(private val context: Context, private val onAgreement: (Boolean) -> Unit) :
    BaseDialog(context) {

    init {
        this.setCancelable(false)//点击返回按钮，dialog不允许被取消
        this.setCanceledOnTouchOutside(false)//touch dialog之外的地方不允许dialog被取消
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_agreement_dialog
    }

    override fun initView() {
        click(findViewById<TextView>(R.id.tv_agree)) {
            // Saved first, so isAgreement already returns true by the time third-party services
            // start and onAgreement runs.
            SPUtils.getInstance().put(KEY_AGREEMENT_DIALOG, true)
            dismiss()
            (Utils.getApp() as MbaApp).initThirdPartService(true)
            onAgreement.invoke(true)
        }
        click(findViewById<TextView>(R.id.tv_exit)) {
            // No flag is saved on this path, so the dialog appears again on the next showIfFirst
            // call.
            ActivityUtils.finishAllActivities()
        }
        // 分成点击协议还是隐私协议
        val tvContent = findViewById<TextView>(R.id.tv_content)
        // Without LinkMovementMethod the ClickableSpans below would not receive taps.
        tvContent.movementMethod = LinkMovementMethod.getInstance()
        // Each setForegroundColor and setClickSpan applies to the text appended just before it, so
        // only the three link strings are coloured and clickable.
        SpanUtils.with(tvContent)
            .appendLine(getString(R.string.login_agreement_dialog_content1))
            .appendLine(getString(R.string.login_agreement_dialog_content2))
            .appendLine(getString(R.string.login_agreement_dialog_content3))
            .append(getString(R.string.login_agreement_dialog_content4))
            .append(getString(R.string.login_agreement_dialog_link_user_protocol))
            .setForegroundColor(color(context, R.color.mba_theme_normal_color))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    PolicyActivity.startSelf(context, CommonUtils.userProtral())
                }

                override fun updateDrawState(ds: TextPaint) {
                    // Links keep the theme colour but drop the default underline.
                    ds.isUnderlineText = false
                }
            })
            .append(getString(R.string.login_agreement_dialog_link_privacy_agreement))
            .setForegroundColor(color(context, R.color.mba_theme_normal_color))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    PolicyActivity.startSelf(context, CommonUtils.privacyAgreement())
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }
            })
            .append(getString(R.string.login_agreement_dialog_content5))
            .append(getString(R.string.login_agreement_dialog_link_privacy_agreement_abstract))
            .setForegroundColor(color(context, R.color.mba_theme_normal_color))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    PolicyActivity.startSelf(context, ComConstant.PRIVACY_POLICY_SUMMARY)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }
            })
            .append(getString(R.string.login_agreement_dialog_content6))
            .create()
    }

    companion object {
        private const val KEY_AGREEMENT_DIALOG = "agreement_dialog_shown"

        fun isAgreement() = SPUtils.getInstance().getBoolean(KEY_AGREEMENT_DIALOG, false)

        fun showIfFirst(context: Context, showAgreeDialog: () -> Unit, onAgreement: (Boolean) -> Unit) {
            // Example: on first launch the flag is false, so the dialog shows and showAgreeDialog
            // runs, and onAgreement(true) fires later when the user taps agree. Once the user has
            // agreed, onAgreement(false) fires immediately and no dialog is shown.
            if (!isAgreement()) {
                AgreementDialog(context, onAgreement).show()
                showAgreeDialog.invoke()
            } else {
                onAgreement.invoke(false)
            }
        }
    }

    /**
     * Returns true for BaseDialog's fullscreen option.
     */
    override fun fullscreen(): Boolean {
        return true
    }


}
