/*
 * Pulls a topic id out of a URL path and requests that topic's courses, passing the response data
 * to the view; parseUrlParam must run before courseTopic.
 */
package com.elrelio.logic.module.course.constracts

import android.net.Uri
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.client.ApiClient
import com.misalix.router.RouterRegex

class CourseTopicPresenter internal constructor(view: CourseTopicView) : BaseRCPresenter<CourseTopicView>(view) {

    var topicId: String? = null


    fun parseUrlParam(url: String) {

        // the topic id is taken from the path when it matches the course topic route
        Uri.parse(url).path?.also {
            topicId = if (RouterRegex.COURSE_TOPIC.isMatch(it)) {
                // The leading slash makes the first element empty, so "/a/42" splits to ["", "a",
                // "42"] and index 2 yields "42".
                it.split("/")[2]
            } else {
                ""
            }
        }

    }

    fun courseTopic() {
        topicId?.let { id ->
            request(
                call = { ApiClient.retrofit().courseTopic(id) },
                success = { resp ->
                    viewNotify { provideTopicCourse(resp.data) }
                },
                error =   {
                })
        }
    }


}
