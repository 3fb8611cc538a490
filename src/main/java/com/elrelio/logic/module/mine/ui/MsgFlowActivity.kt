/*
 * Shows a paged message list together with a tip bar that urges the user to turn on notifications.
 * loadData asks for the post-notifications permission on Android 13 and later, then shows a
 * loading state, registers the presenter's message listener and requests the first page. Results
 * come back through addNewMsg, which puts messages at the top, and addLastMsg, which appends a
 * page or ends paging when the page is empty. Every onStart re-checks notification status, and
 * showNotificationTipBar or hideNotificationTipBar then toggles the bar. The bar stays hidden once
 * the user dismisses it, and onDestroy unregisters the listener.
 */
package com.elrelio.logic.module.mine.ui

import android.os.Build
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.permission.PermissionLists
import com.hjq.permissions.permission.base.IPermission
import com.elneren.common.util.logD
import com.elneren.common.util.permissions.PermissionInterceptor
import com.elneren.common.util.permissions.openNotificationPage
import com.elneren.common.util.permissions.showDefaultPermissionSettingDialog
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.adapter.MsgFlowAdapter
import com.elrelio.logic.module.mine.constracts.MsgFlowPresenter
import com.elrelio.logic.module.mine.constracts.MsgFlowView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.im.MsgDetail
import com.elrelio.logic.sys.router.MbaRouter
import kotlinx.android.synthetic.main.activity_msg_flow.*

class MsgFlowActivity : BaseMvpActivity<MsgFlowPresenter>(), MsgFlowView {

    /**
     * 消息流适配器
     */
    private var msgFlowAdapter: MsgFlowAdapter? = null

    /**
     * 通知之前有没有被用户关闭
     */
    private var isNotificationTipClosedByUser = false

    override fun providePresenter() = MsgFlowPresenter(this)

    override fun provideViewRes() = R.layout.activity_msg_flow

    // Wires the tip bar's open and close buttons, then builds the list.
    override fun initView() {
        tv_open_notification.setOnClickListener {
            openNotificationPage(this)
        }

        iv_close_notification_tip.setOnClickListener {
            // Set before hiding so showNotificationTipBar ignores every later request for the rest
            // of this activity's life, and onStart checks cannot bring the bar back.
            isNotificationTipClosedByUser = true
            sbv_open_notification.hide()
        }

        initRV()
    }

    override fun loadData() {
        // The runtime post-notifications permission exists only from Android 13 (TIRAMISU), so
        // older versions make no request here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val permissions = arrayOf<IPermission>(PermissionLists.getPostNotificationsPermission())
            val title = getString(R.string.permissions_notification_title)
            val content = getString(R.string.permissions_notification_content)
            val request = XXPermissions.with(this)
            permissions.forEach { request.permission(it) }
            // The interceptor gets the same title and content strings that the settings dialog in
            // onDenied reuses.
            request.interceptor(PermissionInterceptor(this, title, content))
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<IPermission>, allGranted: Boolean) {
                        // The bar is hidden only when every requested permission is granted; a
                        // partial grant is just logged.
                        if (allGranted) {
                            sbv_open_notification.hide()
                        } else {
                            logD("================部分权限被拒绝, $permissions")
                        }
                    }

                    override fun onDenied(permissions: MutableList<IPermission>, doNotAskAgain: Boolean) {
                        if (doNotAskAgain) {
                            logD("================权限被永久拒绝, $permissions")
                        }
                        // Runs on every denial, permanent or not, and passes the denied
                        // permissions spread as varargs.
                        showDefaultPermissionSettingDialog(this@MsgFlowActivity, title, content, *permissions.toTypedArray())
                    }
                })
        }

        // The loading state lasts until the first addNewMsg or addLastMsg call switches to
        // content.
        stateLayout.showLoading()

        // Registered before the first load and removed in onDestroy, so the listener lives exactly
        // as long as the activity.
        presenter?.registerMsgListener()
        // null is the starting cursor; load-more later passes the last shown item's timMsg
        // instead.
        presenter?.loadMsg(null)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every return to the foreground, so the tip bar follows changes made in system
        // settings after openNotificationPage.
        presenter?.checkNotificationEnable()
    }

    override fun onDestroy() {
        presenter?.unregisterMsgListener()
        super.onDestroy()
    }

    // Builds a vertical list with an empty view and load-more paging keyed on the last item, and
    // routes only clicks on items whose url is non-empty.
    private fun initRV() {
        rv_msg.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        msgFlowAdapter = MsgFlowAdapter(null).apply {
            setEmptyView(ComEmptyView.EmptyViewBuilder(this@MsgFlowActivity)
                .setIcon(R.drawable.ic_state_empty_1)
                .build())
        }
        rv_msg.adapter = msgFlowAdapter
        msgFlowAdapter?.setOnLoadMoreListener({
            // With an empty list this yields null, the same cursor as the first load.
            val lastMsg = msgFlowAdapter?.data?.lastOrNull()?.timMsg
            presenter?.loadMsg(lastMsg)
        }, rv_msg)
        // A whole-item click routes to the url and reports the click, while an item with an empty
        // url ignores it.
        msgFlowAdapter?.setOnItemClickListener { _, _, position ->
            msgFlowAdapter?.getItem(position)?.let { msgDetail ->
                if (msgDetail.url.isNotEmpty()) {
                    MbaRouter.routerWithUrl(msgDetail.url)
                    // 点击上报
                    presenter?.reportMsgClickEvent(msgDetail)
                }
            }
        }
        // Child clicks go through the same route-and-report path, but only for the entry view and
        // the content text.
        msgFlowAdapter?.setOnItemChildClickListener { _, view, position ->
            msgFlowAdapter?.getItem(position)?.let { msgDetail ->
                if (msgDetail.url.isNotEmpty()) {
                    // 跳转路由
                    when (view.id) {
                        R.id.fl_msg_enter -> {
                            MbaRouter.routerWithUrl(msgDetail.url)
                            // 点击上报
                            presenter?.reportMsgClickEvent(msgDetail)
                        }
                        // 拦截文本点击
                        R.id.tv_msg_content -> {
                            // A view that is not a TextView leaves the let block without routing.
                            val tv = view as? TextView ?: return@let
                            // 文本没有被选中时才跳转
                            if (tv.selectionStart == -1 && tv.selectionEnd == -1) {
                                MbaRouter.routerWithUrl(msgDetail.url)
                                // 点击上报
                                presenter?.reportMsgClickEvent(msgDetail)
                            }
                        }
                    }

                }
            }
        }
    }

    // Prepends the messages and scrolls to the top so new messages are visible; an empty list only
    // switches to content.
    override fun addNewMsg(msgDetails: ArrayList<MsgDetail>) {
        stateLayout.showContent()
        if (msgDetails.isNotEmpty()) {
            msgFlowAdapter?.addData(0, msgDetails)
            rv_msg.scrollToPosition(0)
        }
    }

    // A non-empty page is appended and paging is re-armed with loadMoreComplete; an empty page
    // calls loadMoreEnd, which stops further load-more requests.
    override fun addLastMsg(msgDetails: ArrayList<MsgDetail>) {
        stateLayout.showContent()

        if (msgDetails.isNotEmpty()) {
            msgFlowAdapter?.addData(msgDetails)
            msgFlowAdapter?.loadMoreComplete()
        } else {
            msgFlowAdapter?.loadMoreEnd()
        }
    }

    // The user's dismissal overrides any later show request, and the isShow check avoids
    // re-showing a bar that is already visible.
    override fun showNotificationTipBar() {
        if (isNotificationTipClosedByUser) return
        if (!sbv_open_notification.isShow) {
            sbv_open_notification.show()
        }
    }

    override fun hideNotificationTipBar() {
        if (sbv_open_notification.isShow) {
            sbv_open_notification.hide()
        }
    }

    override fun useEventBus() = false
}
