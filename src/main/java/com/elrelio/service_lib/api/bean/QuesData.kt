/*
 * Holds a SearchQues list with its keywords, total, tip and search type, and no field here may be
 * null.
 */
package com.elrelio.service_lib.api.bean

data class QuesData(
        val keywordList: List<String>,
        val quesList: List<SearchQues>,
        val tipMessage: String,
        val total: Int,
        val searchType: Int,
        val searchTypeName: String
)
