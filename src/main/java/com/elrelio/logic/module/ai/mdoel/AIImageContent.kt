/*
 * Image message content holding only the image URL string.
 */
package com.elrelio.logic.module.ai.mdoel

data class AIImageContent(
    val imageUrl: String
) : AIContent
