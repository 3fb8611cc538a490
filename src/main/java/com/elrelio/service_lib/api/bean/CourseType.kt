/*
 * Holds one directory entry with its selection and display flags.
 */
package com.elrelio.service_lib.api.bean

/**
 * nameForStudyShow is declared in the body, so equals, hashCode and copy leave it out.
 */
data class CourseType(
    val id: Int,
    var name: String,//目录的名称
    val relaType: Int = -1,
    var defaultShowFlag: Boolean = false,
    var type: Int = 0,
    var curSelect: Boolean = false,
    var majorFlag: Int = 1 //是否是专业目录类型：1，2
) {
    //学习栏目显示的名字，为空时显示返回的name
    var nameForStudyShow: String? = null
        get() = if (field.isNullOrEmpty()) name else field
}
