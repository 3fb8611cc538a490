/*
 * Shows the child courses of one course package and, when the package has trial sections, a trial
 * card above that list. newInstance stores the package id, name and bought flag as arguments, and
 * initView copies them into the presenter before building both lists. The first time the fragment
 * becomes visible it asks the presenter to load data. The presenter's result comes back through
 * providePackageChildren, which fills the course list and adds or removes the trial card. Clicking
 * a course opens its link, and clicking a trial section opens the trial player.
 */
package com.elrelio.logic.module.course.ui

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.dp
import com.elneren.common.ext.setPaddingBottom
import com.elneren.common.ext.setPaddingTop
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.logic.R
import com.elrelio.logic.module.course.adapter.CoursePackageChildrenAdapter
import com.elrelio.logic.module.course.adapter.CoursePackageTrySeeAdapter
import com.elrelio.logic.module.course.constracts.CoursePackageChildrenPresenter
import com.elrelio.logic.module.course.constracts.CoursePackageChildrenView
import com.elrelio.logic.module.course.new_course.ui.CourseTrySeePlayerActivity
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.eventreport.umeng.MBA_Course
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.CourseDetail
import com.elrelio.service_lib.api.bean.Section
import com.elrelio.service_lib.api.bean.TrySeeVideoInfo
import kotlinx.android.synthetic.main.fragment_course_package_children.*

/**
 *课程列表
 */
class CoursePackageChildrenFragment : BaseMvpFragment<CoursePackageChildrenPresenter>(),
    CoursePackageChildrenView {

    companion object {
        /**
         * Only the bought flag has a constant here; the id and name keys are literals that
         * initView must read back with the same spelling.
         */
        private const val PARAM_HAS_BUY = "has_buy"
        @JvmStatic
        fun newInstance(
            packageId: String,
            packageName: String,
            hasBuy: Boolean
        ): CoursePackageChildrenFragment {
            val fragment = CoursePackageChildrenFragment()
            val bundle = Bundle()
            bundle.putString("course_id", packageId)
            bundle.putString("course_name", packageName)
            bundle.putBoolean(PARAM_HAS_BUY, hasBuy)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var childrenAdapter: CoursePackageChildrenAdapter? = null
    // The trial card is built on first use and is later added to, or removed from, the course list
    // as its header; NONE means no locking, so it is only safe to touch from one thread.
    private val trySeeView by lazy(LazyThreadSafetyMode.NONE) {
        View.inflate(context, R.layout.view_course_try_see, null)
    }
    private var trySeeAdapter: CoursePackageTrySeeAdapter? = null

    override fun providePresenter(): CoursePackageChildrenPresenter {
        return CoursePackageChildrenPresenter(this)
    }

    override fun provideViewRes(): Int {
        return R.layout.fragment_course_package_children
    }

    override fun initView() {
        // This must run before initRV, which copies presenter.hasBuy into the adapter; if the
        // order is swapped, the adapter gets false.
        arguments?.let {
            presenter?.courseId = it.getString("course_id", "")
            presenter?.courseName = it.getString("course_name", "")
            presenter?.hasBuy = it.getBoolean(PARAM_HAS_BUY, false)
        }
        initRV()
        initTrySeeRv()
    }

    override fun onVisible(isFirstVisible: Boolean) {
        super.onVisible(isFirstVisible)
        if (isFirstVisible) {
            presenter?.getPackageChildren()
        } else {
            // After the first showing, a reload happens only if the presenter still has no data,
            // for example when the first request failed.
            if (presenter?.data == null) {
                presenter?.getPackageChildren()
            }
        }
    }


    override fun providePackageChildren(data: List<CourseDetail>, tryListen: List<Section>?) {
        childrenAdapter?.setNewData(data)
        // A null or empty trial list removes the header and adds 16dp top padding in its place.
        // Otherwise the title is filled with the section count, so three sections format the
        // template with 3.
        if(tryListen.isNullOrEmpty()){
            childrenAdapter?.removeHeaderView(trySeeView)
            rv_include_course.setPaddingTop(16.dp)
        } else{
            trySeeView.findViewById<TextView>(R.id.title_try_listen_course).text = String.format(getString(R.string.download_course_video_count_temp1),tryListen.size)
            trySeeAdapter?.setNewData(tryListen)
            childrenAdapter?.addHeaderView(trySeeView)
        }
    }


    override fun loadData() {

    }

    override fun useEventBus(): Boolean {
        return false
    }


    private fun initRV() {
        rv_include_course.layoutManager =
            LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        childrenAdapter = CoursePackageChildrenAdapter()
        // The flag is copied only once, at setup. The click check below reads presenter.hasBuy
        // each time instead.
        childrenAdapter?.hasBuy = presenter?.hasBuy?: false
        rv_include_course.adapter = childrenAdapter
        childrenAdapter?.emptyView = ComEmptyView.EmptyViewBuilder(requireActivity())
            .setAlignParentTop(R.dimen.dp_70)
            .setIcon(R.drawable.empty_normal)
            .setMsg(R.string.empty_child_course)
            .build()

        childrenAdapter?.setOnItemClickListener { _, _, position ->
            val data = childrenAdapter?.getItem(position)
            if (data != null) {
                // If the package was not bought and the item is not on sale, the click does
                // nothing.
                if(presenter?.hasBuy == true || data.isSale) {//是否购买了该课程包
                    MbaRouter.routerWithUrl(data.relaUrl)
                }
            }

        }

    }

    private fun initTrySeeRv(){
        // The trial card gets a 10-pixel corner radius and a top-to-bottom gradient once, before
        // any header is added.
        trySeeView.setPaddingBottom(16.dp)
        val root = trySeeView.findViewById<LinearLayout>(R.id.ll_root)
        root.background = ShapeBuilder().also { it.corner(10f)
            it.gradient(GradientDrawable.Orientation.TOP_BOTTOM,"#E2EBFF","#FFFFFF")
        }.build()
        trySeeAdapter = CoursePackageTrySeeAdapter()
        trySeeView.findViewById<RecyclerView>(R.id.rv_try_listen_course).adapter = trySeeAdapter
        trySeeAdapter?.setOnItemClickListener{ _, _, position ->
            val data = trySeeAdapter?.getItem(position)
            if (data != null) {//试听
                // Missing video data falls back to an empty string or 0, so the player always gets
                // non-null ids and a non-null duration.
                val videoInfo = TrySeeVideoInfo("",
                    data.title,
                    data.id.toString(),
                    UserController.loadUserProfile().token,
                    data.videoInfo?.fileId ?: "",
                    data.percent,
                    0,
                    data.videoInfo?.timeLong ?: 0,
                    data.headVideoInfo?.fileId ?: "",
                    "",
                    data.liveMsgFile ?: ""
                )
                // The package id and name are passed along with the trial info, under the same
                // keys that newInstance uses.
                goActivity(
                    CourseTrySeePlayerActivity::class.java, arrayOf(
                        "playTrySeeInfo" to videoInfo,
                        "course_id" to presenter?.courseId,
                        "course_name" to presenter?.courseName
                    )
                )
                // The package name is set on the section before the report, so the event carries
                // the course title.
                data.courseTitle = presenter?.courseName
                MBA_Course.reportWatchPackCourseIntro(data)
            }

        }
    }

}
