/*
 * Shows correction tasks for one subject in two tabs: waiting to submit and submitted. parseParam
 * stores the subject id on the presenter, and initTab passes that id to each tab's fragment.
 * loadData asks the presenter for the last update time. The presenter answers through showRedDot,
 * which toggles a warning dot and, when the dot is shown, reloads the submitted tab. Tab switches
 * are forwarded to the presenter.
 */
package com.elrelio.logic.module.correct.ui

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.elneren.common.ext.color
import com.elneren.common.ext.visible
import com.elrelio.logic.R
import com.elrelio.logic.module.correct.constacts.CorrectPresenter
import com.elrelio.logic.module.correct.constacts.CorrectView
import com.elrelio.logic.sys.MBATabTextTransitionListener
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.widget.adapter.SingleTextAdapter
import com.shizhefei.view.indicator.IndicatorViewPager
import com.shizhefei.view.indicator.ScrollIndicatorView
import com.shizhefei.view.indicator.slidebar.DrawableBar
import com.misalix.router.getToMbaUri
import com.misalix.router.toSafeInt

class CorrectListActivity : BaseMvpActivity<CorrectPresenter>(), CorrectView {

    companion object {
        /**
         * The same key is used as the intent extra name and as the router URI query parameter
         * name.
         */
        const val SUBJECT = "subject_id"
    }

    override fun provideViewRes(): Int = R.layout.activity_correct_list

    override fun providePresenter(): CorrectPresenter = CorrectPresenter(this)

    override fun useEventBus(): Boolean = false

    override fun parseParam() {
        super.parseParam()
        presenter?.let { presenter ->
            val toMbaUri = getToMbaUri(intent)
            //无路由地址时从 Intent 的 extra 中读取
            presenter.subject = if (toMbaUri == null) {
                intent?.getIntExtra(SUBJECT, 3) ?: 3
            } else {
                toMbaUri.getQueryParameter(SUBJECT)?.toSafeInt() ?: 3
            }
        }
    }

    override fun initView() {
        initTab()
    }

    override fun loadData() {
        presenter?.fetchLastUpdateTime()
    }

    private fun initTab() {
        val myCatText = arrayListOf<CharSequence>(
            getString(R.string.ques_correct_tab_wait_submit),
            getString(R.string.ques_correct_tab_yet_submit)
        )

        // The list order sets the tab order: position 0 is type 0 (waiting) and position 1 is type
        // 1 (submitted), matching the two labels above.
        val myCatFragments = arrayListOf<androidx.fragment.app.Fragment>()
        //待提交
        myCatFragments.add(
            CorrectListFragment.newInstance(
                CorrectListFragment.VALUE_WAIT_SUBMIT,
                presenter?.subject ?: 3
            )
        )

        //已提交
        myCatFragments.add(
            CorrectListFragment.newInstance(
                CorrectListFragment.VALUE_YET_SUBMIT,
                presenter?.subject ?: 3
            )
        )

        findViewById<ScrollIndicatorView>(R.id.vp_indicator).setSplitAuto(false)
        findViewById<ScrollIndicatorView>(R.id.vp_indicator).setScrollBar(DrawableBar(this, R.drawable.shape_class_detail_tab_scroll_bar))
        findViewById<ScrollIndicatorView>(R.id.vp_indicator).setOnTransitionListener(
                MBATabTextTransitionListener(
                        color( R.color.mba_three_text_color),
                        color( R.color.mba_primary_text_color),
                        resources.getDimension(R.dimen.textSizeBig),
                        resources.getDimension(R.dimen.textSizeBig),
                        scalePivotX = .5f,
                        scalePivotY = .7f,
                        normalIsBold = false,
                        selectIsBold = true
                )
        )

        val indicatorViewPager = IndicatorViewPager(
            findViewById<ScrollIndicatorView>(R.id.vp_indicator),
            findViewById<ViewPager>(R.id.viewPager)
        )
        indicatorViewPager.setAdapter(
            SingleTextAdapter(
                this,
                myCatFragments, myCatText, supportFragmentManager
            )
        )

        // Setting the limit to the tab count, 2, keeps both fragments alive. This way the
        // submitted fragment can still be reached from showRedDot while the first tab is showing.
        indicatorViewPager.setPageOffscreenLimit(myCatFragments.size)
        indicatorViewPager.setOnIndicatorPageChangeListener { _, selectItemPosition ->
            onPageChange(selectItemPosition)
        }
    }

    fun onPageChange(selectItemPosition: Int) {
        presenter?.onPageChange(selectItemPosition)
    }

    /**
     * showLoading defaults to true and is passed straight to the presenter's fetch.
     */
    fun onRefreshRedDot(showLoading: Boolean = true) {
        presenter?.fetchLastUpdateTime(showLoading)
    }

    /**
     * When show is true, this reloads the fragment at index 1 of the fragment manager, which it
     * expects to be the submitted tab. If that fragment is not a CorrectListFragment, the as? cast
     * yields null and nothing is reloaded.
     */
    override fun showRedDot(show: Boolean) {
        findViewById<View>(R.id.view_warn).visible(show)
        //更新已提交的数据
        if (show) {
            (supportFragmentManager.fragments[1] as? CorrectListFragment)?.loadData()
        }
    }
}
