/*
 * Suspending request, made through the shared Retrofit client, for the notes of the section whose
 * id string is given.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.service_lib.client.ApiClient

internal suspend fun fetchSectionNotes(sectionId: String) =
    ApiClient.retrofit().sectionNotes(sectionId)
