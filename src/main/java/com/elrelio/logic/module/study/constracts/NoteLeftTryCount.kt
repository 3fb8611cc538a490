/*
 * Suspends on the shared Retrofit client's noteLeftTry request and returns whatever that call
 * yields.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.service_lib.client.ApiClient

internal suspend fun noteLeftTryCount() = ApiClient.retrofit().noteLeftTry()
