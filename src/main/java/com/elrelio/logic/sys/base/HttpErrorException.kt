/*
 * Carries an HttpError through a coroutine: requestAsync resumes with it when a request fails.
 */
package com.elrelio.logic.sys.base

import com.elrelio.logic.sys.http.HttpError

class HttpErrorException(val error: HttpError) : Exception(error.message, error)
