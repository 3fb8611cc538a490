/*
 * Home screen fragment built on the MVP base class. It supplies its layout resource, opts into the
 * event bus and creates a HomePresenter bound to itself as the HomeMpvView.
 */
package com.elrelio.logic.module.home.ui

import com.elrelio.logic.R
import com.elrelio.logic.module.course.adapter.CourseLabelCardAdapter
import com.elrelio.logic.module.home.constracts.HomeMpvView
import com.elrelio.logic.module.home.constracts.HomePresenter
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.base.ViewSourceAnnotation

@ViewSourceAnnotation(name = "首页")
class HomeFragment : BaseMvpFragment<HomePresenter>(),HomeMpvView {
    companion object {

        @JvmStatic
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }

    private var labelCardAdapter: CourseLabelCardAdapter? = null

    override fun provideViewRes(): Int = R.layout.fragment_home
    override fun useEventBus() = true
    override fun providePresenter(): HomePresenter = HomePresenter(this)

    override fun initView() {
    }

    override fun loadData() {
    }
}
