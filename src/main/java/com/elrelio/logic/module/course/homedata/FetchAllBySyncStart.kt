/*
 * Runs the given start block once, directly in the calling coroutine.
 */
package com.elrelio.logic.module.course.homedata

suspend fun fetchAllBySyncStart(start:()->Unit){
    start()
}
