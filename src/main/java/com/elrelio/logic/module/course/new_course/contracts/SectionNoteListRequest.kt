/*
 * Fetches the notes of a section, identified by a string id, through Retrofit.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.client.ApiClient

internal suspend fun sectionNoteListRequest(sectionId: String) =
    ApiClient.retrofit().sectionNoteList(sectionId)
