/*
 * An order's payment progress as the server reports it, e.g. "0" unpaid, "1"/"4" paid, "5" closed.
 */
package com.elrelio.service_lib.api.bean

data class OrderProgress(val orderProgress: String)
