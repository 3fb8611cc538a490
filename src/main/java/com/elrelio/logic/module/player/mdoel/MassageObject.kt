/*
 * A player message made of a code, a text taken from string resources, optional actions that pair
 * a label with a lambda returning Boolean, and an optional ext string. The companion factories set
 * the standard text and code for each case, so callers pick a case instead of building one. ext
 * holds either a cover URL from createCover or the auto_play marker, which only createAutoPlayEnd
 * sets and isAutoPlay reads back. Equality and hashing use code, msg and the contents of the
 * action array.
 */
package com.elrelio.logic.module.player.mdoel

import com.elneren.common.util.getString
import com.elrelio.logic.R
import com.elrelio.logic.sys.SessionController

data class MassageObject(
    val code: Int,
    val msg: String,
    val actions: Array<Pair<String, () -> Boolean>>? = null,
    val ext: String? = null,
) {
    companion object {
        const val CODE_ERROR_NOT_NET = -2

        const val CODE_ERROR = -1

        const val CODE_COVER_NO_ACTION = 0

        const val CODE_COVER_HAS_ACTION = 1

        const val CODE_SHOW_MENU = 2

        const val CODE_HIDE_BACK = 3

        fun creteErrorNet(): MassageObject {
            return MassageObject(
                CODE_ERROR_NOT_NET, getString(R.string.not_net_work_refresh)
            )
        }

        /**
         * The single refresh action passes block through unchanged, so its Boolean result is
         * whatever the caller's block returns.
         */
        fun creteError(block: () -> Boolean): MassageObject {
            return MassageObject(
                CODE_ERROR, getString(R.string.com_an_error_occurred), arrayOf(
                    Pair(getString(R.string.com_refresh), block)
                )
            )
        }

        fun createMobileNet(code: Int = CODE_COVER_NO_ACTION, block: () -> Boolean): MassageObject {
            return MassageObject(
                code, getString(R.string.video_3g_4g_alert), arrayOf(
                    Pair(getString(R.string.video_go_on_play), block)
                )
            )
        }

        fun createReplay(code: Int = CODE_COVER_NO_ACTION, onPlay: () -> Boolean): MassageObject {
            return MassageObject(
                code, getString(R.string.next_section_end), arrayOf(
                    Pair(getString(R.string.com_replay), onPlay)
                )
            )
        }


        fun createPlayEnd(code: Int, msg: String, actions: Array<Pair<String, () -> Boolean>>): MassageObject {
            return MassageObject(code, msg, actions)
        }

        fun createAutoPlayEnd(code: Int, msg: String, actions: Array<Pair<String, () -> Boolean>>): MassageObject {
            return MassageObject(code, msg, actions, "auto_play")
        }

        /**
         * Cancel does nothing and returns true. Buy runs onPlusClick and then returns true, so
         * both actions always report true.
         */
        fun createPlus(onPlusClick: () -> Unit): MassageObject {
            return MassageObject(
                CODE_COVER_NO_ACTION,
                getString(R.string.video_member_alert),
                arrayOf(
                    Pair(getString(R.string.com_cancel), { true }),
                    Pair(getString(R.string.video_buy_member), { onPlusClick(); true })
                )
            )
        }

        /**
         * Builds a cover with empty text and one action with an empty label that runs onPlay and
         * returns true. The URL is stored in ext.
         */
        fun createCover(url: String, onPlay: () -> Unit): MassageObject {
            return MassageObject(CODE_COVER_NO_ACTION, "", arrayOf(Pair("") {
                onPlay();true
            }), url)
        }

        /**
         * Overload for covers whose text and actions come from the caller; it is marked
         * CODE_COVER_HAS_ACTION instead of CODE_COVER_NO_ACTION.
         */
        fun createCover(url: String, msg: String, actions: Array<Pair<String, () -> Boolean>>): MassageObject {
            return MassageObject(CODE_COVER_HAS_ACTION, msg, actions, url)
        }

        /**
         * Logged-in users get the try-end text and null actions. Others get the need-login text
         * and one login/register action that runs onCallback and returns true. Login state is read
         * once for each of the two choices.
         */
        fun createTrySeeEnd(onCallback: () -> Unit): MassageObject {
            val msg = if (SessionController.isLogin()) {
                getString(R.string.course_video_try_end_msg)
            } else getString(R.string.player_try_see_end_need_login)
            val actions = if (!SessionController.isLogin()) {
                arrayOf(
                    Pair(getString(R.string.player_login_register)) {
                        onCallback.invoke()
                        true
                    }
                )
            } else null
            return MassageObject(
                CODE_COVER_NO_ACTION,
                msg,
                actions
            )
        }

    }

    fun isAutoPlay(): Boolean {
        return ext == "auto_play"
    }

    // ext is not part of equality
    override fun equals(other: Any?): Boolean {
        // Because ext is skipped, two covers built for different URLs compare equal if they share
        // code, text and the same action array contents.
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MassageObject

        if (code != other.code) return false
        if (msg != other.msg) return false
        // contentEquals compares the Pairs with equals, and the lambdas inside compare by
        // identity. Equal messages therefore need the very same lambda instances, so two
        // creteError calls given separate lambdas are not equal. Two null arrays count as equal.
        if (!actions.contentEquals(other.actions)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = code
        result = 31 * result + msg.hashCode()
        // contentHashCode returns 0 for a null array, which keeps the hash consistent with equals
        // treating null arrays as equal.
        result = 31 * result + actions.contentHashCode()
        return result
    }
}
