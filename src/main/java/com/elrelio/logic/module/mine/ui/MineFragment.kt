/*
 * Builds the personal tab of the main screen. Each entry row gets a click, often login-gated, that
 * reports an analytics event and then opens another activity. The header is filled from a Profile
 * that MinePresenter pushes back through the MineView callbacks. Work follows BaseMvpFragment's
 * order: initView binds clicks, loadData starts the four badge observers, and onVisible asks the
 * presenter for data. Badge counts come in from outside through provideImSysMsgCount into four
 * LiveData holders, whose observers redraw the dots. Event-bus messages and the user-center result
 * both trigger profile reloads.
 */
package com.elrelio.logic.module.mine.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.elneren.common.ext.getFontType
import com.elneren.common.ext.gone
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.visible
import com.elneren.common.util.ClipboardUtils
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.GlideCircleTransform
import com.elneren.common.util.logD
import com.elneren.common.util.toastShort
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.DotView
import com.elrelio.logic.R
import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.logic.module.common.ui.MainActivity
import com.elrelio.logic.module.common.ui.ScanActivity
import com.elrelio.logic.module.correct.ui.CorrectionCountActivity
import com.elrelio.logic.module.course.ui.CoinInfoActivity
import com.elrelio.logic.module.course.ui.mission_center.MissionCenterActivity
import com.elrelio.logic.module.mine.constracts.MinePresenter
import com.elrelio.logic.module.mine.constracts.MineView
import com.elrelio.logic.module.mine.ui.minenote.MineNoteActivity
import com.elrelio.logic.module.question_v2.ui.StudySituationAnalysisActivity
import com.elrelio.logic.module.study.ui.LearningReportActivity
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
import com.elrelio.service_lib.api.bean.SysConfig
import org.simple.eventbus.Subscriber

/**
 * Serves as the view for MinePresenter and owns the badge LiveData. Every UI update looks its
 * views up through requireView(), so the presenter callbacks, bus events and observers must only
 * run while the fragment's view exists.
 */
@ViewSourceAnnotation(name = "我的页")
class MineFragment : BaseMvpFragment<MinePresenter>(), MineView {
    /**
     * The observers are kept in fields so onDestroy can detach exactly the instances registered in
     * watchMsgCount. They stay null until loadData runs, and the null checks in onDestroy cover a
     * fragment destroyed before that.
     */
    private var sysMsgCountObserver: Observer<Long>? = null
    private var erpDeliveryCountObserver: Observer<Long>? = null
    private var couponCountObserver: Observer<Long>? = null
    private var waitPayOrderCountObserver: Observer<Long>? = null
    /**
     * There is one holder per badge, written only by provideImSysMsgCount. Until the first write
     * each holds null, which is also what the message-center click forwards as msgCount.
     */
    private val sysMsgCountLiveData = MutableLiveData<Long>()
    private val couponCountLiveData = MutableLiveData<Long>()
    private val erpDeliveryCountLiveData = MutableLiveData<Long>()
    private val waitPayOrderCountLiveData = MutableLiveData<Long>()

    override fun provideViewRes() = R.layout.fragment_mine

    override fun providePresenter(): MinePresenter = MinePresenter(this)

    /**
     * Binds every click once. checkLoginEV and groupViewClick take an eventAction that reports the
     * tap and a clickAction that navigates. Almost every navigation passes a from_source extra set
     * to getViewName(). The method ends by asking the presenter to check the reminder dot.
     */
    override fun initView() {
        requireView().findViewById<TextView>(R.id.debug_view).checkEnableDebugView()
        requireView().findViewById<AppCompatImageView>(R.id.iv_scan).checkLoginEV("扫码", reportEvent = {
            MBA_Click.reportOtherFunClick(getViewName(), "扫一扫")
        }) {
            ScanActivity.start(requireActivity())
        }
        // Only the named clickAction is given, with no eventAction, so this login-name tap reports
        // nothing here and just runs goUserCenter.
        requireView().findViewById<TextView>(R.id.tv_login_name)
                .checkLoginEV(getViewName(), block = {
                    goUserCenter()
                })
        // The avatar and the nickname below both lead to goUserCenter, but only the avatar reports
        // a click event.
        requireView().findViewById<AppCompatImageView>(R.id.iv_mine_avatar)
                .checkLoginEV(getViewName(), reportEvent = {
                    MBA_Click.reportOtherFunClick(getViewName(), "个人中心")
                }) {
                    goUserCenter()
                }
        requireView().findViewById<TextView>(R.id.tv_mine_nickname)
                .checkLoginEV(getViewName()) {
                    goUserCenter()
                }
        // The member badge and the member row further down open the same PlusCenterActivity with
        // the same event label.
        requireView().findViewById<AppCompatImageView>(R.id.iv_mine_member_symbol)
                .checkLoginEV(getViewName(), reportEvent = {
                    MBA_Click.reportOtherFunClick(getViewName(), "会员中心")
                }) {
                    requireActivity().internalStartActivity(PlusCenterActivity::class.java,
                            "from_source" to getViewName())
                }
        // Copies the numeric user id from UserController's profile and confirms with a toast. When
        // logged out the tap is ignored silently, unlike the checkLoginEV rows.
        requireView().findViewById<TextView>(R.id.tv_mine_id).click {
            if (!SessionController.isLogin()) return@click
            ClipboardUtils.copyText(UserController.loadUserProfile().userid.toString())
            toastShort(R.string.com_copy_success)
        }

        requireView().findViewById<TextView>(R.id.tv_study_report).checkLoginEV(getViewName(), reportEvent = {
            MBA_Click.reportStatisticsFunClick(getViewName(), "学习报告")
        }) {
            requireActivity().internalStartActivity(LearningReportActivity::class.java, "from_source" to getViewName())
        }
        requireView().findViewById<TextView>(R.id.tv_mine_note).checkLoginEV(getViewName(), reportEvent = {
            MBA_Click.reportCourseFunClick(getViewName(), "我的笔记")
        }) {
            requireActivity().internalStartActivity(MineNoteActivity::class.java, "from_source" to getViewName())
        }
        requireView().findViewById<TextView>(R.id.tv_mine_download).checkLoginEV(getViewName(), reportEvent = {
            MBA_Click.reportCourseFunClick(getViewName(), "我的下载")
        }) {
            requireActivity().internalStartActivity(DownloadManagerActivity::class.java, "from_source" to getViewName())
        }
        requireView().findViewById<TextView>(R.id.tv_mine_correction).checkLoginEV(getViewName(), reportEvent = {
            MBA_Click.reportStatisticsFunClick(getViewName(), "批改次数")
        }) {
            requireActivity().internalStartActivity(CorrectionCountActivity::class.java, "from_source" to getViewName())
        }
        // Each arrayOf pair groups an icon with its label, so groupViewClick gives both the same
        // report and navigation.
        arrayOf<View>(requireView().findViewById<AppCompatImageView>(R.id.iv_mine_order),
                requireView().findViewById<TextView>(R.id.tv_mine_order))
                .groupViewClick(getViewName(), {
                    // reportShoppingFunClick takes only a label, without the view name that the
                    // other report calls pass.
                    MBA_Click.reportShoppingFunClick("订单")
                }) {
                    requireActivity().internalStartActivity(MineOrderActivity::class.java,
                            "from_source" to getViewName())
                }
        arrayOf<View>(requireView().findViewById<AppCompatImageView>(R.id.iv_mine_coupon),
                requireView().findViewById<TextView>(R.id.tv_mine_coupon))
                .groupViewClick(getViewName(), {
                    MBA_Click.reportOtherFunClick(getViewName(), "优惠券")
                }) {
                    requireActivity().internalStartActivity(MineCouponActivity::class.java,
                            "from_source" to getViewName())
                }
        arrayOf<View>(requireView().findViewById<AppCompatImageView>(R.id.iv_mine_member),
                requireView().findViewById<TextView>(R.id.tv_mine_member))
                .groupViewClick(getViewName(), {
                    MBA_Click.reportOtherFunClick(getViewName(), "会员中心")
                }) {
                    requireActivity().internalStartActivity(PlusCenterActivity::class.java,
                            "from_source" to getViewName())
                }
        arrayOf<View>(requireView().findViewById<TextView>(R.id.tv_mine_exchange),
                requireView().findViewById<AppCompatImageView>(R.id.iv_mine_exchange))
                .groupViewClick(getViewName(), {
                    MBA_Click.reportShoppingFunClick("兑换码")
                }) {
                    requireActivity().internalStartActivity(MineExchangeActivity::class.java,
                            "from_source" to getViewName())
                }
        arrayOf<View>(requireView().findViewById<AppCompatImageView>(R.id.iv_mine_invite_friend),
                requireView().findViewById<TextView>(R.id.tv_mine_invite_friend))
                .groupViewClick(getViewName(), {
                    MBA_Click.reportOtherFunClick(getViewName(), "邀请好友")
                }) {
                    requireActivity().internalStartActivity(InviteFriendActivity::class.java,
                            "from_source" to getViewName())
                }
        // No activity is started here; the jump is delegated to the presenter.
        arrayOf<View>(requireView().findViewById<AppCompatImageView>(R.id.iv_mine_wechat_consulting),
                requireView().findViewById<TextView>(R.id.tv_mine_wechat_consulting))
                .groupViewClick(getViewName(), {
                    MBA_Click.reportOtherFunClick(getViewName(), "在线咨询")
                }) {
                    presenter?.jumpWechatCustomer()
                }
        arrayOf<View>(requireView().findViewById<AppCompatImageView>(R.id.iv_mine_reminder),
                requireView().findViewById<TextView>(R.id.tv_mine_reminder))
                .groupViewClick(getViewName(), {
                    MBA_Click.reportCourseFunClick(getViewName(), "学习提醒")
                }) {
                    // The presenter is told about the reminder tap before the reminder screen is
                    // opened.
                    presenter?.putReminderTag()
                    requireActivity().internalStartActivity(StudyReminderActivity::class.java,
                            "from_source" to getViewName())
                }
        arrayOf<View>(requireView().findViewById<AppCompatImageView>(R.id.iv_mine_mine_mba_coin),
                requireView().findViewById<TextView>(R.id.tv_mine_mba_coin))
                .groupViewClick(getViewName(), {
                    MBA_Click.reportStatisticsFunClick(getViewName(), "我的金币")
                }) {
                    requireActivity().internalStartActivity(CoinInfoActivity::class.java,
                            "from_source" to getViewName())
                }
        arrayOf<View>(requireView().findViewById<AppCompatImageView>(R.id.iv_mine_datum_express),
                requireView().findViewById<TextView>(R.id.tv_mine_datum_express))
                .groupViewClick(getViewName(), {
                    MBA_Click.reportShoppingFunClick("查快递")
                }) {
                    requireActivity().internalStartActivity(DatumExpressActivity::class.java,
                            "from_source" to getViewName())
                }
        arrayOf<View>(requireView().findViewById<AppCompatImageView>(R.id.iv_mine_mine_feedback),
                requireView().findViewById<TextView>(R.id.tv_mine_feedback))
                .groupViewClick(getViewName(), {
                    MBA_Click.reportOtherFunClick(getViewName(), "帮助与反馈")
                }) {
                    requireActivity().internalStartActivity(HelpAndFeedbackActivity::class.java,
                            "from_source" to getViewName())
                }
        arrayOf<View>(requireView().findViewById<AppCompatImageView>(R.id.iv_mine_mine_setting),
                requireView().findViewById<TextView>(R.id.tv_mine_setting))
                .groupViewClick(getViewName(), {
                    MBA_Click.reportOtherFunClick(getViewName(), "设置")
                }) {
                    if (MbaBuildConfig.debug()) {
                        requireActivity().internalStartActivity(MineSettingActivity::class.java,
                                "from_source" to getViewName())
                    } else {
                        requireActivity().internalStartActivity(MineSettingActivity::class.java,
                                "from_source" to getViewName())
                    }
                }

        // The message badge is part of the tap target. Its current LiveData value is forwarded as
        // msgCount, which is null if provideImSysMsgCount has not run yet.
        arrayOf<View>(requireView().findViewById<AppCompatImageView>(R.id.iv_news),
                requireView().findViewById<DotView>(R.id.dv_mine_msg_count))
                .groupViewClick(getViewName(), {
                    MBA_Click.reportOtherFunClick(getViewName(), "消息中心")
                }) {
                    requireActivity().internalStartActivity(MsgFlowActivity::class.java,
                            "msgCount" to sysMsgCountLiveData.value, "from_source" to getViewName())
                }
        // The mall banner has no login check, and it reports its click after starting the activity
        // rather than before.
        requireView().findViewById<AppCompatImageView>(R.id.iv_mall_banner).click {
            requireActivity().internalStartActivity(MbaMallActivity::class.java, "from_source" to getViewName())
            MBA_Click.reportShoppingFunClick("商城页")
        }

        // Passes the school and program names from the presenter's profile, using empty strings
        // when no profile has loaded. If the fragment has no activity, activity?.let drops the
        // tap.
        requireView().findViewById<TextView>(R.id.tv_school).click {
            activity?.let {
                UserVoluntaryTargetsActivity.start(
                        it,
                        presenter?.userProfile?.profile?.schoolName ?: "",
                        presenter?.userProfile?.profile?.masterTypeName ?: "",
                        getViewName()
                )
            }
        }
        // Opens the mission center on tab 0 and reports afterwards. This strip is only shown for a
        // logged-in profile, as provideUsrProfile decides.
        requireView().findViewById<LinearLayout>(R.id.ll_dsb).click {
            activity?.internalStartActivity(MissionCenterActivity::class.java, "tab" to 0)
            MBA_Click.reportStatisticsFunClick(getViewName(), "大师币签到")
        }
        // Only the click action is given, so the study-analysis banner reports no event from here.
        requireView().findViewById<AppCompatImageView>(R.id.iv_xueqing_banner).checkLoginEV {
            requireActivity().internalStartActivity(StudySituationAnalysisActivity::class.java, "from_source" to getViewName())
        }
        // The result of this check comes back through removeReminderPoint or provideUsrProfile,
        // whichever the presenter calls.
        presenter?.checkReminderPoint()
    }

    /**
     * Only starts the badge observers. Profile and config loading happen in onVisible instead.
     */
    override fun loadData() {
        watchMsgCount()
    }

    /**
     * Runs each time the fragment becomes visible. The display report and the two counters refresh
     * on every show, while config, profile and consult data load only the first time. For example,
     * opening the tab, leaving and coming back calls loadUsrProfile once but refreshAISurplusCount
     * twice. Later profile reloads come from the event bus and the user-center result.
     */
    override fun onVisible(isFirstVisible: Boolean) {
        super.onVisible(isFirstVisible)
        MBA_Display.reportMainPageDisplay(getViewName())
        if (isFirstVisible) {
            presenter?.loadSysConfig()
            presenter?.loadUsrProfile()
            presenter?.getWechatConsult()
        }
        (activity as? MainActivity)?.fetchWaitPayOrderCount()
        presenter?.refreshAISurplusCount()
    }


    /**
     * Left empty; all per-show work is done in onVisible.
     */
    override fun onVisibleState(isFirstVisible: Boolean, isResumeFromBackground: Boolean) {
    }

    /**
     * Only RESULT_OK results are handled. Request code 0 comes from goUserCenter and reloads the
     * profile. Request code 2 reads a school extra and shows tv_school only when that extra is
     * null or blank.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_USER_CENTER -> {
                    presenter?.loadUsrProfile()
                }
                2 -> {
                    requireView().findViewById<TextView>(R.id.tv_school)?.let {
                        val school = data?.getStringExtra("school")
                        it.visible(school.isNullOrBlank())
                    }
                    // Uses the same rule as provideUsrProfile: the separator shows only while both
                    // the id and the school views are visible.
                    requireView().findViewById<View>(R.id.view_line)
                            .visible((requireView().findViewById<TextView>(R.id.tv_mine_id)?.visibility == View.VISIBLE
                                    && requireView().findViewById<TextView>(R.id.tv_school)?.visibility == View.VISIBLE))
                }
            }
        }
    }

    /**
     * Detaches the four observers registered in watchMsgCount. They were observed with this
     * fragment as lifecycle owner, which LiveData also drops when the owner is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        sysMsgCountObserver?.let {
            sysMsgCountLiveData.removeObserver(it)
        }
        erpDeliveryCountObserver?.let {
            erpDeliveryCountLiveData.removeObserver(it)
        }
        couponCountObserver?.let {
            couponCountLiveData.removeObserver(it)
        }
        waitPayOrderCountObserver?.let {
            waitPayOrderCountLiveData.removeObserver(it)
        }
    }

    /**
     * Returning true subscribes this fragment to the event bus, so handleEvent receives BusEvent
     * posts.
     */
    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * Dispatches on numeric event ids. Ids 67, 27, 31, 107 and 1 ask the presenter to reload the
     * profile. Id 78, and id 15 with payload 8, fetch through UserController.updateProfile and
     * pass the result straight to provideUsrProfile without going through the presenter. Id 59
     * refreshes the correction count.
     */
    @Subscriber
    private fun handleEvent(event: BusEvent) {
        when (event.eventId) {
            BusEvent.EVENT_COUPON_COUNT_REFRESH,
            BusEvent.EVENT_UPDATE_USER_PROFILE -> {
                presenter?.loadUsrProfile()
            }
            78 -> {
                UserController.updateProfile(success = {
                    provideUsrProfile(it)
                })
            }
            BusEvent.EVENT_BIND_SUCCESS,
            BusEvent.EVENT_LOGIN_SUCCESS -> {
                presenter?.loadUsrProfile()
            }
            15 -> {
                // The payload is converted to a string and parsed with toInt. A null payload gives
                // null, which does not equal 8, so nothing happens. Non-numeric text makes toInt
                // throw NumberFormatException.
                if (event.obg?.toString()?.toInt() == 8) {
                    UserController.updateProfile(success = {
                        provideUsrProfile(it)
                    })
                }
            }
            BusEvent.EVENT_SCHOOL_SELECTED -> {
                presenter?.loadUsrProfile()
            }
            BusEvent.EVENT_EXAM_SUBMIT_SUCCESS -> {
                presenter?.refreshAISurplusCount()
            }
        }
    }

    /**
     * The config result is accepted but not used by this screen.
     */
    override fun provideSysConfig(sysConfig: SysConfig?) {

    }

    /**
     * A null profile means logged out. In that case the header shows the login prompt and the
     * default avatar, and the coin strip and reminder dot are hidden. Otherwise the user block is
     * filled from the profile, and the reminder dot shows only when isRemind is false, overriding
     * the earlier call.
     */
    override fun provideUsrProfile(userProfile: Profile?) {
        requireView().findViewById<View>(R.id.dot_mine_reminder)
                .visible(userProfile != null)
        if (userProfile != null) {
            logD("lee", "userInfo $userProfile")
            requireView().findViewById<RelativeLayout>(R.id.rl_user_info).visible()
            requireView().findViewById<TextView>(R.id.tv_login_name).gone()
            requireView().findViewById<View>(R.id.dot_mine_reminder)?.let {
                it.visible(userProfile.isRemind.not())
            }
            // The school prompt shows only when the profile's school name is blank. tv_mine_id's
            // visibility is not changed here, so the separator depends on whatever state that view
            // already has.
            requireView().findViewById<TextView>(R.id.tv_school).visible(userProfile.profile.schoolName.isBlank())
            requireView().findViewById<View>(R.id.view_line).visible((requireView().findViewById<TextView>(R.id.tv_mine_id).visibility == View.VISIBLE
                    && requireView().findViewById<TextView>(R.id.tv_school).visibility == View.VISIBLE))

            requireView().findViewById<TextView>(R.id.tv_mine_nickname).text = userProfile.profile.nickname
            // mine_id_temp is a format string that takes the user id as text.
            requireView().findViewById<TextView>(R.id.tv_mine_id).text = String.format(getString(R.string.mine_id_temp), userProfile.profile.userid.toString())
            // The avatar is loaded through Glide bound to the activity, with a
            // GlideCircleTransform applied before it goes into the header image.
            Glide.with(requireActivity())
                    .load(userProfile.profile.avatar)
                    .apply(RequestOptions().transform(GlideCircleTransform(2, -1)))
                    .into(requireView().findViewById<AppCompatImageView>(R.id.iv_mine_avatar))
            // The member badge drawable depends only on plusUser.plusUser.
            requireView().findViewById<AppCompatImageView>(R.id.iv_mine_member_symbol).setImageResource(if (userProfile.plusUser.plusUser) R.drawable.vip else R.drawable.no_vip)
            // With a coupon count of 3, the label is built from mine_page_coupon_unit with "x3". A
            // count of 0 or less falls back to the plain mine_page_coupon string.
            if (userProfile.statis.coupon > 0) {
                requireView().findViewById<TextView>(R.id.tv_mine_coupon).text =
                        String.format(getString(R.string.mine_page_coupon_unit), "x${userProfile.statis.coupon}")
            } else {
                requireView().findViewById<TextView>(R.id.tv_mine_coupon).text =
                        getString(R.string.mine_page_coupon)
            }
            requireView().findViewById<LinearLayout>(R.id.ll_dsb).visible()
            // The coin count is set as text, and the bundled font is looked up through getFontType
            // on every profile update.
            requireView().findViewById<TextView>(R.id.tv_dsb_num).text = "${userProfile.statis.dsb}"
            requireView().findViewById<TextView>(R.id.tv_dsb_num).typeface =
                    requireView().findViewById<TextView>(R.id.tv_dsb_num).context.getFontType("D-DIN-PRO-800-ExtraBold.otf")
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_dsb).gone()
            requireView().findViewById<RelativeLayout>(R.id.rl_user_info).gone()
            requireView().findViewById<TextView>(R.id.tv_login_name).visible()
            requireView().findViewById<TextView>(R.id.tv_login_name).text = getString(R.string.login_or_register)
            Glide.with(requireActivity())
                    .load(R.drawable.ic_default_avatar)
                    .apply(RequestOptions().transform(GlideCircleTransform(1, -1)))
                    .into(requireView().findViewById<AppCompatImageView>(R.id.iv_mine_avatar))
        }
    }

    /**
     * Called back by the presenter; hides the reminder dot whatever isRemind said.
     */
    override fun removeReminderPoint() {
        requireView().findViewById<View>(R.id.dot_mine_reminder).gone()
    }

    /**
     * The label is shown only for a positive count, but the text is set either way; a count of 0
     * leaves a hidden label reading 剩0次.
     */
    override fun provideAISurplusCount(count: Int) {
        requireView().findViewById<TextView>(R.id.tv_correction_surplus_count).visible(count > 0)
        requireView().findViewById<TextView>(R.id.tv_correction_surplus_count).text = "剩${count}次"
    }

    /**
     * Public entry point for the badge counts; nothing in this class calls it. It uses setValue,
     * so it must run on the main thread. Each value reaches its observer only while the fragment
     * is at least started, and LiveData delivers the latest value again once the fragment returns
     * to that state.
     */
    fun provideImSysMsgCount(sysMsgCount: Long, couponCount: Long, erpDeliveryCount: Long, waitPayOrderCount: Long) {
        sysMsgCountLiveData.value = sysMsgCount
        erpDeliveryCountLiveData.value = erpDeliveryCount
        couponCountLiveData.value = couponCount
        waitPayOrderCountLiveData.value = waitPayOrderCount
    }

    /**
     * Creates one observer per counter and registers each with this fragment as lifecycle owner. A
     * count above zero shows its badge with the number; zero or less hides the badge. For example,
     * a coupon count of 2 shows dot_mine_coupon reading 2.
     */
    private fun watchMsgCount() {
        sysMsgCountObserver = Observer<Long> { value ->
            requireView().findViewById<DotView>(R.id.dv_mine_msg_count)?.visibility = if (value > 0) View.VISIBLE else View.GONE
            requireView().findViewById<DotView>(R.id.dv_mine_msg_count)?.text = value.toString()
        }
        couponCountObserver = Observer<Long> { value ->
            requireView().findViewById<TextView>(R.id.dot_mine_coupon)?.apply {
                visible(value > 0)
                text = value.toString()
            }
        }
        erpDeliveryCountObserver = Observer<Long> { value ->
            requireView().findViewById<TextView>(R.id.dot_mine_datum_express)?.apply {
                visible(value > 0)
                text = value.toString()
            }
        }
        waitPayOrderCountObserver = Observer<Long> { value ->
            requireView().findViewById<TextView>(R.id.dot_mine_order)?.apply {
                visible(value > 0)
                text = value.toString()
            }
        }
        sysMsgCountObserver?.let {
            sysMsgCountLiveData.observe(this, it)
        }
        couponCountObserver?.let {
            couponCountLiveData.observe(this, it)
        }
        erpDeliveryCountObserver?.let {
            erpDeliveryCountLiveData.observe(this, it)
        }
        waitPayOrderCountObserver?.let {
            waitPayOrderCountLiveData.observe(this, it)
        }
    }

    /**
     * When logged out, shows a login toast instead of navigating. Otherwise it starts the user
     * center for a result with REQUEST_CODE_USER_CENTER, and onActivityResult then reloads the
     * profile on RESULT_OK.
     */
    private fun goUserCenter() {
        if (SessionController.isLogin().not()) {
            toastShort(R.string.please_login_first)
            return
        }
        activity?.let {
            startActivityForResult(Intent(it, UserCenterActivity::class.java),REQUEST_CODE_USER_CENTER)
        }
    }

    /**
     * REQUEST_CODE_USER_CENTER is 0 and must stay different from the literal 2 that
     * onActivityResult handles separately.
     */
    companion object {
        @JvmStatic
        fun newInstance() = MineFragment()
        const val REQUEST_CODE_USER_CENTER = 0
    }
}
