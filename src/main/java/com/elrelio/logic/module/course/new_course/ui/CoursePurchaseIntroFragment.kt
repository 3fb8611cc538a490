/*
 * Shows a course's introduction images in a scrollable picture view, or an empty placeholder when
 * no images were supplied, and records whether the reader has reached the bottom. The image list
 * travels from newInstance through the fragment arguments to onViewCreated. isScrollBottom is set
 * by a scroll listener or by changeScrollBottomState, and it is never set back to false.
 */
package com.elrelio.logic.module.course.new_course.ui

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import androidx.core.widget.NestedScrollView

import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elrelio.logic.R
import com.elrelio.logic.sys.base.BaseLazyFragment
import com.elrelio.logic.sys.widget.PictureGroupView
import com.elrelio.service_lib.api.bean.SpuImgList

class CoursePurchaseIntroFragment : BaseLazyFragment() {

    /**
     * Once this becomes true it stays true for the life of the fragment.
     */
    var isScrollBottom = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val introUrl = arguments?.getParcelableArrayList<SpuImgList>("introUrl")
        // A missing argument (null) and an empty list both choose the placeholder.
        val isEmpty = introUrl.isNullOrEmpty()

        if (isEmpty) {
            requireView().findViewById<PictureGroupView>(R.id.iv_intro).gone()
            requireView().findViewById<RelativeLayout>(R.id.ly_course_intro_empty).visible()
        }

        if (!isEmpty) {
            requireView().findViewById<PictureGroupView>(R.id.iv_intro).visible()
            requireView().findViewById<RelativeLayout>(R.id.ly_course_intro_empty).gone()
            // introUrl is non-null here because isNullOrEmpty returned false.
            requireView().findViewById<PictureGroupView>(R.id.iv_intro).setImages(introUrl!!)

        }
        // For example, with content 2000 px tall in an 800 px viewport, the bottom is reached only
        // when scrollY is exactly 1200.
        requireView().findViewById<NestedScrollView>(R.id.nested_scroll).setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                // Reached the bottom when the scroll offset equals content height minus viewport height
                if (scrollY == v?.getChildAt(0)!!.measuredHeight - v.measuredHeight) {
                    isScrollBottom = true
                }
            }
        )
    }

    fun changeScrollBottomState() {
        val scrollView =
            requireView().findViewById<NestedScrollView>(R.id.nested_scroll) ?: return
        // This check covers content shorter than the viewport, where no scroll happens and the
        // listener never fires.
        if (!scrollView.canScrollVertically(1)) {
            isScrollBottom = true
        }
    }

    override fun getLayoutRes(): Int = R.layout.fragment_course_purcjase_intro

    companion object {
        @JvmStatic
        fun newInstance(introUrl: ArrayList<SpuImgList>): CoursePurchaseIntroFragment {
            return CoursePurchaseIntroFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList("introUrl", introUrl)
                }
            }
        }
    }
}
