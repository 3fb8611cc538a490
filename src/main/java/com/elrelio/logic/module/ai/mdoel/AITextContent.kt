/*
 * Content of a plain text chat message: the text the user typed (or an error line), shown as is.
 */
package com.elrelio.logic.module.ai.mdoel

data class AITextContent(val text: String) : AIContent
