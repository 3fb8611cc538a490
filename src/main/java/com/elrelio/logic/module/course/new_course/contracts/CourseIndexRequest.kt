/*
 * Wraps the outline request for one courseId as a suspend function that returns the raw ComResp,
 * so callers never touch the API client.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.CourseResp
import com.elrelio.service_lib.client.ApiClient

/**
 * CourseIndexRequest 课程大纲接口调用任务
 * */
class CourseIndexRequest(
    private val courseId: String,
) : suspend () -> ComResp<CourseResp> {

    override suspend fun invoke(): ComResp<CourseResp> =
        ApiClient.retrofit()
            .courseIndexList(courseId)
}
