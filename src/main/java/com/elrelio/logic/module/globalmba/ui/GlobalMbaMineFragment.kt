/*
 * Shows the signed-in user's profile on the mine screen and sends taps on the header, membership
 * badge, ID, settings, consulting and evaluation rows to other screens. On first visibility the
 * presenter loads the profile and consult data, and its callback provideUsrProfile switches
 * between the profile block and a login prompt. Bus events and an OK result from the user-center
 * screen (request code 0) reload the profile, so the header follows changes made elsewhere.
 */
package com.elrelio.logic.module.globalmba.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.util.logD
import com.elneren.common.util.toastShort
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.GlideCircleTransform
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.logic.module.globalmba.constracts.GlobalMbaMinePresenter
import com.elrelio.logic.module.globalmba.constracts.GlobalMbaMineView
import com.elrelio.logic.module.mine.ui.MineSettingActivity
import com.elrelio.logic.module.mine.ui.PlusCenterActivity
import com.elrelio.logic.module.mine.ui.UserCenterActivity
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.eventreport.getViewName
import com.elrelio.logic.sys.eventreport.umeng.MBA_Click
import com.elrelio.logic.sys.eventreport.umeng.MBA_Display
import com.elrelio.logic.sys.utils.checkLoginEV
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.Profile
import com.elneren.common.util.ClipboardUtils
import com.misalix.router.StaticRouter
import kotlinx.android.synthetic.main.fragment_mine_global_mba.*

import org.simple.eventbus.Subscriber

@ViewSourceAnnotation(name = "我的页")
class GlobalMbaMineFragment : BaseMvpFragment<GlobalMbaMinePresenter>(), GlobalMbaMineView {

    override fun provideViewRes(): Int {
        return R.layout.fragment_mine_global_mba
    }

    override fun providePresenter(): GlobalMbaMinePresenter {
        return GlobalMbaMinePresenter(this)
    }

    /**
     * Wires every tap target. Each checkLoginEV call receives the view, a func lambda that reports
     * the click with the view name, and a trailing action. goUserCenter checks the session again
     * itself before opening anything.
     */
    override fun initView() {
        checkLoginEV(
            iv_mine_avatar, from = getViewName(), reportEvent = {
                MBA_Click.reportOtherFunClick(getViewName(), "个人中心")
            }
        ) {
            goUserCenter()
        }
        checkLoginEV(
            ly_top_content, from = getViewName(), reportEvent = {
                MBA_Click.reportOtherFunClick(getViewName(), "个人中心")
            }
        ) {
            goUserCenter()
        }
        checkLoginEV(
            iv_mine_avatar, from = getViewName(), reportEvent = {
                MBA_Click.reportOtherFunClick(getViewName(), "个人中心")
            }
        ) {
            goUserCenter()
        }
        checkLoginEV(
            tv_mine_nickname, from = getViewName(), reportEvent = {
                MBA_Click.reportOtherFunClick(getViewName(), "个人中心")
            }
        ) {
            goUserCenter()
        }
        checkLoginEV(
            iv_mine_member_symbol, from = getViewName(), reportEvent = {
                MBA_Click.reportOtherFunClick(getViewName(), "会员中心")
            }
        ) {
            requireActivity().internalStartActivity(PlusCenterActivity::class.java, "from_source" to getViewName())
        }
        // The copied value is the raw userid from UserController, not the formatted text on the
        // view. When no session is logged in, the tap does nothing.
        click(tv_mine_id) {
            if (SessionController.isLogin()) {
                ClipboardUtils.copyText(UserController.loadUserProfile().userid.toString())
                toastShort(R.string.com_copy_success)
            }
        }

        // The loginPro lambda (not logged in) opens settings only when MbaBuildConfig.debug() is true. The
        // trailing block opens settings with the same from_source extra.
        checkLoginEV(ly_mine_setting, from = getViewName(), loginPro = {
            if (MbaBuildConfig.debug()) {
                requireActivity().internalStartActivity(
                    MineSettingActivity::class.java, "from_source" to getViewName()
                )
            }
        }, reportEvent = {
            MBA_Click.reportOtherFunClick(getViewName(), "设置")
        }) {
            requireActivity().internalStartActivity(
                MineSettingActivity::class.java, "from_source" to getViewName()
            )
        }

        // Unlike the other rows, this one is not wrapped in checkLoginEV. If presenter is null,
        // only the click report runs.
        click(ly_mine_wechat_consulting) {
            presenter?.jumpWechatCustomer()
            MBA_Click.reportOtherFunClick(getViewName(), "在线咨询")
        }

        checkLoginEV(
            view = ly_evaluation, from = getViewName(), reportEvent = {
                MBA_Click.reportOtherFunClick(getViewName(), "测评")
            }
        ) {
            MbaRouter.routerWithUrl(StaticRouter.testInMine())
        }
    }

    /**
     * Left empty because loading happens in onVisible, which can tell the first visibility apart
     * from later ones.
     */
    override fun loadData() {
    }

    /**
     * The page display is reported on every visibility. Profile and consult data load only the
     * first time. Later refreshes come from handleEvent and onActivityResult.
     */
    override fun onVisible(isFirstVisible: Boolean) {
        super.onVisible(isFirstVisible)
        MBA_Display.reportMainPageDisplay(getViewName())
        if (isFirstVisible) {
            presenter?.loadUsrProfile()
            // 获取微信信息
            presenter?.getWechatConsult()
        }
    }

    /**
     * Shows a toast and returns early when logged out. It does nothing if the fragment has no
     * activity.
     */
    private fun goUserCenter() {
        if (!SessionController.isLogin()) {
            toastShort(R.string.please_login_first)
            return
        }
        activity?.apply {
            val i = Intent(this, UserCenterActivity::class.java)
            // Calling on the fragment, not the activity, routes the result to this fragment's
            // onActivityResult with request code 0.
            this@GlobalMbaMineFragment.startActivityForResult(i, 0)
        }
    }

    /**
     * A null profile means the logged-out look: the info block is hidden, the login text is shown,
     * and the default avatar uses border width 1 instead of 2. Both branches draw a white circular
     * border.
     */
    override fun provideUsrProfile(userProfile: Profile?) {
        if (userProfile != null) {
            logD("lee", "userInfo $userProfile")
            cl_user_info.visible()
            tv_login_name.gone()

            tv_mine_nickname.text = userProfile.profile.nickname
            // The userid is converted to a string and placed into the mine_id_temp format string.
            tv_mine_id.text = String.format(getString(R.string.mine_id_temp), userProfile.profile.userid.toString())
            Glide.with(requireActivity())
                    .load(userProfile.profile.avatar)
                    .apply(RequestOptions()
                            .transform(GlideCircleTransform(2, Color.WHITE)))
                    .into(iv_mine_avatar)

            // The plusUser flag nested in the profile picks the badge: vip when true, no_vip when
            // false.
            iv_mine_member_symbol.setImageResource(
                    if (userProfile.plusUser.plusUser) R.drawable.vip else R.drawable.no_vip
            )

        } else {
            cl_user_info.gone()
            tv_login_name.visible()
            tv_login_name.text = getString(R.string.login_or_register)

            Glide.with(requireActivity()).load(R.drawable.ic_default_avatar)
                    .apply(RequestOptions().transform(GlideCircleTransform(1, Color.WHITE)))
                    .into(iv_mine_avatar)
        }
    }

    /**
     * Receives bus events because useEventBus returns true. Event 78 fetches a fresh profile
     * through UserController and renders it directly on success. Events 27, 31 and 107 reload
     * through the presenter instead. Any other id is ignored.
     */
    @Subscriber
    private fun handleEvent(event: BusEvent) {
        when (event.eventId) {
            78 -> {
                UserController.updateProfile(success = {
                    provideUsrProfile(it)
                })
            }

            BusEvent.EVENT_UPDATE_USER_PROFILE,
            31,
            BusEvent.EVENT_LOGIN_SUCCESS -> {
                presenter?.loadUsrProfile()
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both checks are required: a cancelled return or another request code leaves the header
        // unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            presenter?.loadUsrProfile()
        }
    }

    override fun useEventBus() = true
    
    companion object {
        /**
         * Creates the fragment with no arguments, since none are read anywhere here.
         */
        fun newInstance() = GlobalMbaMineFragment()
    }
}
