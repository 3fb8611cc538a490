/*
 * Supplies a constant relative request path that takes no query parameters.
 */
package com.elrelio.logic.sys.http

private val MallCategoryPath: () -> String = { "ecom/mall/getSpuCategory" }
