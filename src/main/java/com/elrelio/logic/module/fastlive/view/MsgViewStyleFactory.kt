/*
 * Picks the drawing style for a message type: VIP gets its own style, the three pray types share
 * the blessing style, and every other type falls back to plain text; createFromStyleType first
 * wraps a raw int, the content and the multi-line flag into a model.
 */
package com.elrelio.logic.module.fastlive.view

object MsgViewStyleFactory {
    fun createFromModel(model: MsgStyleModel): MsgViewStyleProxy {
        return when (model.styleType) {
            LiveMsgStyleType.LMS_VIP -> MsgStyleVIP(model)
            LiveMsgStyleType.LMS_PRAY_LOTUS, LiveMsgStyleType.LMS_PRAY_LANTERN, LiveMsgStyleType.LMS_PRAY_GOLDFISH -> {
                MsgStyleBlessing(model)
            }

            else -> MsgStylePlainText(model)
        }
    }

    fun createFromStyleType(styleType: Int, isMultipleLine: Boolean, content: String): MsgViewStyleProxy {
        val model = MsgStyleModel(
            LiveMsgStyleType.getStyle(styleType),
            content,
            isMultipleLine
        )
        return createFromModel(model)
    }
}
