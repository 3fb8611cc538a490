/*
 * Describes one tool search hit, with display fields such as logo, card image and url plus
 * creation and update metadata, all non-null.
 */
package com.elrelio.service_lib.api.bean

data class SearchTools(
        val appletId: String,
        val content: String,
        val createTime: String,
        val creater: String,
        val debugMsg: String,
        val id: Int,
        val isDel: Int,
        val logo: String,
        val name: String,
        val newFlag: Boolean,
        val remark: String,
        val tipMessage: String,
        val updateTime: String,
        val updater: String,
        val url: String,
        val version: Int,
        val cardImg:String
)
