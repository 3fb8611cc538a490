/*
 * Holds one course topic: its course and label-course lists, intro image and video, audit fields
 * and display settings, plus type codes and a check for the image layout.
 */
package com.elrelio.service_lib.api.bean

data class CourseTopic(
    val courseList: List<TopicCourse>,
    val labelCourseList: List<LabelCourse>,
    val createTime: String,
    val creater: String,
    val debugMsg: String,
    val id: Int,
    val introImage: String,
    val introVideo: String,
    val isDel: Int,
    val remark: String,
    val tipMessage: String,
    val title: String,
    val type: Int,
    val updateTime: String,
    val updater: String,
    val url: String,
    val version: Int,
    val labelFlag: Boolean,
    val showStyle: Int,//0 使用图片UI；1课程列表UI
    val routerUrl: String,
) {
    /**
     * Codes meant for comparison with type; hasImage does not read them.
     */
    companion object {
        //折叠列表
        const val TOPIC_TYPE_LIST = 1

        //宣传视频专题
        const val TOPIC_TYPE_VIDEO = 2

        //宣传图片专题
        const val TOPIC_TYPE_IMG = 3
    }

    /**
     * Reads only showStyle, so a video or image topic whose showStyle is 1 still returns false.
     */
    fun hasImage(): Boolean {
        return showStyle == 0
    }

}
