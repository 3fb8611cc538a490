/*
 * Mutable value record for a task entry with its route, type, subject, user id and tip message.
 */
package com.elrelio.service_lib.api.bean

data class SSBSubTask(
    var id: Int,
    var routeUrl: String,
    var subjectId: Int,
    var taskdId: Int,
    var taskdTitle: String,
    var taskdType: Int,
    var taskdTypeName: String,
    var taskdUserId: Int,
    var tipMessage: String
)
