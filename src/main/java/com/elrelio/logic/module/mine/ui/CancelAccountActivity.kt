/*
 * Collects a reason for closing the account and enables submit only while a reason is usable and
 * the notice is ticked. The options are the TextView children of layout_choose, each carrying an
 * integer tag. Picking one resets every option's icon, checks the picked one and records its tag.
 * Submit asks the presenter to check first, and the presenter answers through provideConfigMsg.
 * Confirming that dialog sends the chosen id and the typed text to the presenter.
 */
package com.elrelio.logic.module.mine.ui

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

import androidx.core.view.forEach
import com.elneren.common.util.click
import com.elrelio.common.ui.dialog.MessageDialog
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.constracts.CancelAccountPresenter
import com.elrelio.logic.module.mine.constracts.CancelAccountView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.service_lib.api.bean.CancelAccountReason
import kotlinx.android.synthetic.main.activity_cancel_account.*

class CancelAccountActivity : BaseMvpActivity<CancelAccountPresenter>(), CancelAccountView {

    // Replaced by the picked option's tag; it stays 0 until an option is picked.
    private var chooseReasonId: Int? = 0
    private var otherReason: String? = null
    private var isChooseOther = false
    private var isEnableApply = false
    private var isNoticeCheck = false

    override fun providePresenter(): CancelAccountPresenter {
        return CancelAccountPresenter(this)
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_cancel_account
    }

    override fun initView() {
        initChooseTextView()
        et_other_reason.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // With the fifth option picked the box must have text; otherwise the state set
                // when an option was picked is kept.
                isEnableApply = if (isChooseOther) et_other_reason.length() > 0 else isEnableApply
                otherReason = s?.toString()
                // Every handler recomputes the same conjunction of reason state and notice state.
                btn_submit_apply.isEnabled = isEnableApply && isNoticeCheck
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })
        btn_submit_apply.click {
            presenter?.checkSubmit()
        }

        cb_notice.click {
            // The tick state lives in isNoticeCheck, and the icon is swapped by hand to match it.
            isNoticeCheck = !isNoticeCheck
            cb_notice.setCompoundDrawablesWithIntrinsicBounds(if (isNoticeCheck) R.drawable.icon_cancel_account_check else R.drawable.icon_cancel_account_not_check, 0, 0, 0)
            btn_submit_apply.isEnabled = isEnableApply && isNoticeCheck
        }
    }

    // Resets every option to the unchecked icon and rebinds each option's click to first clear
    // all, then check the clicked one; children that are not TextViews are skipped.
    private fun CancelAccountActivity.clearViewStatus(activity: CancelAccountActivity) {
        layout_choose.forEach {
            if (it is TextView) {
                it.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_cb_uncheck, 0)
                it.setOnClickListener { _ ->
                    activity.clearViewStatus(activity)
                    activity.onChangeCheck(activity, it)
                }
            }
        }
    }

    private fun onChangeCheck(activity: CancelAccountActivity, it: TextView) {
        it.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_cb_checked, 0)
        // The tag must parse as an Int: a missing tag yields null, and a non-numeric tag throws
        // NumberFormatException.
        activity.chooseReasonId = it?.tag?.toString()?.toInt()
        activity.isChooseOther = it.id == R.id.rb_choose_5

        // The fifth option needs typed text. Any other option empties the box, which fires
        // afterTextChanged and sets otherReason; the flag that listener computes is then
        // overwritten with true.
        if (it.id == R.id.rb_choose_5) {
            activity.isEnableApply = !activity.otherReason.isNullOrEmpty()
        } else {
            et_other_reason.text.clear()
            activity.isEnableApply = true
        }

        activity.btn_submit_apply.isEnabled = activity.isEnableApply && activity.isNoticeCheck
    }

    private fun initChooseTextView() {
        clearViewStatus(this)
    }

    override fun loadData() {
        presenter?.fetchReasonList()
    }

    override fun provideReasons(reasonList: List<CancelAccountReason>) {

    }

    override fun provideConfigMsg(reminderTxt: String) {
        val messageDialog = MessageDialog(this)
        messageDialog.setTitle(getString(R.string.cancel_account_reminder))
        messageDialog.setMsg(reminderTxt)
        messageDialog.setMsgAlignStart()
        messageDialog.setConformText(getString(R.string.cancel_account_confirm))
        messageDialog.setCancelText(getString(R.string.com_cancel))
        // The dialog is dismissed before submitting, and chooseReasonId and otherReason are read
        // at the moment of confirmation.
        messageDialog.onConform {
            dismiss()
            presenter?.doSubmitCancelAccount(chooseReasonId, otherReason)
        }
        messageDialog.onCancel {
            dismiss()
        }
        messageDialog.show()
    }

    override fun useEventBus(): Boolean = false
}
