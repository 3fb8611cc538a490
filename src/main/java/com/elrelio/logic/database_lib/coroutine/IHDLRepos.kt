/*
 * A callback contract for running suspend database functions. Each method takes the work and
 * optional error and result callbacks, both of which default to null.
 */
package com.elrelio.logic.database_lib.coroutine

interface IHDLRepos {
    fun <T> query(
        func: suspend () -> T,
        err:((Exception)->Unit)? = null,callback: ((T)->Unit)? = null)

    fun insert(func: suspend () -> LongArray?,
               err: ((Exception)->Unit)? = null,
               callback: ((LongArray?)->Unit)? = null)

    fun delete(func: suspend () -> Int,
               err: ((Exception)->Unit)? = null,
               callback: ((Int)->Unit)? = null)

    fun update(func: suspend () -> Int,
               err: ((Exception)->Unit)? = null,
               callback: ((Int)->Unit)? = null)

    /**
     * transaction takes one or more steps that produce no values. transactionZipped instead passes
     * the steps' values to onSuccess as one list.
     */
    fun transaction(vararg func: suspend () -> Unit,
                    error: ((Exception) -> Unit)? = null,
                    callback: (() -> Unit)? = null)

    fun transactionZipped(func: Array<suspend () -> Any?>,
                    onError: ((Exception) -> Unit)? = null,
                    onSuccess: ((List<Any?>) -> Unit)? = null)
}
