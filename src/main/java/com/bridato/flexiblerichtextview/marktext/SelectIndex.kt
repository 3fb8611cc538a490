/*
 * Orders and identifies selection boundaries by index only, so entries differing just in markMode
 * or markColor are equal.
 */
package com.bridato.flexiblerichtextview.marktext

data class SelectIndex(var index: Int, var markMode: MarkLaTeXtView.MarkMode, var markColor: Int) : Comparable<SelectIndex> {
    override fun compareTo(other: SelectIndex): Int {
        // For example, index 3 against 7 gives -4.
        return index - other.index
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SelectIndex

        return index == other.index
    }

    override fun hashCode(): Int {
        return index
    }
}
