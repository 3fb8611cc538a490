/*
 * Handles ViewPager2 page changes by forwarding each selected position to onPageSelected. It also
 * detects an extra user drag past the last question. On the last question, the first settled drag
 * frame only sets isLastPageVisible, and a later settled frame invokes onLastScrolled.
 * setModelList must be called first, because isLastPosition looks up models by page position.
 */
package com.elrelio.logic.module.question_v2.utils

import androidx.viewpager2.widget.ViewPager2

import com.elneren.common.util.logD
import com.elrelio.logic.module.question_v2.model.QuestionModel

import kotlin.Unit

class QuestionViewPageCallback(val isChild: Boolean) :
    ViewPager2.OnPageChangeCallback() {
    private var currentPageIndex: Int = 0
    private var isDragging = false
    private val modelList = arrayListOf<QuestionModel>()
    private var _position: Int = 0
    var onPageSelected: ((Int) -> Unit)? = null
    var isEnableLastScroll: Boolean = false
    var onLastScrolled: (() -> Unit)? = null
    private var isLastPageVisible: Boolean = false

    fun setModelList(list: List<QuestionModel>) {
        modelList.clear()
        modelList.addAll(list)
    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        printNextPagePosition(position)
        onPageSelected?.invoke(position)
        if (position < _position) {
            isLastPageVisible = false
        }
        _position = position
    }

    override fun onPageScrollStateChanged(state: Int) {
        super.onPageScrollStateChanged(state)
        // The flag is true only during a finger drag, so settling and programmatic scrolls never
        // trigger onLastScrolled.
        isDragging = state == ViewPager2.SCROLL_STATE_DRAGGING
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels)

        // An offset of 0 means the page is fully settled, which happens repeatedly when the user
        // drags against the end.
        if (positionOffset == 0f) {
            // position > 0 excludes the first page, and isEnableLastScroll must be switched on by
            // the caller.
            if (position > 0 && isEnableLastScroll && isDragging && isLastPosition(position)) {
                if (isLastPageVisible) {
                    //继续滚动，触发滚动到最后的事件
                    onLastScrolled?.invoke()
                } else {
                    //滚动到了最后一个题,只标记~
                    isLastPageVisible = true
                }
            }
        }
    }

    private fun isLastPosition(position: Int): Boolean {
        // A position outside the list counts as not last, so an empty list never triggers.
        return if (position < modelList.size) {
            val targetModel = modelList[position]
            // For example, with totalCount 10 only the model with index 9 matches.
            targetModel.index == targetModel.totalCount - 1
        } else {
            false
        }
    }


    private fun printNextPagePosition(nextIndex: Int) {
        logD("QuestionViewPageCallback  -> next: $nextIndex")

    }


}
