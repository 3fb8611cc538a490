/*
 * Wraps one Ques with its paper id and two positional indices.
 */
package com.elrelio.service_lib.api.bean

data class QuesPaperBean(
	val paperId: Int,
	val ques: Ques,
	val childIndex: Int,
	val paperIndex: Int
)
