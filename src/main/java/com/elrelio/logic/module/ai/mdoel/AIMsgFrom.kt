/*
 * Sender codes for a message. isSelf is true only for FROM_USER (1), so FROM_AI and any unknown
 * code count as not self.
 */
package com.elrelio.logic.module.ai.mdoel

object AIMsgFrom {

    const val FROM_USER = 1
    const val FROM_AI = 2

    fun isSelf(from: Int) = from == FROM_USER
}
