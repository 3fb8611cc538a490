package com.elrelio.logic.sys.http

/**
 * 练习列表。
 * - `practice/getList`
 */
internal object PracticeListPath : () -> String {
    /**
     * Returns a constant relative request path that takes no parameters.
     */
    override fun invoke(): String = "practice/getList"
}
