/*
 * Singleton row kinds with a preferred slot: sortAppendItem inserts each at its sort index, e.g.
 * NewerZone at 1, when the list is long enough.
 */
package com.elrelio.logic.module.home.model

internal sealed class SortType(val sort:Int):ViewItemType {
    object TopFixed:SortType(0){
        override val type: Int
            get() = VIEW_TYPE_TOP_FIXED
    }
    object NewerZone:SortType(1){
        override val type: Int
            get() = VIEW_TYPE_NEWER_ZONE
    }
    object RecentLive:SortType(2){
        override val type: Int
            get() = VIEW_TYPE_RECENT_LIVE
    }
}
