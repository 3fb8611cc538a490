/*
 * Function object that maps a tag to its display text unchanged.
 */
package com.elrelio.logic.module.ai.constracts

import com.elrelio.logic.module.ai.mdoel.TagItem

private object ConfirmFilterMsgContent : (TagItem) -> CharSequence {
    override fun invoke(tag: TagItem): CharSequence {
        return tag.text
    }
}
