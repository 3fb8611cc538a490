/*
 * Holds a message with its times, routerUrl and userid, all non-null and mutable.
 */
package com.elrelio.service_lib.api.bean

data class SSBDX(
    var msgContent: String,
    var msgTime: String,
    var msgTimeName: String,
    var routerUrl: String,
    var userid: Int
)
