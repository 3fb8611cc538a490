/*
 * Shows a package's added gifts in a list that loads when the fragment becomes visible.
 * newInstance stores the package id in the arguments. initView copies that id into the presenter,
 * sets up the list and centers the state layout's empty and error views. On first visibility the
 * fragment shows loading and asks the presenter for additions, and the presenter answers through
 * providePackageAddition or providePackageAdditionError.
 */
package com.elrelio.logic.module.course.ui

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.elrelio.common.ui.ComEmptyView
import com.elrelio.logic.R
import com.elrelio.logic.module.course.adapter.CoursePackageAdditionAdapter
import com.elrelio.logic.module.course.constracts.CoursePackageAdditionPresenter
import com.elrelio.logic.module.course.constracts.CoursePackageAdditionView
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.Addition
import kotlinx.android.synthetic.main.fragment_course_package_addition.*

/**
 *@description 课程加赠
 */

class CoursePackageAdditionFragment : BaseMvpFragment<CoursePackageAdditionPresenter>(),
    CoursePackageAdditionView {

    companion object {
        /**
         * Argument key under which newInstance stores the package id and initView reads it back.
         */
        private const val PARAM_PACKAGE_ID = "package_id"

        @JvmStatic
        fun newInstance(packageId: String) =
            CoursePackageAdditionFragment().apply {
                arguments = Bundle().apply {
                    putString(PARAM_PACKAGE_ID, packageId)
                }
            }
    }

    private var additionAdapter: CoursePackageAdditionAdapter? = null

    override fun providePresenter(): CoursePackageAdditionPresenter {
        return CoursePackageAdditionPresenter(this)
    }

    override fun initView() {
        arguments?.let {
            // A missing id becomes an empty string. With no arguments at all, the presenter's
            // courseId is left untouched.
            presenter?.courseId = it.getString(PARAM_PACKAGE_ID, "")
        }

        initRV()

        stateLayout?.setEmptyInCenter(true)
        stateLayout?.setErrorInCenter(true)
    }

    override fun onVisible(isFirstVisible: Boolean) {
        super.onVisible(isFirstVisible)
        if (isFirstVisible) {
            stateLayout?.showLoading()
            presenter?.getPackageAdditions()
        } else {
            // Later visibility requests again only while the presenter holds no data, so content
            // that has already loaded is not fetched twice.
            if (presenter?.data == null) {
                stateLayout?.showLoading()
                presenter?.getPackageAdditions()
            }
        }
    }

    override fun providePackageAddition(data: List<Addition>) {
        // Replacing the adapter data also switches the state layout to content. An empty list
        // falls back to the empty view set in initRV.
        additionAdapter?.setNewData(data)
        stateLayout?.showContent()
    }

    override fun providePackageAdditionError() {
        stateLayout?.showError()
    }

    private fun initRV() {
        rv_mine_course.layoutManager = LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false)
        // The adapter starts without data; items arrive later through providePackageAddition.
        additionAdapter = CoursePackageAdditionAdapter(null)
        rv_mine_course.adapter = additionAdapter
        additionAdapter?.emptyView = ComEmptyView.EmptyViewBuilder(requireActivity())
            .setAlignParentTop(R.dimen.dp_70)
            .setIcon(R.drawable.empty_normal)
            .setMsg(R.string.empty_addition)
            .build()
        // Only sale giveaway items navigate, each to its own route; taps on other items do
        // nothing.
        additionAdapter?.setOnItemClickListener { _, _, position ->
            val addition = additionAdapter?.data?.get(position)
            if ((addition?.isSaleGiveaway==true))
                MbaRouter.routerWithUrl(addition.route)
        }
    }

    // Left empty because loading is driven from onVisible.
    override fun loadData() {
    }

    override fun provideViewRes(): Int {
        return R.layout.fragment_course_package_addition
    }

    override fun useEventBus(): Boolean {
        return false
    }
}
