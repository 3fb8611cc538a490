/*
 * Holds one version record as plain read-only values, with every field non-nullable.
 */
package com.elrelio.service_lib.api.bean

/**
 * Data-class equality, hashing and copy() cover all fifteen properties.
 */
data class UpdateVersion(
    val createTime: String,
    val creater: String,
    val forceUpdate: Boolean,
    val id: Int,
    val platform: Int,
    val platformName: String,
    val remark: String,
    val updateTime: String,
    val updater: String,
    val url: String,
    val version: Int,
    val versionCode: String,
    val versionComment: String,
    val versionTime: String,
    val versionTimeName: String
)
