/*
 * Makes api.getNet() callable as a suspending function object.
 */
package com.elrelio.logic.module.course.homedata

class SyncNetRequest<T>(
    private val  api:RequestApi<T>) {
    suspend operator fun invoke()= api.getNet()
}
