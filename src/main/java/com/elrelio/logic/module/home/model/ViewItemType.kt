/*
 * Contract for row kinds; type is the int the adapter gets and that row lookups compare.
 */
package com.elrelio.logic.module.home.model

interface ViewItemType {
    val type:Int
}
