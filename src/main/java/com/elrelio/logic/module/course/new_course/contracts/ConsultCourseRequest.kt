/*
 * Suspending call that sends a CrmClueBean to exchangeCrmWechatUrl and returns the response, whose
 * data is a String.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.CrmClueBean
import com.elrelio.service_lib.client.ApiClient

suspend fun consultCourseRequest(bean: CrmClueBean): ComResp<String> {
    return ApiClient.retrofit().exchangeCrmWechatUrl(bean)
}
