/*
 * FlexibleRichText calls this after every marker change so the owner can refresh the content.
 */
package com.elrelio.logic.module.question.v2.topic

interface OnTextCoreCallBack {
    fun onNeedRefreshContent()
}
