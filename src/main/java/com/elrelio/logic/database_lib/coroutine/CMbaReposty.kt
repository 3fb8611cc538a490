/*
 * Two helpers run a suspend database block on a coroutine context, IO by default. They turn a
 * thrown exception into either a failed Result or a null.
 */
package com.elrelio.logic.database_lib.coroutine

import com.elrelio.logic.database_lib.MbaDb
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * Any Exception is first passed to MbaDb.sqlError when that hook is set, then returned as a failure
 * Result that carries the exception itself.
 */
suspend fun <T> sqlExecuteError(context: CoroutineContext = Dispatchers.IO,sql:suspend () -> T?)= withContext(context){
    try {
        Result.success(sql.invoke())
    }catch (e:Exception){
        if (e is CancellationException) throw e
        MbaDb.sqlError?.invoke(e)
        Result.failure(e)
    }
}

/**
 * A failure and a block that returned null both come back as null, so callers get no way to tell
 * them apart.
 */
suspend fun <T> sqlExecute(context: CoroutineContext = Dispatchers.IO,sql:suspend () -> T?): T? {
    return withContext(context) {
        sqlExecuteError(context,sql).let {
            if(it.isFailure){
                null
            }else{
                it.getOrNull()
            }
        }
    }
}
