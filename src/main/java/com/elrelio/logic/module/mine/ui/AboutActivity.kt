/*
 * Runs the about screen: the version label, sharing, the store link, social and website links, the
 * user agreement and the update check. AboutPresenter is created with this activity as its view.
 * loadData asks it for the version name and the config, and it answers through provideVerName and
 * provideConfig, which fill in the text and attach the link handlers. Sharing reads the cached
 * session config directly. The social, website and agreement rows only respond after provideConfig
 * has received a non-null config.
 */
package com.elrelio.logic.module.mine.ui

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.elneren.common.ext.visible
import com.elneren.common.util.ClipboardUtils
import com.elneren.common.util.SPUtils
import com.elneren.common.util.click
import com.elneren.common.util.logD
import com.elneren.common.util.openAppMarket
import com.elneren.common.util.toastShort
import com.elrelio.common.ui.dialog.MessageDialog
import com.elrelio.common.ui.dialog.MessageDialogActionCallback
import com.elrelio.common.ui.titlebar.CommonTitleBar
import com.elrelio.common.ui.titlebar.TitleBackListener
import com.elrelio.common.ui.titlebar.TitleRightImgClickListener
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.constracts.AboutPresenter
import com.elrelio.logic.module.mine.constracts.AboutView
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.ext.buildMsgDialog
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.JumpOutAppUtils
import com.elrelio.logic.sys.utils.Updater
import com.elrelio.logic.sys.widget.ShareSheet
import com.elrelio.logic.sys.widget.ShareType
import com.elrelio.service_lib.api.bean.SysConfig
import com.elneren.common.util.CommonUtils

class AboutActivity : BaseMvpActivity<AboutPresenter>(), AboutView {

    
    override fun useEventBus(): Boolean = false

    /**
     * Passing this lets the presenter call back into the AboutView methods below.
     */
    override fun providePresenter(): AboutPresenter = AboutPresenter(this)

    override fun provideViewRes(): Int = R.layout.activity_about

    override fun initView() {
        findViewById<CommonTitleBar>(R.id.title_bar).apply {
            setTitleBackListener(object : TitleBackListener {
                override fun onBack() {
                    this@AboutActivity.finish()
                }
            })

            setTitleRightImgClickListener(object : TitleRightImgClickListener {
                override fun onRightImgClick() {
                    // If no config is cached, tapping share does nothing. Otherwise appDownloadUrl
                    // becomes the shared URL, and the same title string is used as both the title
                    // and the content.
                    val config = SessionController.loadConfig()
                    config?.apply {
                        ShareSheet(this@AboutActivity)
                            .provideShareTitle(this@AboutActivity.resources.getString(R.string.com_share_course_title))
                            .provideShareUrl(appDownloadUrl)
                            .provideShareContent(this@AboutActivity.resources.getString(R.string.com_share_course_title))
                            .setShareType(ShareType.URL)
                            .show()
                    }
                }
            })
        }

        findViewById<RelativeLayout>(R.id.ly_encourage).setOnClickListener {
            // setUsed is called only inside the dialog's lambda, so the warning keeps appearing
            // until that lambda has actually run. When no warning is needed, the store opens
            // directly.
            if(JumpOutAppUtils.needPopupWarn("app_store")) {
                buildMsgDialog("", getString(R.string.com_jump_appstore), {
                    openAppMarket(this, packageName)
                    JumpOutAppUtils.setUsed("app_store")
                }).show()
            } else {
                openAppMarket(this, packageName)
            }
        }

        findViewById<ImageView>(R.id.iv_logo).setOnClickListener {
            "lee".logD(SPUtils.getInstance().getString("token").toString())
        }
    }

    /**
     * The presenter calls are skipped if it is null, but the update check runs regardless.
     */
    override fun loadData() {
        presenter?.loadVerName()
        presenter?.loadConfig()
        checkUpdate()
    }

    override fun provideVerName(appVersionName: String) {
        // A null version name is substituted as an empty string into the app_version format.
        findViewById<TextView>(R.id.tv_version_name).text = String.format(getString(R.string.app_version), appVersionName ?: "")
    }

    /**
     * A null config attaches no listeners. Each call replaces the listeners with ones bound to the
     * newer config.
     */
    override fun provideConfig(config: SysConfig) {
        config?.apply {
            findViewById<ImageView>(R.id.iv_wechat).setOnClickListener {
                ClipboardUtils.copyText(weChatName)
                showGongzhonghaoCopiedDialog()
            }

            findViewById<ImageView>(R.id.iv_weibo).setOnClickListener {
                presenter?.openWeiBo(sinaUrl)
            }

            // Only copies webHome and shows a toast; no browser is opened.
            findViewById<ImageView>(R.id.iv_website).click {
                ClipboardUtils.copyText(webHome)
                toastShort(R.string.website_link_copy_success)
            }

            //用户协议
            findViewById<RelativeLayout>(R.id.ly_user_protocol).click {
                // The URL comes from CommonUtils, not from the config, but the row becomes
                // clickable only inside this config block.
                MbaRouter.routerWithUrl(CommonUtils.userProtral())
            }
        }
    }

    private fun checkUpdate() {
        // The label's visibility is computed once per loadData. Tapping the row reuses the same
        // Updater and does not refresh the label.
        val updater = Updater(this)
        findViewById<TextView>(R.id.iv_new_version_label).visible(updater.hasNewVersion())
        findViewById<RelativeLayout>(R.id.ly_new_version).click {
            updater.checkForUpdate()
        }
    }

    private fun showGongzhonghaoCopiedDialog() {
        MessageDialog(this)
            .setTitle(getString(R.string.setting_gongzhonghao_copyed))
            .setMsg(getString(R.string.setting_gongzhonghao_goto_wechat))
            .setConformText(getString(R.string.setting_gongzhonghao_goto))
            .setCancelText(getString(R.string.com_cancel))
            .setActionCallback(object : MessageDialogActionCallback {
                // The presenter opens WeChat before the dialog is dismissed. Cancel only
                // dismisses.
                override fun onConform(dialog: MessageDialog) {
                    presenter?.openWeChat()
                    dialog.dismiss()
                }

                override fun onCancel(dialog: MessageDialog) {
                    dialog.dismiss()
                }
            })
            .show()
    }

}
