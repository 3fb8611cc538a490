/*
 * A custom key/value field of a chat group (AppDefinedData) or of a group member
 * (AppMemberDefinedData).
 */
package com.elrelio.service_lib.api.bean

data class AppDefinedData(val key: String, val value: String)

data class AppMemberDefinedData(val key: String, val value: String)
