/*
 * Immutable holder for a token plus its result code, auth type and descriptions.
 */
package com.elrelio.logic.module.login.model

data class AuthToken constructor(val resultCode: String, val authType: String, val authTypeDes: String, val token: String, val desc: String)
