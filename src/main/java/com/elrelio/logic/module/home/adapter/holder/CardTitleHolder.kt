/*
 * Holds card title rows; layout id -1 gives the base fallback view, and binding does nothing.
 */
package com.elrelio.logic.module.home.adapter.holder

import android.view.ViewGroup
import com.elrelio.logic.module.home.model.CardViewTitle

class CardTitleHolder(parent: ViewGroup):
        BaseHomeHolder<CardViewTitle>(parent, -1) {
    override fun bindData(item: CardViewTitle, firstItem: Boolean, lastItem: Boolean) {

    }
}
