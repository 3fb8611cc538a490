/*
 * Pairs a value with a mutable selection flag for list items.
 */
package com.elrelio.logic.module.question.adapter

data class Selectable<T>(var select: Boolean = false, val data: T)
