/*
 * Answer to a phone or account binding: the session token to use from now on.
 */
package com.elrelio.service_lib.api.bean

data class BindResp(val token: String)
