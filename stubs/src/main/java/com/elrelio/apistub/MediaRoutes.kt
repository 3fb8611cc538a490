/*
 * The API stand-in's endpoints of the player, course audio, play-progress
 * upload, file upload and interactive classroom jobs. Play signatures (psign) carry the file id, the playable span asked
 * for (ten-thousandths) and an expiry, sealed with this server's key, so a signature never grants
 * more than the percent it was asked for. The VOD library's storage serves a file's media for a valid
 * signature (the LiteAV downloader stand-in fetches it), a trial signature its share only. Uploaded
 * play progress is kept per user and section.
 */
package com.elrelio.apistub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object MediaRoutes : Routes {

    /** Seconds a signature stays valid. */
    private const val SIGN_TTL_S = 6 * 3600L

    /** Bytes of a VOD file's media (no encoder here: the same stand-in bytes for a file on every request). */
    private const val MEDIA_BYTES = 256 * 1024

    private val key = ByteArray(32).also { SecureRandom().nextBytes(it) }

    /** userid -> sectionId -> last uploaded record (sectionId, playPercent, isFinish, the day it was last watched to its end, timeLong total, uploadTime, seq). */
    private val progress = ConcurrentHashMap<Int, ConcurrentHashMap<Int, JsonObject>>()

    /** Uploads received, counted: a record's "seq" orders the sections watched in one second. */
    private val uploads = java.util.concurrent.atomic.AtomicLong()

    /** userid -> sectionIds signed in / started sharing in the interactive classroom. */
    private val signIns = ConcurrentHashMap<Int, MutableSet<String>>()
    private val liveStudents = ConcurrentHashMap<Int, MutableSet<String>>()

    /** (fileId, percent) of every signature asked for, oldest first. */
    val signRequests = java.util.concurrent.CopyOnWriteArrayList<Pair<String, Int>>()

    override fun reset() {
        signRequests.clear()
        progress.clear()
        signIns.clear()
        liveStudents.clear()
        createLiveGroups()
    }

    /** The IM group of the served live section exists on the IM stand-in (after its reset), as the live server makes it. */
    private fun createLiveGroups() {
        StubData.get("course", "liveSection").asJsonObject.get("liveGroupId")?.takeUnless { it.isJsonNull }
            ?.let { com.tencent.imsdk.v2.ImStubServer.createGroup(it.asString) }
    }

    /** The progress a user uploaded for a section, or null (for the course part's section data and tests). */
    fun progressOf(userid: Int, sectionId: Int): JsonObject? = progress[userid]?.get(sectionId)?.deepCopy()

    /** Every section's progress a user uploaded (for the weekly report). */
    fun progressesOf(userid: Int): List<JsonObject> = progress[userid].orEmpty().values.map { it.deepCopy() }

    fun signedIn(userid: Int, sectionId: String): Boolean = signIns[userid]?.contains(sectionId) == true

    /** The playable percent sealed in a psign of this file, or null when the signature is not this server's, for another file or expired. */
    private fun playablePercentOf(psign: String, fileId: String): Int? {
        val dot = psign.lastIndexOf('.')
        if (dot < 0 || seal(psign.substring(0, dot)) != psign.substring(dot + 1)) return null
        val payload = ApiStub.gson.fromJson(String(Base64.getUrlDecoder().decode(psign.substring(0, dot)), Charsets.UTF_8), JsonObject::class.java)
        if (payload.get("fileId").asString != fileId || payload.get("expire").asLong < System.currentTimeMillis() / 1000) return null
        return payload.getAsJsonObject("contentInfo").get("playablePercent").asInt
    }

    /** The media of a file in the VOD library. */
    private fun media(fileId: String): ByteArray = ByteArray(MEDIA_BYTES).also { java.util.Random(fileId.hashCode().toLong()).nextBytes(it) }

    private fun seal(text: String): String {
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key, "HmacSHA256")) }
        return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(text.toByteArray(Charsets.UTF_8)))
    }

    private fun sign(req: Req): JsonObject {
        val fileId = req.param("fileId").orEmpty()
        if (fileId.isBlank()) throw StubError(400, "缺少视频文件")
        val percent = (req.param("percent")?.toIntOrNull() ?: 0).coerceIn(0, 10000)
        signRequests.add(fileId to percent)
        val expire = System.currentTimeMillis() / 1000 + SIGN_TTL_S
        val payload = JsonObject().apply {
            addProperty("fileId", fileId)
            addProperty("expire", expire)
            add("contentInfo", JsonObject().apply { addProperty("playablePercent", percent) })
        }
        val body = Base64.getUrlEncoder().withoutPadding().encodeToString(payload.toString().toByteArray(Charsets.UTF_8))
        val psign = "$body.${seal(body)}"
        return JsonObject().apply {
            addProperty("exper", if (percent in 1 until 10000) percent else 0)
            addProperty("fileId", fileId)
            addProperty("fileName", fileId)
            addProperty("id", fileId.hashCode() and 0x7fffffff)
            addProperty("rlimit", "")
            addProperty("sign", seal("$fileId:$percent:$expire"))
            addProperty("timeout", java.lang.Long.toHexString(expire))
            addProperty("us", java.lang.Long.toHexString(System.nanoTime()))
            addProperty("psign", psign)
            addProperty("psignExpire", java.lang.Long.toHexString(expire))
        }
    }

    override fun register(r: Router) {
        r.get("vod/playinfo") { req -> sign(req) }
        r.get("vod/playSign") { req -> sign(req) }

        // 点播文件：凭播放签名取媒体，试看签名只给它可看的那一份
        r.get("vod/file/{fileId}") { req ->
            val fileId = req.path("fileId")
            val percent = playablePercentOf(req.param("psign").orEmpty(), fileId) ?: throw StubError(403, "播放签名无效")
            val bytes = media(fileId)
            Raw("video/mp4", if (percent in 1 until 10000) bytes.copyOf(bytes.size * percent / 10000) else bytes)
        }

        // 音频地址加签
        r.get("vod/playAudio") { req ->
            val url = req.param("audioUrl").orEmpty()
            if (url.isBlank()) throw StubError(400, "音频地址为空")
            val expire = System.currentTimeMillis() / 1000 + SIGN_TTL_S
            val sep = if (url.contains('?')) '&' else '?'
            "$url${sep}t=${java.lang.Long.toHexString(expire)}&sign=${seal("$url:$expire")}"
        }

        r.post("course/record/batchUpload") { req ->
            val user = req.requireUser()
            val list = (req.body as? JsonObject)?.getAsJsonArray("list") ?: JsonArray()
            val mine = progress.getOrPut(user.userid) { ConcurrentHashMap() }
            list.map { it.asJsonObject }.forEach { item ->
                val sectionId = item.get("sectionId")?.asInt ?: return@forEach
                val old = mine[sectionId]
                mine[sectionId] = JsonObject().apply {
                    addProperty("sectionId", sectionId)
                    addProperty("courseId", item.get("courseId")?.asInt ?: 0)
                    addProperty("chapterId", item.get("chapterId")?.asInt ?: 0)
                    addProperty("playPercent", item.get("playPercent")?.asInt ?: 0)
                    addProperty("isFinish", (item.get("isFinish")?.asBoolean ?: false) || (old?.get("isFinish")?.asBoolean ?: false))
                    add("finishDay", if (item.get("isFinish")?.asBoolean == true) com.google.gson.JsonPrimitive(java.time.LocalDate.now().toString()) else old?.get("finishDay"))
                    addProperty("timeLong", (old?.get("timeLong")?.asInt ?: 0) + (item.get("timeLong")?.asInt ?: 0))
                    addProperty("uploadTime", item.get("uploadTime")?.asString ?: "")
                    addProperty("seq", uploads.incrementAndGet())
                }
            }
            null
        }

        // COS 临时凭证：上传目录按类型和用户分开
        r.get("authorizations/fileupload") { req ->
            val user = req.requireUser()
            val type = req.param("type") ?: "0"
            val expire = System.currentTimeMillis() / 1000 + 1800
            JsonObject().apply {
                addProperty("expiredTime", java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA).format(java.util.Date(expire * 1000)))
                addProperty("federatedUser", "user${user.userid}")
                addProperty("sessionToken", seal("${user.userid}:$type:$expire"))
                addProperty("tmpSecretId", "id" + seal("id:${user.userid}:$expire").take(16))
                addProperty("tmpSecretKey", seal("key:${user.userid}:$expire").take(32))
                addProperty("bucketName", "mba-upload")
                addProperty("path", "upload/$type/${user.userid}/")
            }
        }

        r.post("course/trtcLive/signin") { req ->
            val user = req.requireUser()
            signIns.getOrPut(user.userid) { ConcurrentHashMap.newKeySet() }.add(req.param("sectionId").orEmpty())
            null
        }
        r.post("course/trtcLive/startLiveStudent") { req ->
            val user = req.requireUser()
            liveStudents.getOrPut(user.userid) { ConcurrentHashMap.newKeySet() }.add(req.param("sectionId").orEmpty())
            null
        }
    }
}
