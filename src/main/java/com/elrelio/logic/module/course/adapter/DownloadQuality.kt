/*
 * Holds one download option: its label, quality code, a mutable check flag and an optional icon
 * resource.
 */
package com.elrelio.logic.module.course.adapter

data class DownloadQuality(val name: String,val quality:Int,var check: Boolean,val icon:Int? = null)
