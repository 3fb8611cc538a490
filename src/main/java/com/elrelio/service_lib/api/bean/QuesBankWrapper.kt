/*
 * Wraps a list of QuesBankLable items; the list reference can be replaced.
 */
package com.elrelio.service_lib.api.bean

data class QuesBankWrapper(
        var list: List<QuesBankLable>
)
