/*
 * Body of a course comment: its content.
 */
package com.elrelio.service_lib.api.bean

data class CommentReq(val content: String)
