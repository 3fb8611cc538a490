/*
 * Helpers that build header types and wrap values as HomeAdapterItem rows for
 * HomeAdapterViewModel.
 */
@file:JvmName("HomeAdapterViewModelKt")

package com.elrelio.logic.module.home.model

/**
 * Every header built here is a CardTitle keyed by the label id, which indexOfFixedId later
 * matches.
 */
internal fun fetchFixedType(idFixed: Int): FixedType {
    return FixedType.CardTitle(idFixed)
}

internal fun <E>convert(value: E, styleSort: ViewItemType, first: Boolean = false, last: Boolean = false): HomeAdapterItem<E> {

    return object : HomeAdapterItem<E> {
        override val viewItemType: ViewItemType
            get() = styleSort
        override val item: E?
            get() = value
        override val firstItem: Boolean
            get() = first
        override val lastItem: Boolean
            get() = last
    }
}

/**
 * Overload picked when a String? countdownTime is passed third; it returns a CountDownHomeItem
 * that can register with a TimerCounter.
 */
internal fun <E>convert(value: E, styleSort: ViewItemType, countdownTime: String?, first: Boolean = false, last: Boolean = false): CountDownHomeItem<E> {

    return CountDownHomeItem<E>(value, countdownTime,styleSort , first, last)
}
