/*
 * Receives batches of InteractSrtEntity to add to or trim from the player's interaction message
 * list, plus signals about load results and empty lists.
 */
package com.elrelio.logic.module.player.mdoel

import com.elrelio.logic.module.course.model.InteractSrtEntity

interface PlayerImCallBack {


    fun appendImMessage(messages: List<InteractSrtEntity>)

    fun removeImMessage(count: Int)

    fun clearMessage()

    fun onLoadSuccess()

    fun onLoadMsgSuccess()

    fun onNoMsg()
}
