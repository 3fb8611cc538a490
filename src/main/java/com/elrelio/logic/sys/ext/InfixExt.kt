/*
 * Small infix helpers for building pairs, wrapping values in lambdas, map lookup and last-index
 * checks.
 */
package com.elrelio.logic.sys.ext

infix fun <T, R> T.to(inParams: R): Pair<T, R> = Pair(this, inParams)

infix fun <T, R> T.callBack(inParams: R): () -> R = { inParams }

infix fun <K, V> Map<K, V>.valueByKey(key: K) = this[key]

infix fun <T> Int.isLast(list: List<T>) = list.lastIndex == this

infix fun <T, R> (() -> R).ss(inParams: T): T {
    return inParams
}
