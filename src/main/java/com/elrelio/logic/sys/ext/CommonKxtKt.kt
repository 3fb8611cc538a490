/*
 * Small inline control-flow helpers: a deprecated catch-and-log wrapper, branches that treat -1 as
 * an invalid Int, and a branch on whether a value is null.
 */
package com.elrelio.logic.sys.ext

import com.elrelio.logic.sys.utils.printErrorLog

@Deprecated(
    "Please use kotlin.runCatching",
    replaceWith = ReplaceWith("kotlin.runCatching(block)")
)
inline fun tryCatch(block: () -> Unit) {
  try {
    block.invoke()
  } catch (throwable: Throwable) {
    throwable.printErrorLog()
  }
}

inline fun Int.ifInvalid(invalid: () -> Int): Int {
  // Only -1 counts as invalid; other negatives such as -2 are returned unchanged.
  if (this == -1) {
    return invalid.invoke()
  }
  return this
}

inline  fun Int.ifInvalid(invalid: () -> Unit, continueBlock: (Int) ->Unit) {
  if (this == -1) {
    invalid.invoke()
  } else {
    continueBlock.invoke(this)
  }
}

inline fun Any?.nullOrNotNull(isNull: () -> Unit, notNull: () -> Unit) {
  if (this != null) {
    notNull.invoke()
  } else {
    isNull.invoke()
  }
}

@JvmName("nullOrNotNullOf")
inline fun nullOrNotNull(value: Any?, isNull: () -> Unit, notNull: () -> Unit) = value.nullOrNotNull(isNull, notNull)
