/*
 * Generic sink for player data of any type; implementers must check the value's runtime type
 * themselves.
 */
package com.elrelio.logic.module.player.mdoel

interface PlayerDataHandlerImpl {

    fun <T> handler(data: T)
}
