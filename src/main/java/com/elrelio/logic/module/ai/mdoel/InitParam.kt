/*
 * Immutable startup settings; buildEmpty() yields both flags false and the count zero.
 */
package com.elrelio.logic.module.ai.mdoel

data class InitParam(val showFreeFlag: Boolean, val surplusCount: Int, val enableThinking: Boolean) {
    companion object {
        fun buildEmpty(): InitParam {
            return InitParam(false, 0, false)
        }
    }
}
