/*
 * Pairs the matched keywords with a question list that may be null.
 */
package com.elrelio.service_lib.api.bean

data class SearchQuesBean(
    val keywordList: List<String>,
    val quesList: List<SearchQues>?
)
