/*
 * Makes api.getNet() callable as a suspending function object.
 */
package com.elrelio.logic.module.course.homedata

class SyncNetRequest(
    private val  api:RequestApi) {
    suspend operator fun invoke()= api.getNet()
}
