/*
 * Pages through exam papers with a FragmentStatePagerAdapter, building each page's fragment
 * through ExamPaperBuilder from the paper's fields. Attached fragments are tracked by position
 * through instantiateItem and destroyItem, so getFragment can return the one currently alive.
 */
package com.elrelio.logic.module.question.ui

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.elrelio.logic.module.question.constracts.ExamPaperBuilder
import com.elrelio.service_lib.api.bean.QuesPaperBean

/**
 * 试卷的适配器
 */
class ExamPagerAdapter(private val papers: List<QuesPaperBean>?, fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager) {
    override fun getItem(position: Int): Fragment {
        // The position must index an existing paper; a null list or an out-of-range position
        // throws here.
        val target = papers?.getOrNull(position)!!
        return ExamPaperBuilder().buildPaper(
            target.ques, target.paperIndex, target.childIndex, target.paperId
        )!!
    }

    private val fragmentMap = mutableMapOf<Int, Fragment>()

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // super may return a restored fragment instead of calling getItem; it is recorded either
        // way.
        return (super.instantiateItem(container, position) as Fragment).also {
            fragmentMap[position] = it
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        fragmentMap.remove(position)
        super.destroyItem(container, position, `object`)
    }

    /**
     * 使用此方法获取对应位置的Fragment
     */
    fun getFragment(position: Int): Fragment? {
        // Returns null for positions that are not currently instantiated or have been destroyed.
        return fragmentMap[position]
    }

    override fun getCount(): Int {
        // A null paper list gives zero pages.
        return papers?.size ?: 0
    }
}
