/*
 * Bottom dialog that asks a user without a bound phone to bind one when leaving the course or
 * question page. Callers chain setShowType, addCondition, setCallBack and show. addCondition reads
 * showType, so the type must be set first. The callback always runs, either after a button tap or
 * straight away when the dialog is skipped.
 */
package com.elrelio.logic.sys.dialog

import android.content.Context
import android.widget.TextView
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.SPUtils
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.login.ui.BindActivity
import com.elrelio.logic.sys.UserController

/**
 * - 绑定手机号底部弹框
 *
 */
class DialogBindPhone(context: Context) : BottomDialogLayer(context) {
    companion object {
        // 1:课程页退出弹窗， 2:做题页退出弹窗
        const val TYPE_TIPS_BIND_PHONE_COURSE = 1
        const val TYPE_TIPS_BIND_PHONE_QUES = 2
    }
    // 判断是否需要弹出弹框
    private var isShow = false

    // 默认课程页退出弹窗
    private var showType = TYPE_TIPS_BIND_PHONE_COURSE

    var onCallBack: (() -> Unit)? = null
    override fun getLayoutId(): Int {
        return R.layout.layout_dialog_bind_phone
    }

    override fun initView() {
        // 不可点击消失
        cancelableOnTouchOutside(false)
        if (showType == TYPE_TIPS_BIND_PHONE_QUES) {
            requireView<TextView>(R.id.tv_title).text = activity.getString(R.string.mine_bind_phone_save_ques)
            requireView<TextView>(R.id.tv_tips).text = activity.getString(R.string.mine_try_account_drop_ques)
        } else {
            // 默认课程页退出弹窗
            requireView<TextView>(R.id.tv_title).text = activity.getString(R.string.mine_bind_phone_save_class)
            requireView<TextView>(R.id.tv_tips).text = activity.getString(R.string.mine_try_account_drop_class)
        }
        requireView<TextView>(R.id.btn_bind).click {
            dismiss()
            // Any type other than the course type is labelled as the question page.
            val source = if (showType == TYPE_TIPS_BIND_PHONE_COURSE) {
                "课程页退出弹窗"
            } else {
                "做题页退出弹窗"
            }
            activity.internalStartActivity(
                BindActivity::class.java,
                "from_source" to source
            )
            onCallBack?.invoke()
        }
        requireView<TextView>(R.id.btn_next).click {
            dismiss()
            onCallBack?.invoke()
        }
    }

    fun setShowType(type: Int): DialogBindPhone {
        this.showType = type
        return this
    }

    fun addCondition(condition: Boolean): DialogBindPhone {
        // The dialog is shown only when the user is unbound, the condition holds and no reminder
        // time lies within the last 7 days. checkExpire may write a timestamp, so calling this has
        // a side effect.
        isShow = !UserController.isBind() && condition && !checkExpire()
        return this
    }

    fun setCallBack(block: () -> Unit): DialogBindPhone {
        this.onCallBack = block
        return this
    }

    override fun show() {
        if (isShow) {
            super.show()
        } else {
            onCallBack?.invoke()
        }
    }

    /**
     * 判断距记录的时间是否仍在7天以内，首次没有记录时写入当前时间
     */
    private fun checkExpire(): Boolean {
        // The key includes the user id and showType, so each user and page type has its own
        // window.
        val key = "TYPE_TIPS_BIND_PHONE_COURSE_" + UserController.userId() + "_" + this.showType
        val spUtils = SPUtils.getInstance()
        val value = spUtils.getLong(key)
        // -1 marks a missing entry. The first check stores now and returns false, so the dialog
        // can show. Checks within 604,800,000 ms (7 days) of that time return true. The time is
        // written only here and is never refreshed.
        if (value == -1L) {
            spUtils.put(key, System.currentTimeMillis())
            return false
        }
        val mod = System.currentTimeMillis() - value
        return mod <= 7 * 24 * 60 * 60 * 1000
    }
}
