/*
 * Mutable value holder whose var fields can be reassigned in place after construction.
 */
package com.elrelio.service_lib.api.bean

data class ArchiveAimTrain(
    var lastUpdateTime: String,
    var taskNumAll: Int,
    var taskNumFinish: Int
)
