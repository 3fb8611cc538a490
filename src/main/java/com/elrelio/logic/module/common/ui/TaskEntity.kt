/*
 * Pairs a dialog type with its optional layer and payload, plus a mutable ready flag.
 */
package com.elrelio.logic.module.common.ui

import per.goweii.anylayer.Layer

data class TaskEntity(
    var showReady: Boolean,
    val type: MainDialogType,
    val dialog: Layer?,
    val data: Any?
)
