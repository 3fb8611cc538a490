/*
 * Caches API responses on disk as Gson JSON strings in a DiskLruCache, and compares fresh network
 * data with cached data. A single shared instance is created by the companion's init() and
 * returned by get(); calling get() before init() throws through the non-null assertion. The public
 * save, remove and get methods launch coroutines on Main, do the disk work on IO while locking the
 * cache object, and then run their callbacks on Main. clear() deletes the cache and reopens it, so
 * later calls still work.
 */
package com.elrelio.logic.sys.http

import android.text.TextUtils
import com.google.gson.Gson
import com.jakewharton.disklrucache.DiskLruCache
import com.elneren.common.util.MD5Utils
import com.elrelio.logic.sys.utils.CacheDirUtils
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.service_lib.api.ComResp
import java.io.IOException
import java.lang.reflect.Type
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HttpCache {

    /**
     * Stays null if opening fails; every disk operation then does nothing, and reads give null.
     */
    private var diskLruCache: DiskLruCache? = null

    init {
        openDiskLruCache()
    }

    fun clear() {
        // The delete leaves the cache closed with its files removed, so the reopen that follows is
        // needed before the cache can be used again.
        delete()
        openDiskLruCache()
    }

    fun delete() {
        try {
            diskLruCache?.delete()
        } catch (e: Exception) {
            printErrorLog("HttpCache delete ${e.message}")
        }
    }

    private fun openDiskLruCache() {
        // Only an instance that is still open is closed before the field is replaced.
        diskLruCache?.takeIf { !it.isClosed }?.run {
            try {
                close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        val cacheDir = CacheDirUtils.getApiCacheDir()
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }
        try {
            // Uses app version 1 and one value per entry, with a 10 MiB limit (10,485,760 bytes);
            // least recently used entries are evicted beyond that.
            diskLruCache = DiskLruCache.open(cacheDir, 1, 1, 1024 * 1024 * 10L)

        } catch (e: IOException) {
            printErrorLog(e)
        }
    }


    /**
     * Two nulls count as the same, and exactly one null counts as different. Otherwise the
     * comparison runs on IO, and any exception thrown inside the coroutine is reported as a
     * difference through onDiff.
     */
    fun diff(net: Any?, cache: Any?, onDiff: () -> Unit, onSame: (() -> Unit)? = null) {
        if (net == null && cache == null) {
            onSame?.invoke()
            return
        }

        if (net == null || cache == null) {
            onDiff()
            return
        }

        GlobalScope.launch(CoroutineExceptionHandler { _, _ ->
            onDiff()
        } + Dispatchers.Main) {
            if (!withContext(Dispatchers.IO) { isSame(cache, net) }) {
                onDiff()
            } else {
                onSame?.invoke()
            }
        }
    }

    /**
     * Makes the same decisions as diff but suspends instead of launching, so the callbacks run in
     * the caller's context.
     */
    suspend fun diffV2(net: Any?, cache: Any?, onDiff: () -> Unit, onSame: (() -> Unit)? = null) {
        if (net == null && cache == null) {
            onSame?.invoke()
            return
        }

        if (net == null || cache == null) {
            onDiff()
            return
        }
        if (!withContext(Dispatchers.IO) { isSame(cache, net) }) {
            onDiff()
        } else {
            onSame?.invoke()
        }
    }

    fun save(key: String, bean: Any, finish: (() -> Unit)? = null) {
        // The handler discards failures other than the IOException that saveSync catches, and
        // finish is then skipped.
        GlobalScope.launch(CoroutineExceptionHandler { _, _ -> } + Dispatchers.Main) {
            saveSync(key, bean)
            finish?.invoke()
        }
    }

    fun remove(key: String, finish: (() -> Unit)? = null) {
        GlobalScope.launch(CoroutineExceptionHandler { _, _ -> } + Dispatchers.Main) {
            removeSync(key)
            finish?.invoke()
        }
    }

    /**
     * Decodes the entry as ComResp<T> using the given Type; result gets null when the entry is
     * missing or reading fails.
     */
    fun <T> get(key: String, type: Type, result: (ComResp<T>?) -> Unit) {
        GlobalScope.launch(CoroutineExceptionHandler { _, _ ->
            result(null)
        } + Dispatchers.Main) {
            result(getSync<ComResp<T>>(key, type))
        }
    }

    /**
     * Values are equal when their JSON text matches; for example, Int 1 and Long 1 both serialize
     * to "1" and count as the same.
     */
    suspend fun isSame(cache: Any?, net: Any?): Boolean = withContext(Dispatchers.IO) {
        try {
            val gson: Gson = Gson()
            val c: String = gson.toJson(cache)
            val n: String = gson.toJson(net)
            TextUtils.equals(c, n)
        } catch (e: Exception) {
            printErrorLog(e)
            false
        }
    }

    private suspend fun saveSync(key: String, bean: Any) {
        withContext(Dispatchers.IO) {
            diskLruCache?.apply {
                // The lock on the cache object makes writes, removals and synchronous reads happen
                // one at a time; flush writes the journal straight after the commit.
                synchronized(this) {
                    var editor: DiskLruCache.Editor? = null
                    try {
                        editor = edit(getKey(key))
                        editor.set(0, Gson().toJson(bean))
                        editor.commit()
                        flush()
                    } catch (e: IOException) {
                        editor?.abortUnlessCommitted()
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    private suspend fun removeSync(key: String) = withContext(Dispatchers.IO) {
        diskLruCache?.run {
            synchronized(this) {
                try {
                    remove(getKey(key))
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Unlike getSync, this does not switch to IO, so the disk read runs on the caller's thread. It
     * catches every exception and returns null.
     */
    suspend fun <T> getAsync(key: String, type: Type): T? {
        return diskLruCache?.run {
            synchronized(this) {
                try {
                    val snapshot: DiskLruCache.Snapshot? = get(getKey(key))
                    snapshot?.run {
                        try {
                            val jsonString = getString(0)
                            val result: T = Gson().fromJson(jsonString, type)
                            result
                        } finally {
                            snapshot.close()
                        }
                    }
                } catch (e: Exception) {
                    printErrorLog("=============== ${e.message}")
                    printErrorLog(e)
                    null
                }
            }
        }
    }

    private suspend fun <T> getSync(key: String, type: Type) = withContext(Dispatchers.IO) {
        var result: T? = null
        diskLruCache?.apply {
            synchronized(this) {
                try {
                    // A missing entry ends the whole withContext block with null.
                    val snapshot: DiskLruCache.Snapshot = this.get(getKey(key)) ?: return@withContext null
                    try {
                        val jsonString = snapshot.getString(0)
                        val bean: T = Gson().fromJson(jsonString, type)
                        result = bean
                    } finally {
                        snapshot.close()
                    }
                } catch (e: IOException) {
                    printErrorLog(e)
                }
            }
        }
        result
    }

    /**
     * The same caller key always maps to the same stored entry.
     */
    private fun getKey(key: String): String = MD5Utils.encode(key)

    companion object {

        private var sInstance: HttpCache? = null

        // Repeated calls keep the first instance.
        fun init() {
            if (sInstance == null) {
                sInstance = HttpCache()
            }
        }

        fun get(): HttpCache {
            return sInstance!!
        }
    }
}
