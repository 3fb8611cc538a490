/*
 * The API stand-in's endpoints of the app's start and login: projects, server config, guest and
 * phone login with SMS codes, phone binding, the user's profile, the ads, the new-user gift, the
 * free trial and the teacher's WeChat page. Each project's own home (labels and cards) for
 * CourseRoutes. Data: apistub/start.json.
 */
package com.elrelio.apistub

import com.google.gson.JsonNull
import com.google.gson.JsonObject
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object StartRoutes : Routes {
    /** userid -> the project (majorFlag) the user last chose */
    private val majorFlags = ConcurrentHashMap<Int, Int>()
    /** ad type -> ad set by a test (setAd); types without one fall back to the data file */
    private val ads = ConcurrentHashMap<Int, JsonObject>()
    /** QR web login guid -> last status the app sent ("1" page opened, "2" confirmed) */
    private val qrLogins = ConcurrentHashMap<String, String>()
    /** userid -> ids of the free trial courses taken */
    private val trials = ConcurrentHashMap<Int, MutableSet<Int>>()
    /** users registered by their phone login whose gift (user/registerGiftSuccess) is not given yet */
    private val giftsDue = ConcurrentHashMap.newKeySet<Int>()
    /** initConfig's updateVersion (an offered app update) set by a test; null: the data file's (none) */
    @Volatile
    var updateVersion: JsonObject? = null

    override fun reset() {
        updateVersion = null
        majorFlags.clear()
        ads.clear()
        qrLogins.clear()
        trials.clear()
        giftsDue.clear()
    }

    /** Gives home/pages/adv5280 an ad for [type] (null removes it); tests only. */
    fun setAd(type: Int, ad: JsonObject?) {
        if (ad == null) ads.remove(type) else ads[type] = ad
    }

    /** Whether the gift of [userid]'s registration is still to be asked for (user/registerGiftSuccess). */
    fun giftDue(userid: Int): Boolean = userid in giftsDue

    /** The last status the app sent for a QR web login, or null. */
    fun qrLoginStatus(guid: String): String? = qrLogins[guid]

    /** The address of the teacher's WeChat page of a CRM key (served by wechat/consult). */
    fun wechatPage(key: String): String = ApiStub.baseUrl() + "wechat/consult?key=" + URLEncoder.encode(key, "UTF-8")

    /** The project of a request: its majorflag header, else the one the user last chose, else MBA (1). */
    fun projectOf(req: Req): Int =
        req.headers.getFirst("majorflag")?.toIntOrNull() ?: req.user?.let { majorFlags[it.userid] } ?: 1

    /** The request's project's own home ({labels, childLabels}) from the data file; null: MBA's, in course.json. */
    fun projectHome(req: Req): JsonObject? =
        StubData.get("start", "projectHomes").asJsonObject.getAsJsonObject(projectOf(req).toString())

    override fun register(r: Router) {
        r.get("common/majorflagList") { StubData.get("start", "majorflagList") }
        r.post("common/refreshMajorFlagCur") { req ->
            val flag = req.param("majorFlag")?.toIntOrNull() ?: throw StubError(400, "majorFlag 不能为空")
            majorFlags[req.requireUser().userid] = flag
            null
        }
        r.get("common/initConfig") {
            StubData.get("start", "initConfig").asJsonObject.apply { updateVersion?.let { add("updateVersion", it) } }
        }
        r.get("common/getCommonUserToken") { req ->
            val user = req.requireUser()
            mapOf("userid" to user.userid.toString(), "tokenSign" to signKeyFor())
        }
        r.get("authorizations/smscode") { req ->
            ApiStub.accounts.sendSms(req.param("mobile") ?: "")
            Reply(null, "验证码已发送")
        }
        r.post("authorizations/login") { req -> login(req) }
        r.post("authorizations/bind") { req ->
            val user = req.requireUser()
            val mobile = req.param("mobile") ?: ""
            ApiStub.accounts.checkSms(mobile, req.param("authCode") ?: "")
            val bound = ApiStub.accounts.byMobile(mobile, user.deviceId)
            Reply(mapOf("token" to ApiStub.accounts.newToken(bound)), "绑定成功")
        }
        r.delete("authorizations/logout") { req ->
            ApiStub.accounts.logout(req.token)
            null
        }
        r.get("user/info") { req -> profile(req.requireUser(), req.token) }
        r.get("user/newUserInfo") { req ->
            val user = req.requireUser()
            val until = user.created + StubData.get("start", "newUserWelfareDays").asLong * 24 * 3600 * 1000
            mapOf(
                "firstTime" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date(user.created)),
                "newUser" to (System.currentTimeMillis() < until),
                "timeStamp" to until
            )
        }
        // 启动层/弹窗广告：按 type 取数据文件里的广告，没有则 data 为 null；首次打开 App 不出启动层广告
        r.get("home/pages/adv5280") { req ->
            val type = req.param("type") ?: ""
            if (type == "2" && req.param("appOpenFirst") == "true") return@get JsonNull.INSTANCE
            val ad = ads[type.toIntOrNull() ?: -1] ?: StubData.file("start").getAsJsonObject("ads").getAsJsonObject(type)
                ?: return@get JsonNull.INSTANCE
            // 有效天数 → 到期时间
            ad.get("expireDays")?.let { ad.addProperty("expireTimestamp", System.currentTimeMillis() + it.asLong * 24 * 3600 * 1000) }
            ad
        }
        // 扫码登录网页端：记录每个 guid 最后的状态
        r.post("authorizations/login/qrcode") { req ->
            req.requireUser()
            val guid = req.param("guid") ?: throw StubError(400, "guid 不能为空")
            qrLogins[guid] = req.param("status") ?: ""
            null
        }
        // 新人礼包：手机号注册成功后给一次弹窗图片，其余为 null
        r.get("user/registerGiftSuccess") { req ->
            if (giftsDue.remove(req.requireUser().userid)) StubData.get("start", "registerGiftImg") else JsonNull.INSTANCE
        }
        // 免费试听：领取过的课程 isHave = true
        r.get("course/freeTrial") { req ->
            val taken = trials[req.requireUser().userid] ?: emptySet<Int>()
            StubData.get("start", "freeTrial").asJsonObject.apply {
                addProperty("endTimestamp", System.currentTimeMillis() + 7L * 24 * 3600 * 1000)
                getAsJsonArray("courseList").forEach { c ->
                    c.asJsonObject.addProperty("isHave", c.asJsonObject.get("id").asInt in taken)
                }
            }
        }
        r.post("course/takeTrial") { req ->
            val ids = (req.body as? JsonObject)?.getAsJsonArray("ids")?.map { it.asInt } ?: emptyList()
            trials.getOrPut(req.requireUser().userid) { ConcurrentHashMap.newKeySet() }.addAll(ids)
            Reply(true, "领取成功")
        }
        // 人工订单：本地从不生成，待支付数为 0
        r.get("ecom/countArtificialUnpaidOrder") { req ->
            req.requireUser()
            0
        }
        // 添加老师微信页（common/exchangeCrmWechatUrl 按 key 换来的链接）：老师的微信二维码
        r.get("wechat/consult") { req ->
            val page = StubData.get("start", "wechatConsultPage").asString.replace("{{key}}", req.param("key").orEmpty())
            Raw("text/html; charset=utf-8", page.toByteArray(Charsets.UTF_8))
        }
        // files shipped in apistub/static/ (e.g. static/ad.png for ad images)
        r.get("static/{name}") { req ->
            val name = req.path("name")
            val bytes = StubData.static(name) ?: throw StubError(404, "no static file $name")
            Raw(if (name.endsWith(".png")) "image/png" else "application/octet-stream", bytes)
        }
    }

    /** loginWay 5: guest of the device; 2: phone and SMS code; the third-party ways are not available here. */
    private fun login(req: Req): Any {
        val start = System.currentTimeMillis()
        val accounts = ApiStub.accounts
        val user = when (req.param("loginWay")?.toIntOrNull()) {
            5 -> accounts.guest(req.param("openId") ?: req.param("deviceId") ?: "")
            2 -> {
                val mobile = req.param("mobile") ?: ""
                accounts.checkSms(mobile, req.param("authCode") ?: "")
                accounts.byMobile(mobile, req.param("deviceId") ?: "")
            }
            else -> throw StubError(1002, "该登录方式暂不可用")
        }
        val resp = StubData.get("start", "login").asJsonObject
        resp.addProperty("token", accounts.newToken(user))
        // an account made by this phone login is a registration: it gets the new-user gift
        val registered = user.mobile.isNotEmpty() && user.created >= start
        if (registered) giftsDue.add(user.userid)
        resp.addProperty("isRegister", registered)
        return resp
    }

    private fun profile(user: Account, token: String): JsonObject {
        val p = StubData.get("start", "profile").asJsonObject
        p.addProperty("userid", user.userid)
        p.addProperty("username", user.nickname)
        p.addProperty("mobile", user.mobile)
        p.addProperty("token", token)
        p.addProperty("imIdentify", user.imIdentify)
        p.addProperty("imToken", user.imToken)
        p.addProperty("registerTime", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date(user.created)))
        p.getAsJsonObject("profile").apply {
            addProperty("id", user.userid)
            addProperty("userid", user.userid)
            addProperty("mobile", user.mobile)
            addProperty("nickname", user.nickname)
            // fields the user changed through PATCH user/info (MineRoutes)
            MineRoutes.patchedProfile(user.userid)?.entrySet()?.forEach { (k, v) -> add(k, v) }
        }
        // the coin balances follow the coins the user has earned (CourseRoutes: sign-in, task awards)
        CourseRoutes.coinsOf(user.userid).let { p.getAsJsonObject("statis").apply { addProperty("dsb", it); addProperty("coin", it) } }
        return p
    }

    /** A new sign key, AES/CBC-encrypted and Base64-coded with the key the app decrypts it with. */
    private fun signKeyFor(): String {
        val aes = StubData.get("start", "signAes").asJsonObject
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(
            Cipher.ENCRYPT_MODE,
            SecretKeySpec(aes.get("key").asString.toByteArray(), "AES"),
            IvParameterSpec(aes.get("iv").asString.toByteArray())
        )
        val key = UUID.randomUUID().toString().replace("-", "")
        return Base64.getEncoder().encodeToString(cipher.doFinal(key.toByteArray()))
    }
}
