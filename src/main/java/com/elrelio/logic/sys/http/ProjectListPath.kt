package com.elrelio.logic.sys.http

internal object ProjectListPath : () -> String {
    /**
     * Returns a constant relative request path that takes no parameters.
     */
    override fun invoke(): String = "common/majorflagList"
}
