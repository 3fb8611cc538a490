/*
 * Moves the pager to the effect's child index without animation. The hard cast relies on the
 * upstream filter, and any other effect type throws ClassCastException.
 */
package com.elrelio.logic.module.question_v2.ui

import androidx.viewpager2.widget.ViewPager2
import com.elrelio.logic.R
import com.elrelio.logic.module.question_v2.viewmodel.UIEffect
import kotlinx.coroutines.flow.FlowCollector

// 收到切换子问题事件后定位到对应的子问题
internal class ChildSwitchHandler(
    private val fragment: ClozeQuestionFragment
) : FlowCollector<UIEffect> {
    override suspend fun emit(value: UIEffect) {
        val childSwitch = value as UIEffect.OnChildSwitch
        fragment.requireView().findViewById<ViewPager2>(R.id.vp_content).setCurrentItem(childSwitch.index, false)
    }
}
