/*
 * Pairs a question id with a collect flag; equality compares both fields.
 */
package com.elrelio.service_lib.api.bean

data class CollectResp(val collect: Boolean, val quesId: Int)
