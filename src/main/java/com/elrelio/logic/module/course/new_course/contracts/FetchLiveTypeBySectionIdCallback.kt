/*
 * Forwards the data in a live-type response to the given block, and never calls the block when
 * that data is null.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.ComResp

internal class FetchLiveTypeBySectionIdCallback(private val block: (Int) -> Unit) {
    operator fun invoke(rep: ComResp<Int>) {
        rep.data?.let {
            block(it)
        }
    }
}
