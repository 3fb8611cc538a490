package com.elrelio.service_lib.api.bean

/**
 * 快速入口
 */
data class FastEntry(
    val bookStoryEntry: BookStoryEntry?,
    val fastEntryList: List<FastEntryList>?
)
