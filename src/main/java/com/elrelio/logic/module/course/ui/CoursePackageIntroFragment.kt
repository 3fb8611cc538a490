/*
 * Shows a course package's intro images, switching to an empty layout when none are passed in. It
 * also records whether the user has reached the bottom of the scroll view. That is caught either
 * by a scroll listener or by an explicit changeScrollBottomState call. The presenter's countdown
 * is cancelled when the fragment is destroyed.
 */
package com.elrelio.logic.module.course.ui

import android.os.Bundle
import android.view.View
import androidx.core.widget.NestedScrollView
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elrelio.logic.R
import com.elrelio.logic.module.course.constracts.CoursePackageIntroPresenter
import com.elrelio.logic.module.course.constracts.CoursePackageIntroView
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.widget.ScrollableContainer
import com.elrelio.service_lib.api.bean.SpuImgList
import kotlinx.android.synthetic.main.fragment_course_package_intro.*
import java.util.ArrayList

class CoursePackageIntroFragment : BaseMvpFragment<CoursePackageIntroPresenter>(), ScrollableContainer,
    CoursePackageIntroView {

    /**
     * Starts false and is only ever set to true here. Nothing in this class resets it.
     */
    var isScrollBottom = false

    companion object {
        @JvmStatic fun newInstance(introUrl: ArrayList<SpuImgList>): CoursePackageIntroFragment {
            val fragment = CoursePackageIntroFragment()
            val bundle = Bundle()
            bundle.putParcelableArrayList("introUrl", introUrl)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun providePresenter(): CoursePackageIntroPresenter = CoursePackageIntroPresenter(this)

    override fun provideViewRes(): Int  = R.layout.fragment_course_package_intro

    override fun useEventBus(): Boolean  = true

    override fun initView() {
        v_scroll.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, _ ->
            if (scrollY == v.getChildAt(0).measuredHeight - v.measuredHeight) {
                isScrollBottom = true
            }
        })
    }

    override fun loadData() {

    }

    override fun getScrollableView(): View {
        return requireView().findViewById(R.id.v_scroll)
    }

    /**
     * The countdown is stopped before the base class tears down.
     */
    override fun onDestroy() {
        presenter?.cancelCountDown()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // intro pics
        val intros = arguments?.getParcelableArrayList<SpuImgList>("introUrl")
        // A null list and an empty list both show the empty layout.
        val isEmpty = intros.isNullOrEmpty()
        if (isEmpty) {
            iv_class_detail.gone()
            ly_course_intro_empty.visible()
        }
        if (!isEmpty) {
            iv_class_detail.visible()
            ly_course_intro_empty.gone()
            // intros is non-null here because isEmpty already covers null.
            iv_class_detail.setImages(intros!!)
        }
    }

    /**
     * This catches content that is too short to scroll, where no scroll event would ever fire. The
     * null check covers calls made when the view does not exist.
     */
    fun changeScrollBottomState() {
        val view = v_scroll
        if (view != null && !view.canScrollVertically(1)) {
            isScrollBottom = true
        }
    }
}
