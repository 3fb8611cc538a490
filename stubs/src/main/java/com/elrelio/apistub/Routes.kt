/*
 * The API stand-in's routing: a part's Routes object registers handlers by method and path
 * (relative, as in ApiStores, with {name} path parameters; a last {name...} takes the rest of the
 * path); a handler gets the request as Req
 * and returns the envelope's data (any object Gson can write, or a JsonElement), or throws
 * StubError(code, message) for a non-200 envelope.
 */
package com.elrelio.apistub

import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.Headers
import java.util.concurrent.ConcurrentHashMap

interface Routes {
    /** Registers this part's endpoints, e.g. r.get("user/info") { req -> ... }. */
    fun register(r: Router)

    /** Forgets the state this part keeps from requests (ApiStub.reset() calls it). */
    fun reset() {}
}

fun interface Handler {
    fun handle(req: Req): Any?
}

/** A handler's data with a message other than "success" (e.g. the text the app toasts). */
class Reply(val data: Any?, val message: String)

/** A response that is not the JSON envelope, e.g. an image: sent as is with its content type. */
class Raw(val contentType: String, val bytes: ByteArray)

/** Answered as {code, message, data:null, mbaencrypt:false}. */
class StubError(val code: Int, override val message: String) : RuntimeException(message)

class Route(val method: String, val path: String, val handler: Handler) {
    private val parts = path.trim('/').split('/')

    fun match(method: String, path: String): Map<String, String>? {
        if (method != this.method) return null
        val segs = path.trim('/').split('/')
        val rest = parts.last().endsWith("...}")
        if (if (rest) segs.size < parts.size else segs.size != parts.size) return null
        val params = HashMap<String, String>()
        parts.forEachIndexed { i, p ->
            if (rest && i == parts.lastIndex) params[p.substring(1, p.length - 4)] = segs.drop(i).joinToString("/")
            else if (p.startsWith("{") && p.endsWith("}")) params[p.substring(1, p.length - 1)] = segs[i]
            else if (p != segs[i]) return null
        }
        return params
    }
}

class Router {
    private val routes = mutableListOf<Route>()

    fun get(path: String, h: Handler) = add("GET", path, h)
    fun post(path: String, h: Handler) = add("POST", path, h)
    fun put(path: String, h: Handler) = add("PUT", path, h)
    fun patch(path: String, h: Handler) = add("PATCH", path, h)
    fun delete(path: String, h: Handler) = add("DELETE", path, h)

    /** A path registered twice for one method is a mistake between parts: it fails at start. */
    fun add(method: String, path: String, h: Handler) {
        val p = path.trim('/')
        check(routes.none { it.method == method && it.path == p }) { "apistub: $method $p registered twice" }
        routes.add(Route(method, p, h))
    }

    fun isEmpty() = routes.isEmpty()

    /** Literal paths win over paths with parameters. */
    fun find(method: String, path: String): Pair<Route, Map<String, String>>? =
        routes.sortedBy { it.path.count { c -> c == '{' } }
            .firstNotNullOfOrNull { r -> r.match(method, path)?.let { r to it } }
}

class Req(
    val method: String,
    val path: String,
    val pathParams: Map<String, String>,
    val rawQuery: String?,
    val headers: Headers,
    /** The body as sent (e.g. an uploaded file). */
    val bytes: ByteArray
) {
    val query: Map<String, String> = ApiStub.parseForm(rawQuery)
    val rawBody = String(bytes, Charsets.UTF_8)

    /** The JSON body (JsonNull when there is none or it is not JSON). */
    val body: JsonElement by lazy {
        runCatching { JsonParser.parseString(rawBody) }.getOrNull()?.takeUnless { it.isJsonPrimitive } ?: JsonNull.INSTANCE
    }

    /** Fields of an application/x-www-form-urlencoded body. */
    val form: Map<String, String> by lazy {
        if (headers.getFirst("Content-Type")?.startsWith("application/x-www-form-urlencoded") == true) ApiStub.parseForm(rawBody) else emptyMap()
    }

    /** A query, form or JSON body field by name. */
    fun param(name: String): String? = query[name] ?: form[name]
        ?: (body as? JsonObject)?.get(name)?.takeUnless { it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }

    /** Every value of a query or form field, in order (e.g. a list sent as ids=1&ids=2). */
    fun params(name: String): List<String> =
        (ApiStub.parseFormAll(rawQuery) + if (form.isEmpty()) emptyList() else ApiStub.parseFormAll(rawBody))
            .filter { it.first == name }.map { it.second }

    fun path(name: String): String = pathParams.getValue(name)

    fun <T> bodyAs(cls: Class<T>): T = ApiStub.gson.fromJson(body, cls)

    /** The "token" header MBAHeaderInterceptor sends ("" when logged out). */
    val token: String get() = headers.getFirst("token") ?: ""

    /** The logged-in account of this request's token, or null. */
    val user: Account? get() = ApiStub.accounts.byToken(token)

    /** The logged-in account, or a 401 envelope (the app logs out on 401). */
    fun requireUser(): Account = user ?: throw StubError(401, "登录已失效，请重新登录")
}

/**
 * Data files shipped in src/main/resources/apistub/<name>.json; each call returns a fresh copy.
 * "{{base}}" in a file stands for the server's base URL.
 */
object StubData {
    private val cache = ConcurrentHashMap<String, JsonObject>()

    fun file(name: String): JsonObject = cache.getOrPut(name) {
        val stream = StubData::class.java.getResourceAsStream("/apistub/$name.json")
            ?: error("apistub: no data file apistub/$name.json")
        val text = stream.reader(Charsets.UTF_8).use { it.readText() }.replace("{{base}}", ApiStub.baseUrl())
        JsonParser.parseString(text).asJsonObject
    }.deepCopy()

    /** A file shipped in src/main/resources/apistub/static/, or null. */
    fun static(name: String): ByteArray? =
        StubData::class.java.getResourceAsStream("/apistub/static/$name")?.use { it.readBytes() }

    /** One top-level entry of a data file. */
    fun get(name: String, key: String): JsonElement = file(name).get(key) ?: error("apistub: $name.json has no \"$key\"")
}
