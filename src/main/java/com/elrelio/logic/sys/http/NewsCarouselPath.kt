package com.elrelio.logic.sys.http

/**
 * 资讯轮播相关接口。
 */
internal object NewsCarouselPath : () -> String {
    /**
     * Returns a constant relative request path that takes no parameters.
     */
    override fun invoke(): String = "information/carousel"
}
