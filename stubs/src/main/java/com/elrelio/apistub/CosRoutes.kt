/*
 * Stand-in for the COS object storage the app uploads to (it can't be had): the COS stand-in
 * (com.tencent.cos.xml) PUTs a file to cos/<bucket>/<key> here, and its access URL
 * <base>cos/<bucket>/<key> serves it back. Kept in memory until ApiStub.reset().
 */
package com.elrelio.apistub

import java.util.concurrent.ConcurrentHashMap

object CosRoutes : Routes {
    /** "<bucket>/<key>" -> the file */
    private val files = ConcurrentHashMap<String, ByteArray>()

    override fun reset() = files.clear()

    /** The file uploaded under this access URL, or null. */
    fun file(accessUrl: String): ByteArray? = files[accessUrl.substringAfter("/cos/")]

    /** Read-only view of the stored objects ("<bucket>/<key>" -> bytes), for tests. */
    fun stored(): Map<String, ByteArray> = java.util.Collections.unmodifiableMap(files)

    override fun register(r: Router) {
        r.put("cos/{bucket}/{key...}") { req ->
            files[req.path("bucket") + "/" + req.path("key")] = req.bytes
            null
        }
        r.get("cos/{bucket}/{key...}") { req ->
            val key = req.path("key")
            val bytes = files[req.path("bucket") + "/" + key] ?: throw StubError(404, "no such object $key")
            Raw(if (key.endsWith(".png")) "image/png" else if (key.endsWith(".jpg") || key.endsWith(".jpeg")) "image/jpeg" else "application/octet-stream", bytes)
        }
    }
}
