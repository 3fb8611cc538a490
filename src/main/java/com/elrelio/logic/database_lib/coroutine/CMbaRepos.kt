/*
 * Runs database work lambdas in one shared IO-dispatched coroutine scope and reports each outcome
 * to optional callbacks on the Main dispatcher. The query, insert, update and delete overrides all
 * forward to execute, which passes the work to sqlExecuteError and routes the result to either the
 * error or the success callback. The transaction variants run an array of steps in order and
 * report once at the end. Each call launches its own coroutine, so separate calls may complete in
 * any order.
 */
package com.elrelio.logic.database_lib.coroutine

import com.elrelio.logic.database_lib.MbaDb
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Deprecated("请采用sqlExecute()或sqlExecuteError()")
object CMbaRepos :

    IHDLRepos,

    CoroutineScope by CoroutineScope(Dispatchers.IO) {


    /**
     * Fire-and-forget: it returns at once, and the callbacks run later on Main. Because both
     * callbacks are nullable, a caller may pass neither.
     */
    private fun <T> execute(
        func: suspend () -> T,
        err: ((Exception) -> Unit)? = null,
        callback: ((T) -> Unit)? = null
    ) {
        launch {
            sqlExecuteError(
                Dispatchers.IO,
                func
            ).run {
                // A failure takes priority. err receives the original exception, which
                // sqlExecuteError only catches as an Exception.
                exceptionOrNull()?.let { e ->
                    withContext(Dispatchers.Main) {
                        err?.invoke(
                            e as Exception
                        )
                    }
                } ?: run {
                    // If the work succeeded but returned null, getOrNull gives null, so neither
                    // callback is invoked.
                    getOrNull()?.let { data ->
                        withContext(Dispatchers.Main) {
                            callback?.invoke(
                                data
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * The four CRUD overrides differ only in their result type and share the same execute path.
     */
    override fun <T> query(
        func: suspend () -> T,
        err: ((Exception) -> Unit)?,
        callback: ((T) -> Unit)?,
    ) {
        execute(
            func, err, callback
        )
    }

    override fun insert(
        func: suspend () -> LongArray?,
        err: ((Exception) -> Unit)?,
        callback: ((LongArray?) -> Unit)?,
    ) {
        execute(
            func, err, callback
        )
    }

    override fun update(
        func: suspend () -> Int,
        err: ((Exception) -> Unit)?,
        callback: ((Int) -> Unit)?
    ) {
        execute(
            func, err, callback
        )
    }

    override fun delete(
        func: suspend () -> Int,
        err: ((Exception) -> Unit)?,
        callback: ((Int) -> Unit)?,
    ) {
        execute(
            func, err, callback
        )
    }

    override fun transaction(
        vararg func: suspend () -> Unit,
        error: ((Exception) -> Unit)?,
        callback: (() -> Unit)?
    ) {
        launch(Dispatchers.IO) {
            // The async block is awaited right away, so the steps run one after another. If one
            // step throws, the steps after it never start.
            val dbDeferred = async {
                try {
                    func.forEach { fn ->
                        fn()
                    }
                    true
                } catch (e: Exception) {
                    withContext(
                        Dispatchers.Main
                    ) {
                        error?.invoke(
                            e
                        )
                        // The global MbaDb.sqlError hook runs after the caller's error, in the same
                        // Main context.
                        MbaDb.sqlError?.invoke(
                            e
                        )
                    }
                    false
                }
            }
            if (dbDeferred.await()) withContext(
                Dispatchers.Main
            ) {
                callback?.invoke()
            }
        }
    }

    override fun transactionZipped(
        func: Array<suspend () -> Any?>,
        onError: ((Exception) -> Unit)?,
        onSuccess: ((List<Any?>) -> Unit)?,
    ) {
        launch(Dispatchers.IO) {
            val outDeferred = async {
                // The list is presized to the number of steps, because at most one result is added
                // per step.
                val results = ArrayList<
                        Any?>(
                    func
                        .size
                )

                try {
                    func.forEach { fn ->
                        // Each result's index matches its step's index in func. For example, three
                        // steps give a list of three results in the same order.
                        results.add(
                            fn()
                        )
                    }
                } catch (
                    e: Exception
                ) {
                    withContext(
                        Dispatchers.Main
                    ) {
                        onError
                            ?.invoke(
                                e
                            )
                        MbaDb.sqlError
                            ?.invoke(
                                e
                            )
                    }
                    // on failure null is returned and onSuccess is skipped
                    return@async null
                }
                // The list is returned only when every step completed.
                results
            }
            outDeferred.await()?.let { list ->
                withContext(
                    Dispatchers.Main
                ) {
                    onSuccess
                        ?.invoke(
                            list
                        )
                }
                return@launch
            }
        }
    }

}
