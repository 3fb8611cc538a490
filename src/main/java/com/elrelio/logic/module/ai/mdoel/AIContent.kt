/*
 * Marker type with no members, implemented by every AI chat message content class.
 */
package com.elrelio.logic.module.ai.mdoel

interface AIContent
