/*
 * Pairs a comment's content with the packageRole it belongs to.
 */
package com.elrelio.service_lib.api.bean

data class PackageCommentReq(

    val packageRole: String,

    val content: String
)
