/*
 * Edits the user's nickname and hands the saved value back to the caller. loadData fills the field
 * from the stored profile when a session exists. Confirm sends the text to presenter.saveNickName,
 * which reports back through updateNickErr or updateNickSuccess. On success, the field text goes
 * under USER_NAME_PARAM with RESULT_OK, and UserCenterActivity reads it in onActivityResult.
 */
package com.elrelio.logic.module.mine.ui

import android.content.Intent
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.elneren.common.util.toastShort
import com.elneren.common.util.click
import com.elrelio.common.ui.titlebar.CommonTitleBar
import com.elrelio.common.ui.titlebar.TitleBackListener
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.constracts.UserNameModifyPresenter
import com.elrelio.logic.module.mine.constracts.UserNameModifyView
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseMvpActivity

/**
 * 个人中心-用户昵称修改页
 */
class UserNameModifyActivity : BaseMvpActivity<UserNameModifyPresenter>(), UserNameModifyView {

    companion object {
        /**
         * Extra key read by UserCenterActivity, so both sides must use this same constant.
         */
        const val USER_NAME_PARAM = "user_name"
    }

    override fun providePresenter(): UserNameModifyPresenter {
        return UserNameModifyPresenter(this)
    }

    override fun initView() {
        findViewById<CommonTitleBar>(R.id.title_bar).setTitleBackListener(object : TitleBackListener {
            override fun onBack() {
                // Reports a cancelled result, so the caller ignores it and keeps the old nickname.
                setResult(RESULT_CANCELED, intent)
                finish()
            }
        })
        findViewById<ImageView>(R.id.iv_clear).click {
            findViewById<EditText>(R.id.et_name).setText("")
        }

        findViewById<TextView>(R.id.tv_conform).click {
            // Only a fully empty field is rejected; whitespace-only text is still sent to the
            // presenter.
            if (findViewById<EditText>(R.id.et_name).text.isEmpty()) {
                toastShort(R.string.user_name_alert)
                return@click
            }
            presenter?.saveNickName(findViewById<EditText>(R.id.et_name).text.toString())
        }
    }

    override fun loadData() {
        // Without a session the field stays empty, and the user must type a name before
        // confirming.
        if (SessionController.isLogin()) {
            val nickName = UserController.loadUserProfile().profile.nickname
            findViewById<EditText>(R.id.et_name).setText(nickName)
        }
    }

    override fun updateNickErr(msg: String) {
        toastShort(msg)
    }

    override fun updateNickSuccess() {
        val data = Intent()
        // Reads the field again when the save succeeds, so the caller gets whatever the field
        // holds at that moment.
        data.putExtra(USER_NAME_PARAM, findViewById<EditText>(R.id.et_name).text.toString())
        setResult(RESULT_OK, data)
        finish()
    }


    override fun provideViewRes(): Int {
        return R.layout.activity_user_name_modify
    }

    override fun useEventBus(): Boolean {
        return false
    }
}
