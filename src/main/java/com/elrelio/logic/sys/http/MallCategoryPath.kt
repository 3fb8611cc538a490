/*
 * Supplies a constant relative request path that takes no query parameters.
 */
package com.elrelio.logic.sys.http

internal val MallCategoryPath: () -> String = { "ecom/mall/getSpuCategory" }
