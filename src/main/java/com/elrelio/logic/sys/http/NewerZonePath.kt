/*
 * Appends labelId as label_id, so "7" gives home/newer/region?label_id=7.
 */
package com.elrelio.logic.sys.http

/**
 * 新手专区-路径
 */
internal class NewerZonePath(private val labelId: String) : () -> String {
    override fun invoke(): String
        = "home/newer/region?label_id=$labelId"
}
