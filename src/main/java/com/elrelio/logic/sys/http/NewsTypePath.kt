package com.elrelio.logic.sys.http

/**
 * 资讯分类相关接口。
 * - `information/type`
 */
internal object NewsTypePath : () -> String {
    /**
     * Returns a constant relative request path that takes no parameters.
     */
    override fun invoke(): String = "information/type"
}
