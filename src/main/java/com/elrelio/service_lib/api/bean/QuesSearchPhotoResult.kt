/*
 * Pairs a list of keyword strings with a list of QuesDetail entries.
 */
package com.elrelio.service_lib.api.bean

data class QuesSearchPhotoResult(
	val keywordList: List<String>,
	val quesList: List<QuesDetail>
)
