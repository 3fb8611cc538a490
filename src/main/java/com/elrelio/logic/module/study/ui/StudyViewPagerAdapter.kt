/*
 * Creates the fragments for a fixed four-page ViewPager2: plan, course, and then the two AI class
 * pages chosen by index 2 or 3. Unknown positions fall back to the plan page.
 */
package com.elrelio.logic.module.study.ui

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * 学习页面 ViewPager adapter
 */
internal class StudyViewPagerAdapter(fragment: Fragment) :
    FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int {
        return 4
    }

    override fun createFragment(position: Int): Fragment {
        val fragment = when (position) {
            0 -> StudyPlanFragment()
            1 -> StudyCourseFragment()
            2 -> AIClassSystemFragment()
            3 -> AIClassQuesFragment()
            else -> StudyPlanFragment()
        }
        fragment.userVisibleHint = false
        return fragment
    }
}
