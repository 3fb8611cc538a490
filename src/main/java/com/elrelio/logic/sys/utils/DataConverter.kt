/*
 * Wraps two conversion functions that remember their latest outputs in shared captured variables,
 * exposed as t and v; fetch returns whichever cached value has type M.
 */
package com.elrelio.logic.sys.utils

inline fun <reified M : Any> DataConverter<*, *>.fetch(): M? {
    // t is checked first, so when both match M, t wins; before any conversion the result is null.
    t?.takeIf { it is M }?.let { return it as M }
    v?.takeIf { it is M }?.let { return it as M }
    return null
}

fun <T, V> DataConverter(
    convertFromData: ((V) -> T)? = null,
    convertToData: (T) -> V,
): DataConverter<T, V> {
    var cacheT: T? = null
    var cacheV: V? = null
    return object : DataConverter<T, V> {
        /**
         * Null when no convertFromData was given; each access builds a new lambda that still
         * writes the shared cacheT.
         */
        override val fromData: ((V) -> T)?
            get() = convertFromData?.let { convert ->
                { data: V ->
                    val result = convert(data)
                    cacheT = result
                    result
                }
            }
        override val toData: (T) -> V
            get() = {
                val result = convertToData(it)
                cacheV = result
                result
            }
        override val v: V?
            get() = cacheV
        override val t: T?
            get() = cacheT
    }
}

interface DataConverter<T, V> {
    val fromData: ((V) -> T)?
    val toData: (T) -> V
    val t: T?
    val v: V?
}

fun <T, V> T.toConverter(block: T.() -> V): V {
    return block()
}
