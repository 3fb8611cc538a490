/*
 * Integer status codes that API results are compared against, where SUCCESS is 200 and UNKNOWN is
 * 0.
 */
package com.elrelio.logic.sys.http

/**
 * 接口状态码
 */
object ApiCode {
    const val SUCCESS = 200
    const val LOGOUT = 401
    const val SIGN_OVERDUE = 601
    const val NO_PHONE = 602
    const val UNKNOWN = 0
    const val CANCELED = -2
    const val NO_NETWORK = -1
}
