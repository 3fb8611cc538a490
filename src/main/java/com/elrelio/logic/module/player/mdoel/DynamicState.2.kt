/*
 * DynamicState adds nothing to DefaultDynamicState; it only gives that type an internal name.
 */
package com.elrelio.logic.module.player.mdoel

internal class DynamicState : DefaultDynamicState()
