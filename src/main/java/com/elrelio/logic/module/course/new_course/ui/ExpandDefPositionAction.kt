/*
 * Expands the default stage, or the first item when there are no stages. It then posts an
 * expand-and-scroll step to the RecyclerView, and 200 ms later the fragment's fold-head check, so
 * both run after the current call returns.
 */
package com.elrelio.logic.module.course.new_course.ui

import androidx.recyclerview.widget.RecyclerView
import com.elrelio.logic.R
import com.elrelio.logic.module.course.new_course.adapter.BasisCourseIndexAdapter

internal class ExpandDefPositionAction(
    private val hasStage:Boolean,
    private val scrollIndex:Int,
    private val fragment: CourseChapterFragment,
    private val expandStageIndex:Int,
    private val expandChapterIndex:Int
) : (BasisCourseIndexAdapter)->Unit {
    override fun invoke(adapter: BasisCourseIndexAdapter){
        if(hasStage){
            adapter.expand(adapter.headerLayoutCount + expandStageIndex, false,true)
        }
        if(!hasStage){
            // Without stages, the item right after the headers is expanded and expandStageIndex is
            // not used.
            adapter.expand(adapter.headerLayoutCount, false,false)
        }
        // For example, with one header and scrollIndex 5, tmpScrollIndex is 6.
        val tmpScrollIndex = scrollIndex + adapter.headerLayoutCount
        fragment.recyclerViewPost(ExpandAndScrollAction(adapter, expandChapterIndex,scrollIndex,fragment,tmpScrollIndex))
        // The fragment must have a view at this point, or view!! throws.
        fragment.view!!.findViewById<RecyclerView>(R.id.rv_chapter)?.postDelayed(fragment.computeNeedFoldHeadRunnable(tmpScrollIndex),200)
    }
}
