/*
 * A stateless singleton action that collapses every expanded item in the adapter it is given.
 */
package com.elrelio.logic.module.course.new_course.ui

import com.elrelio.logic.module.course.new_course.adapter.BasisCourseIndexAdapter

internal object ResetAllExpandStatusAction : (BasisCourseIndexAdapter)->Unit {
    override fun invoke(adapter: BasisCourseIndexAdapter){
        //重新设置展开目录
        adapter.collapseAll()
    }
}
