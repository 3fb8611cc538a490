/*
 * Iterates lists from last index to first without copying them; empty lists run nothing.
 */
package com.elneren.common.ext

inline fun <T> List<T>.forEachReversedByIndex(f: (T) -> Unit) {
    for (i in (size - 1) downTo 0) {
        f(this[i])
    }
}

inline fun <T> List<T>.forEachReversedWithIndex(f: (index: Int, T) -> Unit) {
    for (i in (size - 1) downTo 0) {
        f(i, this[i])
    }
}
