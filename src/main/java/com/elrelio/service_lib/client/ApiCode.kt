/*
 * Negative local codes for failures that carry no server code, such as no network.
 */
package com.elrelio.service_lib.client

/**
 * 自定义的几个code常量
 * 用于网络不通(不连接)等
 */
object ApiCode {
    const val UNKNOWN = -1
    const val NO_NETWORK = -2
    const val HTTP_ERROR = -3
}
