/*
 * Hosts a two-tab pager, home and mine, switched from a bottom nav bar. While the activity lives,
 * it uploads VOD play records each time the network comes back. Switching tabs sets the status bar
 * icon colour, and a second back press within two seconds quits. showDialogs plays the presenter's
 * queued ad dialogs only on the home tab.
 */
package com.elrelio.logic.module.globalmba.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.elneren.common.util.toastShort
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.res.constant.UploadRecordBeFrom
import com.elrelio.logic.R
import com.elrelio.logic.module.common.ui.MainDialogType
import com.elrelio.logic.module.globalmba.constracts.GlobalMbaPresenter
import com.elrelio.logic.module.globalmba.constracts.GlobalMbaView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.network.ConnectType
import com.elrelio.logic.sys.network.NetConnectManager
import com.elrelio.logic.sys.record.VodRecordSync
import com.elrelio.logic.sys.utils.FirstGuide
import kotlinx.android.synthetic.main.activity_global_mba.*
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode
import per.goweii.statusbarcompat.StatusBarCompat
import kotlin.system.exitProcess

class GlobalMbaActivity : BaseMvpActivity<GlobalMbaPresenter>(), GlobalMbaView {

    private var exitTime: Long = 0

    private val homeFragment = GlobalMbaHomeFragment.newInstance()
    private val mineFragment = GlobalMbaMineFragment.newInstance()
    /**
     * Only a reconnect (state true) triggers a record upload; the connection type is ignored.
     */
    private val onNetworkChange = { state: Boolean, _: ConnectType ->
        if (state) {
            VodRecordSync.sync(UploadRecordBeFrom.NET_CHANGE)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The subscription is keyed to this activity and removed in onDestroy, so these two calls
        // must stay paired.
        NetConnectManager.subscribeNetWorkChange(this) { state, connectType -> onNetworkChange(state, connectType) }
    }

    override fun onBackPressed() {
        // Presses at 0 ms and 1500 ms differ by 1500, which is within 2000, so the second press
        // quits; otherwise a toast shows and the clock restarts.
        if (System.currentTimeMillis() - exitTime <= 2000) {
            finish()
            // Ends the whole process, not just this activity.
            exitProcess(0)
        }
        toastShort(R.string.com_exit_alert)
        exitTime = System.currentTimeMillis()
    }

    override fun onDestroy() {
        super.onDestroy()
        NetConnectManager.unSubscribeNetWorkChange(this)
    }

    override fun provideViewRes(): Int = R.layout.activity_global_mba

    override fun providePresenter(): GlobalMbaPresenter = GlobalMbaPresenter(this)

    override fun initView() {
        bottom_nav.bottomNavItemClickListener = { position, _, _ ->
            viewPager.setCurrentItem(position, false)
            changeStatusUIByPosition(position)
        }
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                // Any position other than 0 gets the mine fragment, which matches the fixed count
                // of 2.
                return if (position == 0) homeFragment else mineFragment
            }

            override fun getCount(): Int {
                return 2
            }

        }
    }

    private fun changeStatusUIByPosition(position: Int) {
        // The home tab follows the home fragment's choice and any other tab forces dark icons; the
        // isIconDark checks skip redundant changes.
        if (position == 0) {
            if (homeFragment.isDarkStatusBar()) {
                if (!StatusBarCompat.isIconDark(this)) {
                    StatusBarCompat.setIconDark(this)
                }
            } else {
                if (StatusBarCompat.isIconDark(this)) {
                    StatusBarCompat.setIconLight(this)
                }
            }
        } else {
            if (!StatusBarCompat.isIconDark(this)) {
                StatusBarCompat.setIconDark(this)
            }
        }
    }

    override fun loadData() {
    }

    override fun showDialogs() {

        // Dialogs are shown only while the home tab is current.
        if (viewPager.currentItem != 0) return

        presenter?.adDialogList?.doOnShow { type, _ ->

            when (type) {

                MainDialogType.ProjectGuideLedDialog -> {

                    // Showing the project guide marks it as used and clears the remaining queued
                    // dialogs.
                    FirstGuide.ProjectToggle.setUsed()

                    presenter?.adDialogList?.clearDialogs()
                }
                else -> {
                }
            }

        }?.show()
    }

    override fun useEventBus(): Boolean = true

    @Subscriber(mode = ThreadMode.MAIN)
    private fun handleEvent(event: BusEvent) {
        when (event.eventId) {
            // Event 107 triggers loadData; other event ids are ignored.
            BusEvent.EVENT_LOGIN_SUCCESS -> loadData()
        }
    }

}
