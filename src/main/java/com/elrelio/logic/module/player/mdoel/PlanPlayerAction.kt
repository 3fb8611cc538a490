/*
 * Kinds of action offered from a plan's player; each constant's comment names its entry, and no
 * data or behaviour is attached.
 */
package com.elrelio.logic.module.player.mdoel

enum class PlanPlayerAction {
    /**
     * 提问
     */
    QUESTION,

    /**
     * 模考
     */
    MOCK_EXAM,

    /**
     * 训练营
     */
    TRAINING_CAMP,

    /**
     * 资料
     */
    DATUM,

    /**
     * 回看
     */
    REPLAY,

    /**
     * 刷题
     */
    PRACTICE,
}
