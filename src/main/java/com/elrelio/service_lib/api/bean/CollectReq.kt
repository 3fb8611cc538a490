/*
 * Wraps a single question id; as a data class, two requests are equal when their ids match.
 */
package com.elrelio.service_lib.api.bean

data class CollectReq(val quesId:Int)
