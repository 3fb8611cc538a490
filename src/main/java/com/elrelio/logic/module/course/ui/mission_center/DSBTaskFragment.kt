/*
 * Hosts a mission-center page where the presenter decides, through createView, which of two
 * MissionCenterTheme implementations renders the list, and the fragment then routes the theme
 * adapter's clicks back into presenter calls. loadData sets the force-refresh flag and checks
 * notification permission, and onResume calls assignmentInfo every time the page becomes visible.
 * Presenter callbacks such as checkInTask and refreshNotifyState are forwarded to the current
 * theme. The scroll-driven title-bar fade is attached only for the old theme.
 */
package com.elrelio.logic.module.course.ui.mission_center

import android.graphics.Color
import android.os.Build
import androidx.recyclerview.widget.RecyclerView
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.permission.PermissionLists
import com.hjq.permissions.permission.base.IPermission
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.logD
import com.elneren.common.util.toast
import com.elneren.common.util.permissions.openNotificationPage
import com.elneren.common.util.permissions.PermissionInterceptor
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.course.constracts.DSBTaskPresenter
import com.elrelio.logic.module.course.constracts.DSBTaskView
import com.elrelio.logic.module.mine.ui.MbaMallDetailsActivity
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.dialog.MbaCoinNoticeDialog
import com.elrelio.logic.sys.eventreport.getViewName
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.checkLoginEV
import com.elrelio.service_lib.api.bean.AssignmentBean
import com.elrelio.service_lib.api.bean.SignInBean
import com.misalix.router.addEntranceId
import org.simple.eventbus.Subscriber

class DSBTaskFragment : BaseMvpFragment<DSBTaskPresenter>(), DSBTaskView {

    /**
     * Null until createView runs, so every call forwarded to the theme does nothing before then.
     */
    private var missionCenterTheme: MissionCenterTheme? = null
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Scroll offset is scaled over 200 px into an alpha of 0..255. For example, an offset
            // of 100 gives 255 * 0.5 = 127, and an offset of 400 gives 510, which is clamped to
            // 255. The cast assumes the host is MissionCenterActivity and throws otherwise.
            val alpha = (255 * (recyclerView.computeVerticalScrollOffset() / 200f)).toInt()
                .coerceIn(0, 255)
            (requireActivity() as MissionCenterActivity).setTitleBarColor(
                Color.argb(
                    alpha, 255, 255, 255
                )
            )
        }
    }

    override fun providePresenter(): DSBTaskPresenter = DSBTaskPresenter(this)

    override fun provideViewRes(): Int = R.layout.fragment_dsb_task

    override fun initView() {

    }

    override fun useEventBus(): Boolean = true

    override fun loadData() {
        // Only sets the presenter's force-refresh flag; the assignment request itself is made from
        // onResume.
        presenter?.forceRefresh = true
        presenter?.checkNotificationEnable()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from a task route or the mall detail page fetches
        // assignments again.
        presenter?.assignmentInfo()
    }

    @Subscriber
    fun onEvent(event: BusEvent) {
        // Only event id 107 is handled, and it only sets the flag, so any reload waits for the
        // next assignmentInfo call.
        when (event.eventId) {
            BusEvent.EVENT_LOGIN_SUCCESS -> {
                presenter?.forceRefresh = true
            }
        }
    }

    override fun checkInTask(data: List<SignInBean>) {
        missionCenterTheme?.checkInTask(data)
    }

    override fun createView(showNewUserBenefits: Boolean, mallRoute: String?) {
        // The new-user theme detaches the title-bar scroll listener and the old theme attaches it,
        // so the fade only happens with the old layout.
        missionCenterTheme = if (showNewUserBenefits) {
            removeScrollListener()
            NewMissionCenterViewTheme(
                fragment = this, presenter = presenter
            )
        } else {
            createScrollListener()
            OldMissionCenterViewTheme(
                fragment = this, presenter = presenter
            )
        }
        missionCenterTheme?.mallRoute = mallRoute
        // Makes the theme follow this fragment's lifecycle; the elvis return skips all adapter
        // wiring if no theme exists.
        lifecycle.addObserver(missionCenterTheme ?: return)
        missionCenterTheme?.adapter?.apply {
            doGoodsClick {
                // With expired welfare, the user gets a toast and a forced reload instead of the
                // product page.
                if (UserController.isWelfareExpire()) {
                    toast(R.string.new_welfare_expired)
                    presenter?.forceRefresh = true
                    presenter?.assignmentInfo()
                    return@doGoodsClick
                }
                val fragment = this@DSBTaskFragment
                // The clicked goods id is passed to the detail page under the "spu_id" key.
                val pairs = arrayOf<Pair<String, Any?>>("spu_id" to it)
                // The current page is added as "from_source" unless a pair already sets it
                if (pairs.any { pair -> pair.first == "from_source" }) {
                    internalStartActivity(fragment.requireActivity(), MbaMallDetailsActivity::class.java, pairs)
                    return@doGoodsClick
                }
                val list = pairs.toMutableList()
                // The page name from getViewName is attached as "from_source".
                list.add("from_source" to fragment.getViewName())
                internalStartActivity(
                    fragment.requireActivity(), MbaMallDetailsActivity::class.java, list.toTypedArray()
                )
            }
        }

        // Child clicks are dispatched by view id, and position indexes the current theme's
        // adapter.
        missionCenterTheme?.adapter?.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.rl_sign_notify -> {
                    // checkLoginEV runs the block only once its login check passes.
                    requireContext().checkLoginEV(from = "签到页") {
                        presenter?.switchNotifySubscribe()
                    }
                }

                R.id.tv_sign -> {
                    requireContext().checkLoginEV("签到页", {}) {
                        presenter?.toSign()
                    }
                }

                R.id.tv_task_sign -> {
                    val item = missionCenterTheme?.adapter?.getItem(position)
                    // Items whose data is not an AssignmentBean are ignored.
                    val bean = (item?.data as? AssignmentBean) ?: return@setOnItemChildClickListener

                    // State 1 opens the task's route, state 2 claims its reward, and any other
                    // state does nothing.
                    if (bean.assignmentState == 1) {
                        requireContext().checkLoginEV(from = "签到页") {
                            // The flag is set before navigating so the assignmentInfo call on
                            // return through onResume runs with force-refresh on.
                            presenter?.forceRefresh = true
                            // The route is tagged with a fixed entrance id before routing.
                            MbaRouter.routerWithUrl(url = bean.route,
                                urlInterceptor = { it.addEntranceId("new_user_task_add") })
                        }
                    } else if (bean.assignmentState == 2) {
                        requireContext().checkLoginEV(from = "签到页") {
                            // assignmentType 1 selects the daily-task title, and any other type
                            // selects the new-task title.
                            val title = if (bean.assignmentType == 1) {
                                getString(R.string.coin_today_task)
                            } else {
                                getString(R.string.coin_new_task)
                            }
                            presenter?.checkInAward(bean.userAssignmentId, title, bean.assignmentName)
                        }
                    }
                }

                R.id.tv_view_more -> {
                    // Same expiry guard as the goods click; the theme's toShop runs only while
                    // welfare is valid.
                    if (UserController.isWelfareExpire()) {
                        toast(R.string.new_welfare_expired)
                        presenter?.forceRefresh = true
                        presenter?.assignmentInfo()
                        return@setOnItemChildClickListener
                    }
                    missionCenterTheme?.toShop()
                }
            }
        }
    }

    /**
     * Looks up the list by id on the fragment's view and does nothing if that view does not exist
     * yet.
     */
    private fun createScrollListener() {
        view?.findViewById<RecyclerView>(R.id.recycler_view_sign)
            ?.addOnScrollListener(scrollListener)

    }

    private fun removeScrollListener() {
        view?.findViewById<RecyclerView>(R.id.recycler_view_sign)
            ?.removeOnScrollListener(scrollListener)
    }

    override fun onDestroy() {
        // Detaches the listener so the list stops calling into this fragment, which would
        // otherwise call requireActivity.
        removeScrollListener()
        super.onDestroy()
    }

    override fun toNotifySettingPage() {
        // From Android 13, posting notifications is a runtime permission, so it is requested
        // first; older versions go straight to the system notification page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            XXPermissions.with(requireActivity())
                .permission(PermissionLists.getPostNotificationsPermission())
                .interceptor(
                    PermissionInterceptor(
                        requireActivity(),
                        title = getString(R.string.permissions_notification_title),
                        content = getString(R.string.permissions_notification_content)
                    )
                )
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<IPermission>, allGranted: Boolean) {
                        // Only a full grant clears the permission-check flag and toggles the
                        // subscription; a partial grant is just logged.
                        if (allGranted) {
                            presenter?.needCheckNotifyPermission = false
                            presenter?.switchNotifySubscribe()
                        } else {
                            logD("================部分权限被拒绝, $permissions")
                        }
                    }

                    // Every denial, permanent or not, opens the notification settings page;
                    // permanent denials are also logged.
                    override fun onDenied(permissions: MutableList<IPermission>, doNotAskAgain: Boolean) {
                        // 存在权限被永久拒绝
                        if (doNotAskAgain) {
                            logD("================权限被永久拒绝, $permissions")
                        }
                        // 引导用户到设置
                        requireContext().openNotificationPage()
                    }
                })
        } else {
            requireContext().openNotificationPage()
        }
    }

    override fun refreshNotifyState() {
        missionCenterTheme?.refreshNotifyState()
    }

    /**
     * Built on first notice and reused afterwards; LazyThreadSafetyMode.NONE adds no locking, so
     * it is meant to be touched from one thread.
     */
    private val mbaCoinNoticeDialog by lazy(LazyThreadSafetyMode.NONE) {
        MbaCoinNoticeDialog(requireContext())
    }

    override fun provideMbaCoinNotice(notice: String) {
        mbaCoinNoticeDialog.showNotice(notice)
    }


}
