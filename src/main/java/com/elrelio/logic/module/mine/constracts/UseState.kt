/*
 * Usable, not yet valid, used and expired states, each tied to the integer code in state.
 */
package com.elrelio.logic.module.mine.constracts

enum class UseState(val state: Int) {
    /**
     * 可用
     */
    Useful(1),
    /**
     * 还没有到时间
     */
    NotReady(2),
    /**
     * 已用过
     */
    Used(3),

    /**
     * 已过期
     */
    Expired(4)
}
