/*
 * Immutable session row: display texts, optional date, count and image with show flags, a state
 * code and a router path.
 */
package com.elrelio.logic.module.ai.mdoel

data class AISessionHistory(
    val id: Int,
    val date: String?,
    val quesCount: Int?,
    val imageUrl: String?,
    val showDate: Boolean,
    val showImage: Boolean,
    val state: Int,
    val label: String,
    val title: String,
    val subtitle: String,
    val isChoiceSchool: Boolean,
    val routerPath: String
)
