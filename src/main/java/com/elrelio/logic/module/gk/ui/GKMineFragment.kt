/*
 * Builds the personal "mine" tab. initView wires every entry: most go through checkLoginEV with an
 * analytics lambda and a navigation lambda. loadData attaches observers to four count LiveData
 * holders, and provideImSysMsgCount pushes new counts into them to drive the badge views.
 * onVisible, event-bus events and a successful user-center result all lead to a profile refresh.
 * The presenter answers through provideUsrProfile, which draws either the logged-in block or the
 * login prompt. onDestroy detaches the stored observers.
 */
package com.elrelio.logic.module.gk.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.util.ClipboardUtils
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.GlideCircleTransform
import com.elneren.common.util.logD
import com.elneren.common.util.toastShort
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.logic.module.common.ui.ScanActivity
import com.elrelio.logic.module.gk.constracts.GKMinePresenter
import com.elrelio.logic.module.gk.constracts.GKMineView
import com.elrelio.logic.module.mine.ui.DatumExpressActivity
import com.elrelio.logic.module.mine.ui.DownloadManagerActivity
import com.elrelio.logic.module.mine.ui.MineOrderActivity
import com.elrelio.logic.module.mine.ui.MineSettingActivity
import com.elrelio.logic.module.mine.ui.MsgFlowActivity
import com.elrelio.logic.module.mine.ui.PlusCenterActivity
import com.elrelio.logic.module.mine.ui.UserCenterActivity
import com.elrelio.logic.module.mine.ui.minenote.MineNoteActivity
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.dialog.checkEnableDebugView
import com.elrelio.logic.sys.eventreport.getViewName
import com.elrelio.logic.sys.eventreport.umeng.MBA_Click
import com.elrelio.logic.sys.eventreport.umeng.MBA_Display
import com.elrelio.logic.sys.utils.checkLoginEV
import com.elrelio.logic.sys.utils.groupViewClick
import com.elrelio.service_lib.api.bean.Profile
import kotlinx.android.synthetic.main.fragment_gk_mine.*
import org.simple.eventbus.Subscriber

/**
 * 我的
 */
@ViewSourceAnnotation(name = "我的页")
class GKMineFragment : BaseMvpFragment<GKMinePresenter>(), GKMineView {

    /**
     * The presenter gets this fragment as its GKMineView, so its results come back through view
     * methods such as provideUsrProfile.
     */
    override fun providePresenter(): GKMinePresenter = GKMinePresenter(this)
    companion object {
        // The only request code this fragment starts an activity with; goUserCenter sends it and
        // onActivityResult matches it.
        const val REQUEST_CODE_USER_CENTER = 0

        @JvmStatic
        fun newInstance(): GKMineFragment = GKMineFragment()
    }

    /**
     * These are kept in fields so onDestroy can remove the exact instances registered in
     * watchMsgCount; each stays null until loadData runs.
     */
    private var sysMsgCountObserver: Observer<Long>? = null
    private var couponCountObserver: Observer<Long>? = null
    private var erpDeliveryCountObserver: Observer<Long>? = null
    private var waitPayOrderCountObserver: Observer<Long>? = null
    /**
     * Each holder keeps the latest count even before an observer exists, and an observer attached
     * later receives that value. The system-message value is also read directly when opening the
     * message center.
     */
    private var sysMsgCountLiveData = MutableLiveData<Long>()
    private var couponCountLiveData = MutableLiveData<Long>()
    private var erpDeliveryCountLiveData = MutableLiveData<Long>()
    private var waitPayOrderCountLiveData = MutableLiveData<Long>()

    /**
     * 获取自定义布局资源
     */
    override fun provideViewRes(): Int = R.layout.fragment_gk_mine

    /**
     * 是否使用eventBus通信
     */
    override fun useEventBus(): Boolean = true

    /**
     * Each checkLoginEV call receives an optional title or view name, a click lambda that reports
     * the analytics event, and a trailing lambda that performs the navigation.
     */
    override fun initView() {
        debug_view.checkEnableDebugView()
        iv_scan.checkLoginEV(from = "扫码", reportEvent = {
            MBA_Click.reportOtherFunClick(this.getViewName(), "扫一扫")
        }) {
            //扫码
            ScanActivity.start(requireActivity())
        }

        // The login name, avatar and nickname all call goUserCenter, which checks the session
        // itself.
        tv_login_name.checkLoginEV (this.getViewName()){
            goUserCenter()
        }
        iv_mine_avatar.checkLoginEV(this.getViewName(), reportEvent = { MBA_Click.reportOtherFunClick(this.getViewName(), "个人中心") }) {
            goUserCenter()
        }
        tv_mine_nickname.checkLoginEV (this.getViewName()){
            goUserCenter()
        }
        iv_mine_member_symbol.checkLoginEV(this.getViewName(), reportEvent = { MBA_Click.reportOtherFunClick(this.getViewName(), "会员中心") }) {
            requireActivity().internalStartActivity(PlusCenterActivity::class.java, arrayOf("from_source" to this.getViewName()))
        }


        // This uses plain click rather than checkLoginEV; when no session exists the click does
        // nothing at all.
        tv_mine_id.click {
            if (SessionController.isLogin()) {
                // The userid comes from the stored profile, not from the displayed text, so the
                // copied value lacks the mine_id_temp formatting.
                ClipboardUtils.copyText("${UserController.loadUserProfile().userid}")
                toastShort(R.string.com_copy_success)
            }
        }

        tv_mine_note.checkLoginEV(this.getViewName(), reportEvent = { MBA_Click.reportCourseFunClick(this.getViewName(), "我的笔记") }) {
            requireActivity().internalStartActivity(MineNoteActivity::class.java, arrayOf("from_source" to this.getViewName()))
        }
        tv_mine_download.checkLoginEV(this.getViewName(), reportEvent = { MBA_Click.reportCourseFunClick(this.getViewName(), "我的下载") }) {
            requireActivity().internalStartActivity(DownloadManagerActivity::class.java, arrayOf("from_source" to this.getViewName()))
        }

        tv_mine_order.checkLoginEV(this.getViewName(), reportEvent = { MBA_Click.reportShoppingFunClick("订单") }) {
            requireActivity().internalStartActivity(MineOrderActivity::class.java, arrayOf("from_source" to this.getViewName()))
        }

        tv_mine_member.checkLoginEV(this.getViewName(), reportEvent = { MBA_Click.reportOtherFunClick(this.getViewName(), "会员中心") }) {
            requireActivity().internalStartActivity(PlusCenterActivity::class.java, arrayOf("from_source" to this.getViewName()))
        }
        tv_mine_wechat_consulting.checkLoginEV(this.getViewName(), reportEvent = {MBA_Click.reportOtherFunClick(this.getViewName(), "在线咨询")}) {
            presenter?.jumpWechatCustomer()
        }
        tv_mine_datum_express.checkLoginEV(this.getViewName(), reportEvent = {MBA_Click.reportShoppingFunClick("查快递")}) {
            requireActivity().internalStartActivity(DatumExpressActivity::class.java, arrayOf("from_source" to this.getViewName()))
        }

        tv_mine_setting.checkLoginEV(this.getViewName(), reportEvent = { MBA_Click.reportOtherFunClick(this.getViewName(), "设置") }) {

            if (MbaBuildConfig.debug()) {
                requireActivity().internalStartActivity(
                    MineSettingActivity::class.java,
                    arrayOf("from_source" to this.getViewName())
                )

            } else {
                requireActivity().internalStartActivity(MineSettingActivity::class.java, arrayOf("from_source" to this.getViewName()))
            }


        }
        // groupViewClick gives the icon and the badge the same handler. The msgCount extra is null
        // if provideImSysMsgCount has never been called.
        groupViewClick(iv_news, dv_mine_msg_count, from = getViewName(), reportEvent = {
            MBA_Click.reportOtherFunClick(this.getViewName(), "消息中心")
        }) {
            //消息(个人订阅/系统消息)
            val params = arrayOf<Pair<String, Any?>>("msgCount" to sysMsgCountLiveData.value)
            if (params.any { it.first == "from_source" }) {
                requireActivity().internalStartActivity(MsgFlowActivity::class.java, *params)
            } else {
                // 未携带来源时补充当前页面作为来源
                requireActivity().internalStartActivity(
                    MsgFlowActivity::class.java,
                    *params, "from_source" to getViewName()
                )
            }
        }

    }

    /**
     * Uses LiveData value assignment, so callers must be on the main thread. Each count is
     * independent, so the assignment order does not matter.
     */
    fun provideImSysMsgCount(sysMsgCount: Long, couponCount: Long, erpDeliveryCount: Long, waitPayOrderCount: Long) {
        sysMsgCountLiveData.value = sysMsgCount
        erpDeliveryCountLiveData.value = erpDeliveryCount
        couponCountLiveData.value = couponCount
        waitPayOrderCountLiveData.value = waitPayOrderCount
    }

    /**
     * Display is reported on every visibility change. Profile and consult data load only the first
     * time. The wait-pay count is refreshed on every showing, but only when the host activity is a
     * GKMainActivity with a presenter.
     */
    override fun onVisible(isFirstVisible: Boolean) {
        super.onVisible(isFirstVisible)
        MBA_Display.reportMainPageDisplay(this@GKMineFragment.getViewName())

        if (isFirstVisible) {
            presenter?.loadUsrProfile()
            presenter?.getWechatConsult()
        }
        //获取待支付订单数量
        (activity as? GKMainActivity)?.presenter?.fetchWaitPayOrderCount()

    }

    /**
     * Observers attach here, and any counts set earlier are then delivered to them at once.
     */
    override fun loadData() {
        watchMsgCount()
    }

    private fun watchMsgCount() {
        // A count above zero shows the badge with that number; zero or less hides it, although the
        // text is still written. For example, 3 gives a visible "3", and 0 gives GONE. The safe
        // calls skip the update when the synthetic view is null.
        sysMsgCountObserver = Observer {
            dv_mine_msg_count?.visibility = if (it > 0) View.VISIBLE else View.GONE
            dv_mine_msg_count?.text = it.toString()
        }

        couponCountObserver = Observer {
            dot_mine_coupon?.visibility = if (it > 0) View.VISIBLE else View.GONE
            dot_mine_coupon?.text = it.toString()
        }
        erpDeliveryCountObserver = Observer {
            dot_mine_datum_express?.visibility = if (it > 0) View.VISIBLE else View.GONE
            dot_mine_datum_express?.text = it.toString()
        }
        waitPayOrderCountObserver = Observer {
            dot_mine_order?.visibility = if (it > 0) View.VISIBLE else View.GONE
            dot_mine_order?.text = it.toString()
        }
        // The fragment is the lifecycle owner, so updates reach the badges only while the fragment
        // is at least started.
        sysMsgCountObserver?.let { sysMsgCountLiveData.observe(this, it) }
        couponCountObserver?.let { couponCountLiveData.observe(this, it) }
        erpDeliveryCountObserver?.let { erpDeliveryCountLiveData.observe(this, it) }
        waitPayOrderCountObserver?.let { waitPayOrderCountLiveData.observe(this, it) }
    }
    /**
     * When logged out, this shows a toast and returns without navigating.
     */
    private fun goUserCenter() {

        //未登录提示先登录  已登录直接跳转用户个人中心
        if (!SessionController.isLogin()) {
            toastShort(R.string.please_login_first)
            return
        }
        // If the fragment is detached, activity is null and nothing starts.
        activity?.let {
            startActivityForResult(Intent(it, UserCenterActivity::class.java),
                REQUEST_CODE_USER_CENTER)
        }
    }

    /**
     * The profile reloads only when the user center returns RESULT_OK with this fragment's request
     * code; a cancelled result leaves the display unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_USER_CENTER -> {
                    presenter?.loadUsrProfile()
                }

            }
        }
    }

    /**
     * This removes the same observer instances stored by watchMsgCount. Any that were never
     * created are null and are skipped.
     */
    override fun onDestroy() {
        super.onDestroy()

        sysMsgCountObserver?.let { sysMsgCountLiveData.removeObserver(it) }
        erpDeliveryCountObserver?.let { erpDeliveryCountLiveData.removeObserver(it) }
        couponCountObserver?.let { couponCountLiveData.removeObserver(it) }
        waitPayOrderCountObserver?.let { waitPayOrderCountLiveData.removeObserver(it) }

    }

    /**
     * This handler is delivered through the event bus because useEventBus returns true.
     */
    @Subscriber
    private fun handleEvent(event: BusEvent) {
        // Ids 67, 27, 31, 107 and 1 reload through the presenter. Ids 78 and 15 refresh through
        // UserController and render the result directly via provideUsrProfile.
        when (event.eventId) {
            67, 27 -> {
                //请求用户信息
                presenter?.loadUsrProfile()
            }
            78 -> {
                UserController.updateProfile(success = { usrProfile ->
                    provideUsrProfile(usrProfile)
                })
            }
            31, 107 -> {
                //请求用户信息
                presenter?.loadUsrProfile()
            }
            15 -> {
                //支付回调类型为8时刷新用户信息
                if (event.obg?.toString()?.toInt() == 8) {
                    // A null obg makes the comparison false, so no refresh happens.
                    UserController.updateProfile(success = { usrProfile ->
                        provideUsrProfile(usrProfile)
                    })
                }
            }
            1 -> {
                presenter?.loadUsrProfile()
            }
        }
    }

    /**
     * A null profile is drawn as the logged-out state.
     */
    override fun provideUsrProfile(userProfile: Profile?) {
        if (userProfile != null) {
            logD("dev", "userInfo $userProfile")
            rl_user_info.visible()
            tv_login_name.gone()
            tv_mine_nickname.text = userProfile.profile.nickname

            // The id line is the mine_id_temp resource formatted with the userid as a string.
            tv_mine_id.text = String.format(getString(R.string.mine_id_temp), userProfile.profile.userid.toString())
            // The avatar URL is loaded with a circular white-bordered transform. It is bound to
            // the activity's Glide lifecycle.
            Glide.with(requireActivity())
                .load(userProfile.profile.avatar)
                .apply(RequestOptions().transform(GlideCircleTransform(2,Color.WHITE)))
                .into(iv_mine_avatar)

            // The plusUser flag selects between the member and non-member badge drawables.
            iv_mine_member_symbol.setImageResource(
                if (userProfile.plusUser.plusUser)R.drawable.vip else R.drawable.no_vip
            )



        } else {
            // Logged out: hide the info block, show the login-or-register prompt, and load the
            // bundled default avatar with the same circular transform.
            rl_user_info.gone()
            tv_login_name.visible()
            tv_login_name.text = getString(R.string.login_or_register)
            Glide.with(requireActivity())
                .load(R.drawable.ic_default_avatar)
                .apply(RequestOptions().transform(GlideCircleTransform(1,Color.WHITE)))
                .into(iv_mine_avatar)
        }


    }

}
