/*
 * Holds one book-story entry: icon, name, link and a mutable new-column flag.
 */
package com.elrelio.service_lib.api.bean

data class BookStoryEntry(
    val icon: String,// 图标
    val name: String,// 名称
    var flagNew: Boolean,// 是否新上栏目
    val relaUrl: String,// 链接地址
)
