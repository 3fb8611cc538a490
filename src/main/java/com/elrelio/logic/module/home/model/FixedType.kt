/*
 * Sealed view-item types keyed by fixedId; CardTitle reports type 2.
 */
package com.elrelio.logic.module.home.model

sealed class FixedType(val fixedId: Int) : ViewItemType {

    class CardTitle(val id:Int) : FixedType(id) {
        override val type: Int
            get() = VIEW_TYPE_CARD_TITLE
    }
}
