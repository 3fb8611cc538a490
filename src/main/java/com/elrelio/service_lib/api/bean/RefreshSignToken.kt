/*
 * Pairs a user id with a signed token, both non-null strings.
 */
package com.elrelio.service_lib.api.bean

data class RefreshSignToken(val userid: String, val tokenSign: String)
