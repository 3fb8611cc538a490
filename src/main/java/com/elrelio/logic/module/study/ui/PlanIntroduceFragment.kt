/*
 * Shows a plan's introduction as a scrolling column of images and tracks whether the reader has
 * reached the bottom. newInstance stores the image URLs in the arguments, and initView reads them
 * back to fill the picture group. initView also installs a scroll listener that raises
 * isScrollBottom, and changeScrollBottomState covers content too short to scroll.
 */
package com.elrelio.logic.module.study.ui

import android.os.Bundle
import androidx.core.widget.NestedScrollView
import com.elrelio.logic.R
import com.elrelio.logic.module.study.constracts.PlanIntroducePresenter
import com.elrelio.logic.module.study.constracts.PlanIntroduceView
import com.elrelio.logic.sys.base.BaseMvpFragment
import com.elrelio.logic.sys.widget.PictureGroupView
import com.elrelio.service_lib.api.bean.SpuImgList

class PlanIntroduceFragment : BaseMvpFragment<PlanIntroducePresenter>(), PlanIntroduceView{


    companion object {

        private const val PARAM_IMG = "Url_introduce_imgs"

        fun newInstance(url: ArrayList<String>) = PlanIntroduceFragment().apply {
            arguments = Bundle().apply {
                putStringArrayList(PARAM_IMG, url)
            }
        }
    }


    /**
     * Only this class sets this flag, and it only ever sets it to true, so once the bottom is
     * reached it stays reached.
     */
    var isScrollBottom = false
        private set


    override fun provideViewRes(): Int {

        return R.layout.fragment_plan_introduce
    }

    override fun providePresenter(): PlanIntroducePresenter {

        return PlanIntroducePresenter(this)
    }

    override fun loadData() {

    }

    override fun initView() {


        // With no arguments or no list, the picture group is left empty. Each URL becomes an
        // SpuImgList with an empty second field.
        arguments?.getStringArrayList(PARAM_IMG)?.let { imgs ->

            val introImgs = imgs.map {
                SpuImgList(it, "")
            }
            requireView().findViewById<PictureGroupView>(R.id.picture_details).setImages(introImgs)
        }

        // The bottom is hit when y equals the child height minus the viewport height; for example,
        // a 2400 px child in a 1600 px view reaches it at y = 800.
        requireView().findViewById<NestedScrollView>(R.id.nest_scroll).setOnScrollChangeListener { view: NestedScrollView, x: Int, y: Int, oldX: Int, oldY: Int ->

            if(y == view.getChildAt(0).measuredHeight - view.measuredHeight) {
                isScrollBottom = true
            }
        }


    }

    /**
     * 内容不足以向下滚动时，视为已滚动到底部。
     */
    fun changeScrollBottomState() {

        // Content shorter than the viewport never scrolls, so the listener above would never fire;
        // this check fills that gap.
        if(!requireView().findViewById<NestedScrollView>(R.id.nest_scroll).canScrollVertically(1)){

            isScrollBottom = true
        }
    }

    override fun useEventBus(): Boolean {

        return false
    }
}
