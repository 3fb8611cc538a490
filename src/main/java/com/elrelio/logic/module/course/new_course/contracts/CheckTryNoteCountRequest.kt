/*
 * Suspends on the noteLeftTry API call and returns its response as is.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.client.ApiClient

suspend fun checkTryNoteCountRequest() = ApiClient.retrofit().noteLeftTry()
