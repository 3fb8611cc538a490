/*
 * Shows the download management screen: one DownloadCourseFragment page per CourseType the
 * presenter fetches, a storage-space label, and a row that opens DownloadingActivity. initView
 * reads subject_id from the routed URI before loadData asks for the course types, so initViewPager
 * can open on the matching tab when they arrive. Edit mode is kept in the static
 * DownloadManPresenter.editMode flag; the title bar toggles it, and the new state is posted on the
 * event bus as event 39. Download counts are reloaded on every resume and on bus events 34 and 37.
 */
package com.elrelio.logic.module.mine.ui

import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.click
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.adapter.CoursePagerAdapter
import com.elrelio.logic.module.mine.constracts.DownloadManPresenter
import com.elrelio.logic.module.mine.constracts.DownloadManView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.getQueryParameterString
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.CourseType
import com.shizhefei.view.indicator.IndicatorViewPager
import com.shizhefei.view.indicator.slidebar.DrawableBar
import com.shizhefei.view.indicator.transition.OnTransitionTextListener
import kotlinx.android.synthetic.main.activity_download_man.*
import org.simple.eventbus.Subscriber

/**
 * Description 下载管理
 */
class DownloadManagerActivity : BaseMvpActivity<DownloadManPresenter>(), DownloadManView {

    companion object {
        const val MAX_DOWNLOAD_THREAD_1 = 1
        const val MAX_DOWNLOAD_THREAD_2 = 2
        const val MAX_DOWNLOAD_THREAD_3 = 3

    }


    /**
     * Holds subject_id from the launch URI. It stays empty when there is no URI or no parameter,
     * so no tab matches and the pager keeps its first page.
     */
    private var subjectId = ""


    /**
     * Controls whether onBackPressed really navigates back; event 109 is posted either way.
     */
    var canBack = true

    /**
     * Filled by initViewPager in the same order as the CourseType list, so a fragment's index
     * equals its tab index; cleared in onDestroy.
     */
    val fragments: ArrayList<Fragment> = ArrayList()

    override fun providePresenter(): DownloadManPresenter {
        return DownloadManPresenter(this)
    }

    override fun initView() {

        // editMode is static and outlives this activity, so it is reset here and every visit
        // starts outside edit mode.
        DownloadManPresenter.editMode = false
        val intent = this.intent

        MbaRouter.getUri(intent)?.let {
            subjectId = it.getQueryParameterString("subject_id")
        }

        title_bar.setTitleBackListener { onBackPressed() }

        title_bar.setTitleRightClickListener { switchEditMode() }

        ly_downloading_man.click {

            this.internalStartActivity(DownloadingActivity::class.java)
        }

        // Stays hidden until provideDownloadingCount reports a nonzero in-download count.
        ly_downloading_man.visibility = View.GONE


    }

    override fun loadData() {

        presenter?.fetchCourseType()

    }

    override fun onResume() {
        super.onResume()
        // Reloading on resume refreshes the downloading row after returning from
        // DownloadingActivity.
        presenter?.loadCount()
    }

    override fun provideCourseType(data: List<CourseType>) {

        initViewPager(data)
    }

    override fun provideStorageSpaceInfo(format: String) {
        tv_storage_space.text = format
    }

    override fun provideDownloadingCount(downloadingCount: Int, inDownloadCount: Int) {
        // Only inDownloadCount decides visibility; downloadingCount is not read.
        if (inDownloadCount == 0) {
            ly_downloading_man.visibility = View.GONE
        } else {
            ly_downloading_man.visibility = View.VISIBLE
        }
    }


    // 按事件 id 处理事件总线消息
    @Subscriber
    private fun handleEvent(busEvent: BusEvent) {

        when (busEvent.eventId) {
            BusEvent.EVENT_DOWNLOAD_START -> {
                presenter?.loadCount()
            }

            BusEvent.EVENT_DOWNLOAD_FINISH -> {
                presenter?.loadCount()

            }

            BusEvent.EVENT_RESET_DOWNLOAD_EDIT -> {

                // Event 69 can only leave edit mode, because switchEditMode is called only while
                // the flag is true.
                if (DownloadManPresenter.editMode) {
                    switchEditMode()
                }
            }


            BusEvent.EVENT_DOWNLOAD_SELECT_ALL -> {
                // The safe cast turns a non-Boolean payload into null, and then the title bar is
                // left as it is.
                val isAll = busEvent.obg as? Boolean

                isAll?.let {
                    title_bar?.switchLeftSelected(isAll)

                }

            }

            BusEvent.EVENT_REFRESH_STORAGE_SPACE -> {

                // The Long payload of event 108 is handed to the presenter.
                presenter?.storageSpace (busEvent.obg as Long)
            }


        }
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_download_man
    }

    override fun useEventBus(): Boolean {
        return true
    }


    private fun initViewPager(data: List<CourseType>) {


        // Each course type gets one page, built from its id.
        data.forEach {

            fragments.add(DownloadCourseFragment.newInstance(it.id))

        }

        vp_indicator.setOnTransitionListener(OnTransitionTextListener().setColor(resources.getColor(R.color.mba_theme_normal_color), resources.getColor(R.color.mba_prompt_text_color)))
        vp_indicator.setScrollBar(DrawableBar(this@DownloadManagerActivity, R.drawable.shape_class_detail_tab_scroll_bar))

        val indicatorViewPager = IndicatorViewPager(vp_indicator, viewPager)

        indicatorViewPager.adapter =
            CoursePagerAdapter(this@DownloadManagerActivity, data, fragments, supportFragmentManager)
        // 初始化时各页面的加载方式，左右各偏移1位
        indicatorViewPager.setPageOffscreenLimit(1)


        //index作为POSITION

        data.forEachIndexed { index, it ->


            if (TextUtils.equals(it.id.toString(), subjectId)) {
                // Ids are compared as strings because subjectId comes from a URI; for example, a
                // type with id 12 matches subject_id "12". The jump is not animated, and if
                // several types match, the last one wins.
                indicatorViewPager.setCurrentItem(index, false)
            }
        }


    }

    private fun switchEditMode() {

        // After the flip, the right button reads cancel while in edit mode and edit otherwise.
        DownloadManPresenter.editMode = !DownloadManPresenter.editMode


        if (DownloadManPresenter.editMode) {
            title_bar.setRightTitle(getString(R.string.com_cancel))

        } else {
            title_bar.setRightTitle(getString(R.string.com_edit))
        }

        // Posts the new edit state as event 39 so subscribers can follow it.
        postEvent(BusEvent(BusEvent.EVENT_DOWNLOAD_EDIT_SWITCH, DownloadManPresenter.editMode))

    }


    override fun onBackPressed() {

        // Posted before the canBack check, so subscribers hear about the back press even when it
        // is swallowed.
        postEvent(BusEvent(BusEvent.EVENT_REFRESH_DOWNLOAD_LIST))

        if (canBack) {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        fragments.clear()
        super.onDestroy()
    }


}
