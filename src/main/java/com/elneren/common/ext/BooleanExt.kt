/*
 * Chainable helpers that run a block on a boolean outcome and return the receiver. For nullable
 * receivers, null runs neither block.
 */
package com.elneren.common.ext

fun Boolean?.whenTrue(block: () -> Unit): Boolean? {
    if (this == true) block()
    return this
}

fun Boolean.whenTrue(block: () -> Unit): Boolean {
    if (this) block()
    return this
}

fun Boolean.whenFalse(block: () -> Unit): Boolean {
    if (!this) block()
    return this
}

fun Boolean?.whenFalse(block: () -> Unit): Boolean? {
    if (this == false) block()
    return this
}

fun Boolean?.isTrue(): Boolean {
    return this == true
}

/**
 * The condition is the argument, not the receiver; the receiver is returned for chaining.
 */
fun <T> T.ifTrue(result: Boolean, block: () -> Unit): T {
    if (result) {
        block.invoke()
    }
    return this
}
