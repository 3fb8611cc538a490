/*
 * Groups the study home data: my courses, a free-course flag and optional recommendations.
 */
package com.elrelio.service_lib.api.bean

data class StudyHomeListResp(var myCourseList: MineCourseResp, var showFreeCourse: Boolean, var recommendList: MutableList<CourseRecommend>?)
