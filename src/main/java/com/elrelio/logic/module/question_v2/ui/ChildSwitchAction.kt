/*
 * Terminal collector for child-switch effects: it moves the fragment's sub-question pager to the
 * effect's index, using ViewPager2's default smooth scroll.
 */
package com.elrelio.logic.module.question_v2.ui

import androidx.viewpager2.widget.ViewPager2
import com.elrelio.logic.R
import com.elrelio.logic.module.question_v2.viewmodel.UIEffect
import kotlinx.coroutines.flow.FlowCollector

class ChildSwitchAction(
    private val fragment: BigQuestionFragment
) : FlowCollector<UIEffect> {
    /**
     * The hard cast relies on ChildSwitchFlow filtering first; any other effect type would throw
     * ClassCastException.
     */
    override suspend fun emit(value: UIEffect) {
        (value as UIEffect.OnChildSwitch).run {
            fragment.requireView().findViewById<ViewPager2>(R.id.vp_content)
                .setCurrentItem(index)
        }
    }
}
