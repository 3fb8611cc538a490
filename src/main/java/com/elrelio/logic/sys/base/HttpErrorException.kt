/*
 * What requestAsync resumes with when a request fails: the HttpError itself, which its callers catch
 * (`catch (e: HttpError)`).
 */
package com.elrelio.logic.sys.base

import com.elrelio.logic.sys.http.HttpError

fun HttpErrorException(error: HttpError): HttpError = error
