/*
 * Holds the study-tool page response and the view-type constants used when it is flattened into
 * adapter rows. The school-tool check treats a missing list as zero items.
 */
package com.elrelio.service_lib.api.bean

data class StudyToolBean(
        val beginTime: Long?,
        val discoverLearn: DiscoverLearn?,
        val studyTool: StudyTool?,
        val training: Training?,
        val schoolBackImg: String,
        val bannerList: MutableList<CourseBanner>?
) {
    /**
     * 有没有mba视界在线学
     */
    fun hasSchoolTool(): Boolean {
        val toolCount = studyTool?.appletInfoList5510?.size ?: 0
        return toolCount > 0
    }

    val schoolToolList: List<AppletInfo> get() {
        // Throws if either value is null, so call this only after hasSchoolTool returns true.
        return studyTool!!.appletInfoList5510!!
    }

    companion object {
        const val STUDY_TITLE = 0
        const val STUDY_TOOL = 7
        const val STUDY_TOOL_CLOCK_TRAIN = 8
        const val STUDY_TOOL_KEEP_LEARN = 9
        const val STUDY_TOOL_SCHOOL = 10
    }
}
