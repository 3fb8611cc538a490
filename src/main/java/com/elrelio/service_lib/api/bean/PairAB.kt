/*
 * A mutable pair (Gson-friendly, unlike kotlin.Pair): e.g. a title and a shown-once flag.
 */
package com.elrelio.service_lib.api.bean

data class PairAB<A, B>(var first: A, var second: B)
