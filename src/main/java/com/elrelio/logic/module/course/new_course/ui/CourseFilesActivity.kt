/*
 * Shows a course's handout files in one tab per handout type. parseParam reads the course id and
 * the batch-download flag from the route, and loadData asks the presenter for the types. The
 * presenter answers through provideHandoutsType, which builds one CourseFilesFragment per type and
 * links the tab indicator to the view pager through the pager adapter. Each fragment reports back
 * through onFilesLoaded, and the title bar's right text is hidden when there are no files.
 */
package com.elrelio.logic.module.course.new_course.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.elneren.common.ext.color
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elrelio.logic.R
import com.elrelio.logic.module.course.new_course.contracts.CourseFilesACPresenter
import com.elrelio.logic.module.course.new_course.contracts.CourseFilesACView
import com.elrelio.logic.sys.MBATabTextTransitionListener
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.service_lib.api.bean.HandoutsType
import com.shizhefei.view.indicator.IndicatorViewPager
import com.shizhefei.view.indicator.slidebar.DrawableBar
import com.misalix.router.mbaExtra
import kotlinx.android.synthetic.main.activity_course_files.*

/**
 *@desc   讲义文件列表界面
 */
class CourseFilesActivity : BaseMvpActivity<CourseFilesACPresenter>(), CourseFilesACView,
    CourseFilesFragment.FilesLoadCallback {

    companion object {
        /**
         * Route parameter key for the course id. If it is missing, an empty string is passed to
         * the presenter.
         */
        const val PARAM_COURSE_ID = "course_id"

        @JvmStatic
        fun newInstance(): CourseFilesActivity {
            return CourseFilesActivity()
        }
    }

    // Stays empty until assembleViewPager runs. After that, each index matches both the handout
    // type order and the tab position.
    private var fragments = emptyList<CourseFilesFragment>()

    override fun providePresenter(): CourseFilesACPresenter? {
        return CourseFilesACPresenter(this)
    }


    override fun useEventBus() = false
    override fun provideViewRes() = R.layout.activity_course_files

    override fun initView() {}

    override fun parseParam() {
        super.parseParam()

        // Defaults to false. Only a true value changes the UI in displayBatchDownloadFromRoute.
        intent?.mbaExtra<Boolean>("display_batch_download", false)?.let { displayBatch ->
            displayBatchDownloadFromRoute(displayBatch)
        }

        // orEmpty makes sure the presenter always gets a non-null string, even when there is no
        // intent.
        presenter?.courseId = intent?.mbaExtra<String>(PARAM_COURSE_ID, "").orEmpty()
    }

    override fun loadData() {
        presenter?.loadHandoutsType()
    }

    override fun showHandoutsType(show: Boolean) {
        // 控制讲义类型选择器的显示
        vp_indicator.visible(show)
    }

    /**
     * 绑定 讲义类型
     */
    override fun provideHandoutsType(handoutsTypeList: List<HandoutsType>) {
        assembleViewPager(handoutsTypeList)
    }

    private fun assembleViewPager(handoutsTypeList: List<HandoutsType>) {
        viewPager.setScrollable(true)
        // Each fragment gets the course id (empty if there is no presenter), its handout type, and
        // this activity as its load callback.
        fragments = handoutsTypeList.map {
            CourseFilesFragment.newInstance(
                presenter?.courseId ?: "",
                it,
                this
            )

        }

        vp_indicator.run {
            val indicator = this

            setSplitAuto(true)
            setScrollBar(
                DrawableBar(
                    this@CourseFilesActivity,
                    R.drawable.shape_class_detail_tab_scroll_bar
                )
            )

            val colorSelect =
                this@CourseFilesActivity.color(R.color.mba_prompt_text_color)
            val colorDefault =
                this@CourseFilesActivity.color(R.color.mba_primary_text_color)
            // The selected tab uses the bigger text size. The transition listener below animates
            // the size and colour between the two states.
            val sizeSelect = indicator.resources.getDimension(R.dimen.textSizeBig)
            val sizeDefault = indicator.resources.getDimension(R.dimen.textSizeTitle)

            // 构建切换动画 listener
            val transitionListener = MBATabTextTransitionListener(
                colorSelect,
                colorDefault,
                sizeSelect,
                sizeDefault
            )

            // 为 indicator 添加切换动画
            setOnTransitionListener(transitionListener)


            IndicatorViewPager(indicator, viewPager).apply {
                setAdapter(
                    CourseFilesPagerAdapter(
                        this@CourseFilesActivity,
                        handoutsTypeList,
                        fragments,
                        supportFragmentManager
                    )
                )
                // An offscreen limit of size minus one keeps every page alive, so fragments are
                // not rebuilt when switching tabs. For example, three types give a limit of 2.
                setPageOffscreenLimit(handoutsTypeList.size - 1)
            }
        }
    }


    override fun onFilesLoaded(isEmpty: Boolean) {
        // Hides the right-hand action text when the current list has no files.
        title_bar.rightTextView.gone(isEmpty)
    }

    private class CourseFilesPagerAdapter(
        context: Context,
        val tabNames: List<HandoutsType>,
        val fragments: List<CourseFilesFragment>,
        fragmentManager: FragmentManager
    ) :
        IndicatorViewPager.IndicatorFragmentPagerAdapter(fragmentManager) {
        private val inflater = LayoutInflater.from(context)

        /**
         * Tab count comes from tabNames. The fragments list is built from the same list, so the
         * two lengths match.
         */
        override fun getCount() = tabNames.size

        override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup): View {
            // Reuses the recycled tab view when one is given. The layout's root is cast to
            // TextView to set the type name.
            val view = convertView ?: inflater.inflate(
                R.layout.layout_course_handouts_tab, container,
                false
            )
            (view as TextView).text = tabNames[position].fileTypeName
            return view
        }

        override fun getFragmentForPage(position: Int): Fragment = fragments[position]

    }

    /**
     *  通过路由启动，从而在 传参中获取"是否显示批量下载"
     */
    fun displayBatchDownloadFromRoute(show: Boolean) {
        // A false value leaves the UI unchanged. This method only turns batch mode on.
        if (show) {
            rl_bottom_layout.visible(true)
            // The right text becomes cancel, the action that leaves batch edit mode.
            title_bar.rightTextView.text = getString(R.string.com_cancel)
            // Only the fragment on the page currently shown is switched into edit mode.
            fragments.getOrNull(viewPager.currentItem)?.switchEditMode(true)
        }
    }
}
