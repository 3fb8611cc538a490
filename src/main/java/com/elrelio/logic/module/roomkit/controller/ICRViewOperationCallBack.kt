/*
 * Receives named UI operations, such as "back", raised by control views.
 */
package com.elrelio.logic.module.roomkit.controller

interface ICRViewOperationCallBack {

    fun onViewOperation(event: String)
}
