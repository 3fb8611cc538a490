/*
 * Base for check-in page styles tied to DSBTaskFragment and its presenter. It owns the check-in
 * adapter and that adapter's timer, which is cancelled when the observed lifecycle is destroyed.
 * It also shows the user's coin balance and jumps to the mall or to the coin detail screen. Both
 * jumps set the presenter's forceRefresh flag first.
 */
package com.elrelio.logic.module.course.ui.mission_center

import android.graphics.Typeface
import android.widget.TextView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.SpanUtils
import com.elneren.common.ext.getFontType
import com.elneren.common.ext.internalStartActivity
import com.elrelio.logic.module.course.adapter.CheckInAdapter
import com.elrelio.logic.module.course.constracts.DSBTaskPresenter
import com.elrelio.logic.module.course.ui.MbaCoinInfoActivity
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.SignInBean
import kotlin.LazyThreadSafetyMode

abstract class MissionCenterTheme (
    open val fragment: DSBTaskFragment?,
    open val presenter: DSBTaskPresenter?
): DefaultLifecycleObserver{
    val adapter: CheckInAdapter by lazy(LazyThreadSafetyMode.NONE) { CheckInAdapter() }
    /**
     * By default this only restarts the adapter's timer and does not use data, so subclasses
     * override it to show the list.
     */
    open fun checkInTask(data: List<SignInBean>) { adapter.timerReStart() }

    protected fun bindCoinView(coinView: TextView) {
        // The balance is written only after the profile refresh succeeds. Without a fragment
        // context the text falls back to the default bold typeface.
        UserController.updateProfile (success = {
            SpanUtils.with(coinView)
                .append(UserController.loadUserProfile().statis.dsb.toString())
                .setTypeface(fragment?.context?.getFontType("D-DIN-PRO-800-ExtraBold.otf") ?: Typeface.DEFAULT_BOLD)
                .create()
        })
    }

    /**
     * Route handed to MbaRouter by toShop. It stays null until a subclass or caller sets it.
     */
    open var mallRoute: String? = null

    fun toShop() {
        presenter?.forceRefresh = true
        MbaRouter.routerWithUrl(mallRoute)
    }

    fun toCoinDetails() {
        presenter?.forceRefresh = true
        fragment?.requireContext()?.internalStartActivity(MbaCoinInfoActivity::class.java)
    }

    fun refreshNotifyState(){
        // Redraws the first item of type 0 or 3, shifted by the header count. For example, with
        // one header and the match at index 2, row 3 is updated.
        adapter.data.indexOfFirst { if (it.itemType == 0 || it.itemType == 3) true else false }.also {
            if (it >= 0) adapter.notifyItemChanged(it+adapter.headerLayoutCount)
        }
    }
    override fun onDestroy(owner: LifecycleOwner) {
        adapter.timerCancel()
        super.onDestroy(owner)
    }
}
