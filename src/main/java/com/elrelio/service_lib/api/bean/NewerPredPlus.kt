/*
 * Wraps one image string, which is empty by default.
 */
package com.elrelio.service_lib.api.bean

data class NewerPredPlus(
        val image : String = ""
)
