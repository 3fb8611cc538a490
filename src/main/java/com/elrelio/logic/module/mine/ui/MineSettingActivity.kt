/*
 * Builds a settings screen whose rows open other screens, whose switches save playback and
 * download preferences, and which offers cache clearing and logout, each behind a confirmation
 * dialog. Reads and writes go through MineSettingPresenter: loadData asks it for the stored
 * values, and it answers through the provide callbacks, which set the text and the switches. Each
 * switch's listener saves the new value the moment it is toggled, so there is no separate save
 * step.
 */
package com.elrelio.logic.module.mine.ui

import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.SPUtils
import com.elneren.common.util.click
import com.elneren.common.util.CommonUtils
import com.elneren.common.util.toastShort
import com.elrelio.common.res.constant.ComConstant
import com.elrelio.common.ui.dialog.MessageDialog
import com.elrelio.common.ui.dialog.MsgDialogAction
import com.elrelio.common.ui.titlebar.TitleBackListener
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.constracts.MineSettingPresenter
import com.elrelio.logic.module.mine.constracts.MineSettingView
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.printInfoLog
import kotlinx.android.synthetic.main.activity_mine_setting.*

class MineSettingActivity : BaseMvpActivity<MineSettingPresenter>(), MineSettingView {

    override
    fun providePresenter() = MineSettingPresenter(this)

    override fun provideViewRes(): Int = R.layout.activity_mine_setting

    override fun initView() {
        title_bar.setTitleBackListener(object : TitleBackListener {
            override fun onBack() {
                finish()
            }
        })

        click(ly_clear_cache) {
            doClear()
        }

        click(ly_about) {
            internalStartActivity(this, AboutActivity::class.java)
        }

        click(ly_account_manager) {
            internalStartActivity(this, UserAccountActivity::class.java)
        }

        click(ly_msg_push) {
            internalStartActivity(this, MsgPushSettingActivity::class.java)
        }

        click(tv_logout) {
            showLogoutAlert()
        }

        // The two network switches store their values in SPUtils under fixed keys. Setting
        // isChecked from the provide callbacks also fires these listeners once they are attached,
        // which writes the loaded value back unchanged.
        sw_3g_4g.setOnCheckedChangeListener { _, isChecked ->
            SPUtils.getInstance().put("3g_4g_play", isChecked)
        }

        sw_download_without_wifi.setOnCheckedChangeListener { _, isChecked ->
            SPUtils.getInstance().put("no_wifi_download", isChecked)
        }
        // Background and floating playback are saved through UserController rather than direct
        // SPUtils keys.
        sw_background_play.setOnCheckedChangeListener { _, isChecked ->
            UserController.saveBackgroundPlay(isChecked)
        }
        sw_float_play.setOnCheckedChangeListener { _, isChecked ->
            UserController.saveFloatPlay(isChecked)
        }

        click(ly_privacy) {
            MbaRouter.routerWithUrl(CommonUtils.privacyAgreement())
        }

        // Both inventory rows route to fixed web pages, while the privacy rows take their address
        // from CommonUtils and ComConstant.
        click(ly_personal_info_inventory) {
            MbaRouter.routerWithUrl("https://agreement.app.example/app/user_info_list.html")
        }

        click(ly_sdk_info_share_inventory) {
            MbaRouter.routerWithUrl("https://agreement.app.example/app/sdk_list.html")
        }

        click(ly_privacy_abstract) {
            MbaRouter.routerWithUrl(ComConstant.PRIVACY_POLICY_SUMMARY)
        }


    }

    // The safe call skips every load when presenter is null. Otherwise each load should answer
    // through the matching provide callback below.
    override fun loadData() {
        presenter?.run {
            loadCacheSize()
            load3G4GState()
            loadNoWifiDownloadState()
            loadBackgroundPlayState()
            loadFloatPlayState()
        }
    }

    // Called with a size string already formatted by the presenter; it is shown as given.
    override fun provideCacheSize(dirSize: String) {
        tv_cache_info.text = dirSize
    }

    override fun provide3G4GState(state: Boolean) {
        sw_3g_4g.isChecked = state
    }

    override fun provideNoWifiDownloadState(state: Boolean) {
        sw_download_without_wifi.isChecked = state
    }

    override fun provideBackgroundPlayState(state: Boolean) {
        sw_background_play.isChecked = state
    }

    override fun provideFloatPlayState(state: Boolean) {
        sw_float_play.isChecked = state
    }

    private fun doClear() {
        // Declared nullable before assignment so the action callbacks can refer to the same dialog
        // that this expression builds. By the time a button fires, msgDialog holds the built
        // dialog.
        var msgDialog: MessageDialog? = null
        msgDialog = MessageDialog(this)
                .setMsg(resources.getString(R.string.setting_clear_cache_alert))
                .addAction(object : MsgDialogAction {
                    override fun conformAction() {
                        printInfoLog("clear cache")
                        msgDialog?.dismiss()
                        presenter?.clearCache()
                        // Reloading right after clearCache sends the new size back through
                        // provideCacheSize, so tv_cache_info updates without leaving the screen.
                        presenter?.loadCacheSize()
                        toastShort(R.string.setting_clear_cache_success)
                    }

                    override fun cancelAction() {
                        msgDialog?.dismiss()
                    }

                }).build()
        msgDialog?.show()
    }

    private fun showLogoutAlert() {
        var msgDialog: MessageDialog? = null
        msgDialog = MessageDialog(this)
                .setMsg(getString(R.string.user_logout_alert))
                .addAction(object : MsgDialogAction {
                    override fun conformAction() {
                        msgDialog?.dismiss()
                        // The dialog is dismissed before logout starts. What follows logout,
                        // including any navigation, is left to the presenter.
                        presenter?.logout()
                    }

                    override fun cancelAction() {
                        msgDialog?.dismiss()
                    }

                }).build()
        msgDialog?.show()
    }

    // Returning false tells BaseMvpActivity this screen takes no event bus events.
    override fun useEventBus(): Boolean = false
}
