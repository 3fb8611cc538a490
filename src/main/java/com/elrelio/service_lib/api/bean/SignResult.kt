/*
 * Holds whether a sign-in request succeeded, as the single flag isSucess.
 */
package com.elrelio.service_lib.api.bean

data class SignResult(val isSucess: Boolean)
