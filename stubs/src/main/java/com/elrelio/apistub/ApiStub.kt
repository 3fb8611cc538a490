/*
 * Stand-in for the app's API server, which can't be had: a small HTTP server on 127.0.0.1 that
 * answers the ApiStores endpoints with the app's envelope {code, message, data, mbaencrypt:false}
 * (code 200 on success) and a correct Date header. It never sets the mbaencrypt response header,
 * so nothing is decrypted. Each part registers its endpoints in its own Routes file (listed in
 * AllRoutes.kt) with its data in src/main/resources/apistub/<part>.json; see
 * /work/tools/notes/apistub.md. Tests and the launcher call ApiStub.start(); on its own it runs
 * through main().
 */
package com.elrelio.apistub

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.Executors

object ApiStub {
    /** System property that MbaBuildConfig.baseUrl() reads (key base_url); start() sets it. */
    const val BASE_URL_PROPERTY = "mba.base_url"

    val gson = GsonBuilder().serializeNulls().create()
    /** Logins, tokens and SMS codes, shared by every part. */
    val accounts = Accounts()

    private var server: HttpServer? = null
    private val router = Router()

    /**
     * Starts the server once per process on [port] (0: a free one) and returns its base URL,
     * e.g. "http://127.0.0.1:41234/". Later calls return the running server's URL.
     */
    @JvmStatic
    @Synchronized
    fun start(port: Int = 0): String {
        // each Robolectric sandbox has its own server, the property is the JVM's: point it at this one
        server?.let { System.setProperty(BASE_URL_PROPERTY, baseUrl()); return baseUrl() }
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.createContext("/") { handle(it) }
        s.executor = Executors.newCachedThreadPool { r -> Thread(r, "apistub").apply { isDaemon = true } }
        // bound first, so baseUrl() (and data files with {{base}}) already work while the parts register
        server = s
        try {
            if (router.isEmpty()) ALL_ROUTES.forEach { it.register(router) }
        } catch (e: Throwable) {
            s.stop(0)
            server = null
            throw e
        }
        s.start()
        System.setProperty(BASE_URL_PROPERTY, baseUrl())
        return baseUrl()
    }

    @JvmStatic
    fun baseUrl(): String = "http://127.0.0.1:${server!!.address.port}/"

    @JvmStatic
    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Test hook: shifts the server time written into the Date header. */
    @Volatile
    @JvmStatic
    var clockOffsetMillis: Long = 0

    /** Forgets all state kept from requests (accounts and every part's own state). */
    @JvmStatic
    fun reset() {
        clockOffsetMillis = 0
        accounts.reset()
        ALL_ROUTES.forEach { it.reset() }
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.rawPath.trimStart('/')
        val body = ex.requestBody.use { it.readBytes() }
        val found = router.find(ex.requestMethod, path)
        var status = 200
        val envelope = JsonObject()
        if (found == null) {
            System.err.println("[apistub] no endpoint for ${ex.requestMethod} /$path")
            status = 404
            envelope.addProperty("code", 404)
            envelope.addProperty("message", "no stand-in endpoint: ${ex.requestMethod} /$path")
            envelope.add("data", null)
        } else {
            val req = Req(ex.requestMethod, path, found.second, ex.requestURI.rawQuery, ex.requestHeaders, body)
            try {
                var data = found.first.handler.handle(req)
                if (data is Raw) {
                    ex.responseHeaders.set("Content-Type", data.contentType)
                    ex.responseHeaders.set("Date", httpDate(Date(System.currentTimeMillis() + clockOffsetMillis)))
                    val raw = data.bytes
                    ex.sendResponseHeaders(200, raw.size.toLong())
                    ex.responseBody.use { it.write(raw) }
                    return
                }
                envelope.addProperty("code", 200)
                envelope.addProperty("message", (data as? Reply)?.message ?: "success")
                if (data is Reply) data = data.data
                envelope.add("data", if (data is JsonElement) data else gson.toJsonTree(data))
            } catch (e: StubError) {
                envelope.addProperty("code", e.code)
                envelope.addProperty("message", e.message)
                envelope.add("data", null)
            } catch (e: Exception) {
                System.err.println("[apistub] ${ex.requestMethod} /$path failed")
                e.printStackTrace()
                status = 500
                envelope.addProperty("code", 500)
                envelope.addProperty("message", e.toString())
                envelope.add("data", null)
            }
        }
        envelope.addProperty("mbaencrypt", false)
        val bytes = gson.toJson(envelope).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.responseHeaders.set("Date", httpDate(Date(System.currentTimeMillis() + clockOffsetMillis)))
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    internal fun parseForm(raw: String?): Map<String, String> = parseFormAll(raw).toMap()

    /** Every name=value pair, in order (a name may come several times). */
    internal fun parseFormAll(raw: String?): List<Pair<String, String>> {
        if (raw.isNullOrEmpty()) return emptyList()
        return raw.split('&').filter { it.isNotEmpty() }.map {
            val i = it.indexOf('=')
            val k = if (i < 0) it else it.substring(0, i)
            val v = if (i < 0) "" else it.substring(i + 1)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
    }

    private fun httpDate(date: Date): String =
        SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("GMT") }.format(date)

    /** Runs the server on its own: `ApiStub [port]` (default 8080) until the process is ended. */
    @JvmStatic
    fun main(args: Array<String>) {
        val url = start(args.firstOrNull()?.toInt() ?: 8080)
        println("API stand-in listening at $url")
        Thread.currentThread().join()
    }
}
