/*
 * View callback that holds a filter card config and hands it to the view for editing when invoked.
 */
package com.elrelio.logic.module.ai.constracts

import com.elrelio.logic.module.ai.mdoel.FilterCardConfig

internal class EditFilterConfig(private val config: FilterCardConfig) : (MainSessionView) -> Unit {
    override fun invoke(viewNotify: MainSessionView) { viewNotify.onEditFilterConfig(config) }
}
