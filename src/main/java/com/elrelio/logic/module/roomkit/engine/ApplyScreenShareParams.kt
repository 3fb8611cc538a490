/*
 * Pairs a screen-share request outcome with a message that defaults to empty.
 */
package com.elrelio.logic.module.roomkit.engine

data class ApplyScreenShareParams(val action: ApplyScreenShareAction, val msg: String = "")
