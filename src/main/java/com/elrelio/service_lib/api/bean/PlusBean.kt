/*
 * Wraps one image string that may be null.
 */
package com.elrelio.service_lib.api.bean

/**
 * Equality compares only image.
 */
data class PlusBean (
    val image :String?
)
