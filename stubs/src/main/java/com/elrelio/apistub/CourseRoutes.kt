/*
 * The API stand-in's endpoints of the course part: the course home tab, search, course sales pages
 * and directories, the chapter tree, player notes/handouts/highlights, the live room, course
 * packages, orders, comments, teachers, topics, history, lives and the mission centre.
 * Data: apistub/course.json. State kept per user: courses bought (only free skus join by ordering;
 * a paid sku's order stays unpaid), reminders, notes and the trial-note quota, comments and likes,
 * coupons taken and the sign-in of the day.
 */
package com.elrelio.apistub

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

object CourseRoutes : Routes {
    /** Notes a user without membership may still take on courses (course/note/leftCnt). */
    private const val TRIAL_NOTES = 3

    private val bought = ConcurrentHashMap<Int, MutableSet<Int>>()
    /** orderCode -> (userid, skuId, paid) */
    private val orders = ConcurrentHashMap<String, Triple<Int, Int, Boolean>>()
    private val orderIds = AtomicInteger(1)
    private val reminders = ConcurrentHashMap<String, Int>()
    private val notes = ConcurrentHashMap<Int, MutableList<JsonObject>>()
    private val noteIds = AtomicInteger(1)
    private val signs = ConcurrentHashMap<String, Boolean>()
    private val comments = ConcurrentHashMap<String, MutableList<JsonObject>>()
    private val commentIds = AtomicInteger(1)
    private val liked = ConcurrentHashMap<String, Boolean>()
    private val couponsTaken = ConcurrentHashMap<String, Boolean>()
    private val signedIn = ConcurrentHashMap<Int, String>()
    private val signNotify = ConcurrentHashMap<Int, Boolean>()
    private val shieldUntil = ConcurrentHashMap<String, Long>()
    private val ratings = ConcurrentHashMap<Int, MutableList<JsonObject>>()
    /** Live-room reports received: (userid, sectionId, reasons). */
    val liveReports = java.util.concurrent.CopyOnWriteArrayList<Triple<Int, String, String>>()
    /** Handouts read to the end: "userid/sectionId". */
    private val handoutsRead = ConcurrentHashMap<String, Boolean>()
    /** Daily-task awards claimed: "userid/userAssignmentId/day". */
    private val awards = ConcurrentHashMap<String, Boolean>()

    /** Skus of other parts (membership, mall goods: id, salePrice, saleStatus, skuName, type); their orders stay unpaid. */
    val extraSkus = ConcurrentHashMap<Int, JsonObject>()

    override fun reset() {
        listOf(bought, orders, reminders, notes, signs, comments, liked, couponsTaken, signedIn, signNotify, shieldUntil, ratings, handoutsRead, awards)
            .forEach { it.clear() }
        liveReports.clear()
        orderIds.set(1)
    }

    /** The user's orders, as placed: (orderCode, skuId, paid). */
    fun ordersOf(userid: Int): List<Triple<String, Int, Boolean>> =
        orders.filter { it.value.first == userid }.map { Triple(it.key, it.value.second, it.value.third) }

    /** The user's notes, the same list course/note/add fills. */
    fun notesOf(userid: Int): MutableList<JsonObject> = notes.getOrPut(userid) { mutableListOf() }

    /** Whether the user finished the handout section (course/handouts/finish). */
    fun handoutRead(userid: Int, sectionId: Long): Boolean = handoutsRead["$userid/$sectionId"] == true

    /** The comments posted on a course, newest first. */
    fun commentsOf(courseId: Int): List<JsonObject> = comments["course/$courseId"].orEmpty().toList()

    /** The ratings the user posted (course/evaluate/add bodies). */
    fun evaluations(userid: Int): List<JsonObject> = ratings[userid].orEmpty().toList()

    private fun data(key: String): JsonElement = StubData.get("course", key)
    private fun uid(req: Req) = req.user?.userid ?: 0
    private fun today() = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())

    private fun isBought(user: Int, courseId: Int): Boolean {
        val c = data("courses").asJsonObject.get(courseId.toString())?.asJsonObject ?: return false
        return c.get("owned").asBoolean || bought[user]?.contains(courseId) == true
    }

    private fun courseOfSku(skuId: Int): JsonObject? =
        data("courses").asJsonObject.entrySet().map { it.value.asJsonObject }
            .firstOrNull { it.getAsJsonObject("sku").get("id").asInt == skuId }

    private fun skuOf(req: Req, skuId: Int): JsonObject {
        courseOfSku(skuId)?.let { return detail(req, it.get("id").asInt).getAsJsonObject("sku") }
        data("packages").asJsonObject.entrySet().map { it.value.asJsonObject.getAsJsonObject("sku") }
            .firstOrNull { it.get("id").asInt == skuId }?.let { return it }
        extraSkus[skuId]?.let { return it.deepCopy() }
        throw StubError(404, "商品不存在")
    }

    /** The course's detail for this user: sku.hasBuy, reminder and coupons follow the user's state. */
    private fun detail(req: Req, courseId: Int): JsonObject {
        val c = data("courses").asJsonObject.get(courseId.toString())?.asJsonObject ?: throw StubError(404, "课程不存在")
        c.remove("owned")
        val user = uid(req)
        c.getAsJsonObject("sku").addProperty("hasBuy", isBought(user, courseId))
        c.addProperty("subscribeRemind", reminders["$user/$courseId"] ?: 0)
        // the directory header "共{sectionNumReal}节 已学{studyPercent}%": the tree's sections and the user's progress in them
        val sections = sectionsOf(req, courseId)
        c.addProperty("sectionNumReal", sections.size)
        c.addProperty("studyPercent", sections.sumOf { watched(it) } / 100 / sections.size.coerceAtLeast(1))
        c.addProperty("commentCnt", comments["course/$courseId"]?.size ?: 0)
        c.addProperty("buyCntNameMlk", consultedName(c))
        return c
    }

    /** The share of a tree's section the user watched, in ten-thousandths: a finished one whole (the app uploads its playPercent as 0). */
    private fun watched(section: JsonObject): Int = (section.get("videoRecord") as? JsonObject)?.let { if (it.get("isFinish").asBoolean) 10000 else it.get("playPercent").asInt } ?: 0

    /** The courses the user has (owned, claimed or bought) as 我的课程 rows: their sections, those studied and the directory header's percent. */
    fun myCourses(req: Req): List<JsonObject> = data("courses").asJsonObject.keySet().map { it.toInt() }.filter { isBought(uid(req), it) }.map { id ->
        val c = detail(req, id)
        val sections = c.get("sectionNumReal").asInt
        val studied = sectionsOf(req, id).count { it.get("videoRecord") is JsonObject }
        JsonObject().apply {
            addProperty("courseId", id)
            listOf("courseType", "title", "img", "imgV440", "imgV51410", "teacherIds", "teacherList", "period", "studyPercent", "sectionNumReal").forEach { add(it, c.get(it)) }
            addProperty("expireTime", ""); addProperty("sectionNum", sections); addProperty("sectionNumShow", sections)
            addProperty("studySectionNum", studied); addProperty("studySchedule", "$studied/$sections")
            add("routeUrl", c.get("relaUrl"))
        }
    }

    /** 最近学习: the sections of courses the user watched (their uploaded progress), the last watched first; each opens in the course player. */
    private fun history(req: Req): JsonArray = JsonArray().apply {
        MediaRoutes.progressesOf(uid(req)).sortedWith(compareByDescending<JsonObject> { it.get("uploadTime").asString }.thenByDescending { it.get("seq").asLong })
            .forEach { pr ->
                val courseId = pr.get("courseId").asInt
                val c = data("courses").asJsonObject.get(courseId.toString())?.asJsonObject ?: return@forEach
                val s = sectionsOf(req, courseId).firstOrNull { it.get("id").asInt == pr.get("sectionId").asInt } ?: return@forEach
                add(JsonObject().apply {
                    listOf("chapterId", "courseId", "sectionId").forEach { add(it, s.get(it)) }
                    add("courseName", c.get("title")); add("imgV440", c.get("imgV440")); add("imgV51410", c.get("imgV51410"))
                    addProperty("playPercent", watched(s)); add("sectionName", s.get("title"))
                    addProperty("timeLong", (s.get("videoInfo") as? JsonObject)?.get("timeLongName")?.asString.orEmpty())
                    addProperty("studyPercent", detail(req, courseId).get("studyPercent").asInt)
                    addProperty("teacherName", c.getAsJsonArray("teacherList").firstOrNull()?.asJsonObject?.get("name")?.asString.orEmpty())
                    addProperty("expireTime", ""); add("routeUrl", s.get("sectionRoutePath"))
                })
            }
    }

    /** The 全球MBA count line of a course ("900人已咨询"): its sku's saleNum, the figure its cards show too. */
    private fun consultedName(course: JsonObject): String =
        course.getAsJsonObject("sku").get("saleNum").asInt.takeIf { it > 0 }?.let { "${it}人已咨询" }.orEmpty()

    /** The course's own chapter tree ("trees"): sections of a course not bought play only as try-see (its "trySee" ids). */
    private fun tree(req: Req, courseId: Int): JsonObject {
        val buy = isBought(uid(req), courseId)
        val t = data("trees").asJsonObject.get(courseId.toString())?.asJsonObject
            ?: JsonObject().apply { add("stageChapterList", JsonArray()); addProperty("hasStage", false) }
        val trySeeIds = trySeeIds(courseId)
        val courseTitle = data("courses").asJsonObject.get(courseId.toString())?.asJsonObject?.get("title")
        t.getAsJsonArray("stageChapterList").forEach { stage ->
            stage.asJsonObject.getAsJsonArray("chapterList").forEach { ch ->
                ch.asJsonObject.addProperty("courseId", courseId)
                ch.asJsonObject.getAsJsonArray("sectionList").forEach { s ->
                    val o = s.asJsonObject
                    o.addProperty("courseId", courseId)
                    o.addProperty("chapterId", ch.asJsonObject.get("id").asInt)
                    o.addProperty("isBuy", buy)
                    o.add("courseTitle", courseTitle)
                    // a video section opens the course player
                    if (o.get("sectionType").asInt == 1) o.addProperty("sectionRoutePath",
                        "https://www.example.com/traincamp_course_player?course_id=$courseId&sectionId=${o.get("id").asInt}")
                    // a section's homework opens its paper as that section's homework (by its section id)
                    (o.get("homework") as? JsonObject)?.let { it.addProperty("routePathUrl",
                        "https://www.example.com/ques_exercise?type=9&paperId=${it.get("paperId").asInt}&sectionId=${o.get("id").asInt}") }
                    // the user's watching as the app keeps it: a finished section isFinish, a started one its play position (s) and its mm:ss
                    MediaRoutes.progressOf(uid(req), o.get("id").asInt)?.let { pr ->
                        val finished = pr.get("isFinish").asBoolean
                        val at = if (finished) 0 else ((o.get("videoInfo") as? JsonObject)?.get("timeLong")?.asInt ?: 0) * pr.get("playPercent").asInt / 10000
                        o.addProperty("isFinish", finished)
                        o.add("videoRecord", JsonObject().apply {
                            add("isFinish", pr.get("isFinish")); add("playPercent", pr.get("playPercent")); add("sectionId", pr.get("sectionId"))
                            addProperty("playTimeLongName", if (finished) "" else "%02d:%02d".format(at / 60, at % 60))
                            addProperty("playTimeLong", at)
                        })
                    }
                    val trySee = o.get("id").asInt in trySeeIds
                    if (!buy) o.addProperty("percent", if (trySee) 2000 else 0)
                }
            }
        }
        return t
    }

    /** The sections of the course that play as try-see to a user who hasn't bought it. */
    private fun trySeeIds(courseId: Int): List<Int> = data("trySee").asJsonObject.getAsJsonArray(courseId.toString())?.map { it.asInt }.orEmpty()

    private fun sectionsOf(req: Req, courseId: Int): List<JsonObject> =
        tree(req, courseId).getAsJsonArray("stageChapterList").flatMap { st ->
            st.asJsonObject.getAsJsonArray("chapterList").flatMap { ch -> ch.asJsonObject.getAsJsonArray("sectionList").map { it.asJsonObject } }
        }

    /** The live sections the stand-in serves (liveSection, the live room of the media part's tests, and the others). */
    private fun liveSections(): List<JsonObject> =
        listOf(data("liveSection").asJsonObject) + data("liveSections").asJsonArray.map { it.asJsonObject }

    /** Home card groups whose course cards show their course's sold count (sku.saleNum, the count its sales page shows), in both forms. */
    private fun withSoldCounts(groups: JsonElement): JsonElement = groups.also {
        val courses = data("courses").asJsonObject
        it.asJsonArray.flatMap { g -> g.asJsonObject.getAsJsonArray("cardList") ?: JsonArray() }.map { c -> c.asJsonObject }
            .filter { c -> c.get("relaType").asInt == 1 }
            .forEach { c -> courses.get(c.get("relaId").asString)?.asJsonObject?.let {
                c.addProperty("buyCntName", it.getAsJsonObject("sku").get("saleNum").asString); c.addProperty("buyCntNameMlk", consultedName(it)) } }
    }

    private fun notesLeft(user: Int) = (TRIAL_NOTES - (notes[user]?.size ?: 0)).coerceAtLeast(0)

    /** A page (offset, limit) of the comments under [key]; leftCnt: the comments the user may still post (a buyer of the course, one). */
    private fun comment(req: Req, key: String): JsonObject {
        val list = comments.getOrPut(key) { mutableListOf() }.toList()
        val offset = req.param("offset")?.toIntOrNull() ?: 0
        val limit = req.param("limit")?.toIntOrNull() ?: 10
        val arr = JsonArray().apply { list.drop(offset).take(limit).forEach { add(it) } }
        val page = JsonObject().apply {
            addProperty("current", offset / limit + 1); addProperty("size", limit); addProperty("total", list.size); add("list", arr)
        }
        val user = uid(req)
        val courseId = key.removePrefix("course/").toIntOrNull()
        val left = if (user != 0 && courseId != null && isBought(user, courseId) && list.none { it.get("userid").asInt == user }) 1 else 0
        return JsonObject().apply { addProperty("leftCnt", left); add("commentList", page); add("goodCommentList", JsonArray()) }
    }

    private fun addComment(req: Req, key: String): Any? {
        val user = req.requireUser()
        val content = req.param("content")?.takeIf { it.isNotBlank() } ?: throw StubError(400, "评价内容不能为空")
        comments.getOrPut(key) { mutableListOf() }.add(0, JsonObject().apply {
            addProperty("id", commentIds.getAndIncrement()); addProperty("content", content)
            addProperty("nickname", "学员${user.userid}"); addProperty("userid", user.userid); addProperty("avatar", "")
            addProperty("createTime", today()); addProperty("createTimeName", "刚刚"); addProperty("parentId", 0)
            addProperty("praiseCnt", 0); addProperty("replyContent", ""); addProperty("replyPerson", ""); addProperty("replyTime", "")
            addProperty("topicId", key.substringAfter('/').toIntOrNull() ?: 0); addProperty("isPraise", false)
        })
        return Reply(null, "评价成功")
    }

    override fun register(r: Router) {
        // home tab
        // the chosen project's own home (StartRoutes.projectHome); MBA's is this file's
        r.get("home/pages/labels") { req -> StartRoutes.projectHome(req)?.get("labels") ?: data("labels") }
        r.get("home/pages/studyTools") { data("studyTools") }
        r.get("home/pages/{label_id}") { req ->
            withSoldCounts((StartRoutes.projectHome(req)?.getAsJsonObject("childLabels") ?: data("childLabels").asJsonObject).get(req.path("label_id")) ?: JsonArray())
        }
        r.get("home/pages/live/card") { req ->
            val n = req.param("showCount")?.toIntOrNull() ?: 10
            // -1 (the recent-lives page) asks for every card
            JsonArray().apply { data("liveCards").asJsonArray.let { if (n < 0) it.toList() else it.take(n) }.forEach { add(it) } }
        }
        r.get("home/pages/live/card/past") { data("pastLives") }
        r.get("home/newer/region") { req -> withSoldCounts(StartRoutes.projectHome(req)?.get("newerZone") ?: data("newerZone")) }
        r.get("home/getHomeShow5490") { data("homeTop") }
        r.get("home/pages/examLeftTime") { data("examLeftTime") }
        r.get("home/pages/globalSearch") { req ->
            val key = req.param("keywords").orEmpty()
            // by courseId (a message's course link): that course, if it exists
            val hit = req.param("courseId")?.let { id ->
                listOfNotNull(data("courses").asJsonObject.get(id)?.asJsonObject?.let { c ->
                    JsonObject().apply { listOf("id", "title", "subtitle", "relaUrl").forEach { add(it, c.get(it)) }; add("image", c.get("img")) }
                })
            } ?: data("search").asJsonObject.getAsJsonArray("courseList").filter { key.isNotEmpty() && it.asJsonObject.get("title").asString.contains(key) }
            JsonObject().apply {
                addProperty("keywords", key); addProperty("tipMessage", "")
                add("courseData", JsonObject().apply {
                    add("courseList", JsonArray().apply { hit.forEach { add(it) } }); addProperty("total", hit.size)
                    addProperty("tipMessage", ""); addProperty("searchType", 1); addProperty("searchTypeName", "课程")
                })
                add("quesData", JsonObject().apply {
                    add("keywordList", JsonArray()); add("quesList", JsonArray()); addProperty("total", 0)
                    addProperty("tipMessage", ""); addProperty("searchType", 2); addProperty("searchTypeName", "题目")
                })
                add("schoolData", JsonObject().apply {
                    add("schoolList", JsonArray()); addProperty("total", 0); addProperty("debugMsg", "")
                    addProperty("tipMessage", ""); addProperty("searchType", 3); addProperty("searchTypeName", "院校")
                })
                add("toolsData", JsonObject().apply {
                    add("toolsList", JsonArray()); addProperty("total", 0)
                    addProperty("tipMessage", ""); addProperty("searchType", 4); addProperty("searchTypeName", "工具")
                })
                add("recommendList", if (hit.isEmpty()) data("search").asJsonObject.getAsJsonArray("courseList") else JsonArray())
                add("topicList", JsonArray())
            }
        }

        // course sales page / directory / intro
        r.get("course/{course_id}") { req -> detail(req, req.path("course_id").toIntOrNull() ?: 0) }
        r.get("course/getCourseTabDict") { req ->
            val type = req.param("courseType")?.toIntOrNull() ?: 1
            JsonArray().apply { data("tabs").asJsonArray.filter { it.asJsonObject.get("courseType").asInt == type }.forEach { add(it) } }
        }
        r.get("ecom/estimate") { req ->
            val user = uid(req)
            val coupons = data("coupons").asJsonArray.onEach {
                val o = it.asJsonObject
                o.addProperty("takeStatus", couponsTaken["$user/${o.get("couponId").asInt}"] == true)
            }
            JsonObject().apply { add("couponList", coupons); add("additionList", JsonArray()); add("datumExpressList", JsonArray()) }
        }
        r.get("ecom/seckill/skuDetail") { req ->
            skuOf(req, req.param("skuId")?.toIntOrNull() ?: 0).apply {
                val start = get("saleStartTime")?.asString.orEmpty()
                if (start.isNotEmpty() && start > SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date())) addProperty("saleStatus", 3)
            }
        }
        r.post("ecom/coupon/take/{couponId}") { req ->
            val user = req.requireUser()
            val id = req.path("couponId").toIntOrNull() ?: 0
            val first = couponsTaken.putIfAbsent("${user.userid}/$id", true) == null
            JsonObject().apply {
                addProperty("couponId", id); addProperty("errorFlag", if (first) 0 else 1)
                addProperty("errorMessage", if (first) "" else "已领取过")
            }
        }
        r.get("course/subscribeCheck") { req -> reminders["${uid(req)}/${req.param("courseId")}"] ?: 0 }
        r.post("course/subscribeRemind") { req ->
            val key = "${req.requireUser().userid}/${req.param("courseId")}"
            val on = req.param("subscribeRemind") == "true"
            if (on) reminders[key] = 1 else reminders.remove(key)
            JsonObject().apply { addProperty("remindOfficial", true); addProperty("url", ""); addProperty("subscribeRemind", if (on) 1 else 2) }
        }
        // the teacher's WeChat page of the key sent (StartRoutes serves it)
        r.post("common/exchangeCrmWechatUrl") { req -> StartRoutes.wechatPage(req.param("wechatCrmKey").orEmpty()) }
        r.post("common/exchangeCrmWechatUrlMap") { req ->
            JsonObject().apply {
                addProperty("key", req.param("wechatCrmKey").orEmpty()); addProperty("imgUrl", ApiStub.baseUrl() + "static/wechat_qrcode.png")
                addProperty("titleDoc", "添加班主任")
                addProperty("successDoc", ""); addProperty("consultDoc", "扫码咨询"); addProperty("btnDoc", "去添加")
                addProperty("routerUrl", StartRoutes.wechatPage(req.param("wechatCrmKey").orEmpty()))
            }
        }
        r.get("course/trySeeConfig") { data("trySeeConfig") }
        r.get("course/trySeeList") { data("trySeeList") }
        // the course's try-see sections, as its tree gives them
        r.get("course/info/trySee") { req ->
            val id = req.param("courseId")?.toIntOrNull() ?: 0
            val ids = trySeeIds(id)
            JsonArray().apply { sectionsOf(req, id).filter { it.get("id").asInt in ids }.forEach { add(it) } }
        }
        r.get("course/chapterList532") { req -> tree(req, req.param("courseId")?.toIntOrNull() ?: 0) }
        r.get("course/550/section/getCourseMissionDailySection") { JsonArray() }
        r.get("course/550/section/checkDxMissionFinish") { req ->
            JsonObject().apply { addProperty("sectionId", req.param("sectionId")?.toIntOrNull() ?: 0); addProperty("isFinishDay", false); addProperty("isFinishCourse", false) }
        }
        r.get("course/section/finishCheck") { true }
        r.post("course/handouts/finish") { req -> handoutsRead["${req.requireUser().userid}/${req.param("sectionId")}"] = true; true }
        // a live section's type follows its status (11 not started, 12 live, 13 ended); others keep their type
        r.get("course/section/sectionType") { req ->
            val id = req.param("sectionId")?.toIntOrNull()
            liveSections().firstOrNull { it.get("id").asInt == id }?.let { when (it.get("liveStatus").asInt) { 0 -> 11; 1 -> 12; else -> 13 } }
                ?: sectionsOf(req, 1001).firstOrNull { it.get("id").asInt == id }?.get("sectionType")?.asInt
                ?: throw StubError(404, "小节不存在")
        }

        // orders: a free sku joins at once; a paid sku's order stays unpaid (progress 0)
        r.post("ecom/placeOrder") { req ->
            val user = req.requireUser()
            // an unpaid order paid again by its code is the same order, still unpaid
            req.param("orderCode")?.takeIf { it.isNotEmpty() }?.let { code ->
                val o = orders[code]?.takeIf { it.first == user.userid } ?: throw StubError(404, "订单不存在")
                return@post JsonObject().apply {
                    addProperty("orderCode", code); addProperty("orderProgress", if (o.third) "4" else "0")
                    addProperty("totalAmount", skuOf(req, o.second).get("salePrice").asInt); addProperty("orderTypeName", "课程")
                }
            }
            val skuId = (req.param("skuId") ?: req.param("products_id"))?.toIntOrNull() ?: throw StubError(400, "商品不存在")
            val sku = skuOf(req, skuId)
            if (sku.get("saleStatus").asInt !in setOf(0, 1)) throw StubError(400, "商品暂不可购买")
            val free = sku.get("salePrice").asInt <= 0
            val code = "C" + (100000 + orderIds.getAndIncrement())
            // the order keeps the coupon and delivery address it is placed with (the mine part shows them)
            MineRoutes.orderPlaced(user, code, skuId, req)
            orders[code] = Triple(user.userid, skuId, free)
            if (free) courseOfSku(skuId)?.let { bought.getOrPut(user.userid) { ConcurrentHashMap.newKeySet() }.add(it.get("id").asInt) }
            JsonObject().apply {
                addProperty("orderCode", code); addProperty("orderProgress", if (free) "4" else "0")
                addProperty("totalAmount", sku.get("salePrice").asInt); addProperty("orderId", orderIds.get()); addProperty("orderTypeName", "课程")
            }
        }
        r.get("ecom/progress/{orderCode}") { req ->
            val o = orders[req.path("orderCode")] ?: throw StubError(404, "订单不存在")
            JsonObject().apply { addProperty("orderProgress", if (o.third) "4" else "0") }
        }
        r.get("ecom/payOrderAfter") { req ->
            val code = req.param("orderCode").orEmpty()
            val o = orders[code] ?: throw StubError(404, "订单不存在")
            if (!o.third) throw StubError(400, "订单未支付")
            val c = courseOfSku(o.second)
            JsonObject().apply {
                addProperty("orderCode", code); addProperty("totalAmount", 0); addProperty("payAmount", 0); addProperty("payAmountName", "0")
                addProperty("promoteDoc", "报名成功"); addProperty("skuId", o.second); addProperty("skuName", c?.get("title")?.asString ?: "")
                addProperty("wechatNum", ""); addProperty("skuType", 1); addProperty("wechatUrl", ""); addProperty("skuImg", "")
                addProperty("routePath", ""); addProperty("pintuanUserId", 0)
                // the GK project (majorflag 32) opens only its own "/gk" paths
                val url = c?.get("relaUrl")?.asString ?: ""
                addProperty("callbackUrl", if (StartRoutes.projectOf(req) == 32) url.replaceFirst(".com/", ".com/gk/") else url)
            }
        }

        // player
        r.post("course/note/add") { req ->
            val user = req.requireUser()
            if (notesLeft(user.userid) <= 0 && !req.param("dxFlag").toBoolean()) throw StubError(400, "免费笔记次数已用完")
            val note = (req.body as? JsonObject)?.deepCopy() ?: JsonObject()
            val id = noteIds.getAndIncrement()
            note.addProperty("noteId", id)
            notes.getOrPut(user.userid) { mutableListOf() }.add(note)
            JsonObject().apply {
                addProperty("id", id); addProperty("sectionId", note.get("sectionId")?.asInt ?: 0)
                addProperty("image", note.get("image")?.asString ?: ""); addProperty("playPercent", 0); addProperty("text", note.get("text")?.asString ?: "")
            }
        }
        r.get("course/note/leftCnt") { req -> notesLeft(req.requireUser().userid) }
        r.post("course/mangeNote/sign") { req ->
            val key = "${uid(req)}/${req.param("noteSectionId")}"
            signs[key] = req.param("flage") == "true"
            Reply(JsonObject().apply { addProperty("isSucess", true) }, if (signs[key] == true) "标记成功" else "已取消标记")
        }
        r.get("course/section/{sectionId}/note") { req ->
            val sid = req.path("sectionId").toIntOrNull() ?: 0
            val list = notes[uid(req)].orEmpty().filter { it.get("sectionId")?.asInt == sid }
            JsonObject().apply {
                addProperty("sectionId", sid); addProperty("sectionTitle", ""); addProperty("timeLong", 600)
                add("noteList", JsonArray().apply { list.forEach { add(it) } })
            }
        }
        r.get("course/mangeNote/sectionNoteList") { JsonArray() }
        r.get("course/section/handout") { data("handouts") }
        r.get("course/section/outlookList") { data("highlights") }
        r.post("course/evaluate/add") { req ->
            val user = req.requireUser()
            ratings.getOrPut(user.userid) { mutableListOf() }.add((req.body as? JsonObject)?.deepCopy() ?: JsonObject())
            Reply(null, "评价成功")
        }
        r.get("course/{courseId}/note") { req ->
            val cid = req.path("courseId").toIntOrNull() ?: 0
            val list = notes[uid(req)].orEmpty().filter { it.get("courseId")?.asInt == cid }
            JsonObject().apply {
                addProperty("lastChapterId", 0)
                add("chapterList", JsonArray().apply {
                    list.groupBy { it.get("chapterId")?.asInt ?: 0 }.forEach { (chapter, ns) ->
                        val chapterTitle = ns.first().get("chapterTitle")?.asString ?: ""
                        add(JsonObject().apply {
                            addProperty("chapterId", chapter); addProperty("chapterTitle", chapterTitle); addProperty("count", ns.size)
                            add("sectionList", JsonArray().apply {
                                ns.groupBy { it.get("sectionId")?.asInt ?: 0 }.forEach { (section, sn) ->
                                    add(JsonObject().apply {
                                        addProperty("sectionId", section); addProperty("chapterId", chapter); addProperty("chapterTitle", chapterTitle)
                                        addProperty("sectionTitle", sn.first().get("sectionTitle")?.asString ?: ""); addProperty("timeLong", 600)
                                        add("noteList", JsonArray().apply {
                                            sn.forEach { n ->
                                                add(JsonObject().apply {
                                                    addProperty("id", n.get("noteId").asInt); addProperty("image", n.get("image")?.asString ?: "")
                                                    addProperty("playPercent", n.get("playPercent")?.asInt ?: 0); addProperty("text", n.get("text")?.asString ?: "")
                                                    addProperty("codeUrl", ""); addProperty("label", n.get("label")?.asInt ?: 0)
                                                })
                                            }
                                        })
                                    })
                                }
                            })
                        })
                    }
                })
            }
        }
        r.delete("course/note/delete/{id}") { req ->
            val id = req.path("id").toIntOrNull()
            notes[req.requireUser().userid]?.removeIf { it.get("noteId")?.asInt == id }
            Reply(null, "删除成功")
        }
        r.post("course/mangeNote/noteList") { JsonArray() }

        // live room
        r.get("course/section/{section_id}") { req ->
            val id = req.path("section_id").toIntOrNull()
            liveSections().firstOrNull { it.get("id").asInt == id }
                ?: sectionsOf(req, 1001).firstOrNull { it.get("id").asInt == id }
                ?: throw StubError(404, "小节不存在")
        }
        r.get("live/cart/list") { data("cart") }
        r.get("msg/im/wxImgList") { data("wxQrCodes") }
        r.get("msg/im/wxImgShowFlag") { true }
        r.post("msg/im/forbidSendMsg") { req -> req.requireUser(); Reply(null, "操作成功") }
        r.post("msg/im/updateUserShieldTime") { req ->
            req.requireUser()
            val minutes = req.param("shieldTime")?.toIntOrNull() ?: 0
            val key = "${req.param("groupId")}/${req.param("userid") ?: req.param("peerId")}"
            if (req.param("shield") == "true") shieldUntil[key] = System.currentTimeMillis() / 1000 + minutes * 60 else shieldUntil.remove(key)
            true
        }
        r.get("msg/im/getUserShield") { req ->
            val key = "${req.param("groupId")}/${req.param("userid")}"
            JsonObject().apply {
                addProperty("memberAccount", req.param("userid").orEmpty()); addProperty("shield", shieldUntil.containsKey(key))
                addProperty("shieldTime", ""); addProperty("timeStamp", shieldUntil[key] ?: 0L); addProperty("shutupUntil", 0L)
            }
        }
        r.post("msg/im/toReportLive") { req ->
            val user = req.requireUser()
            val content = req.param("content")?.takeIf { it.isNotBlank() } ?: throw StubError(400, "请选择举报类型")
            liveReports.add(Triple(user.userid, req.param("sectionId").orEmpty(), content))
            Reply(null, "举报成功")
        }
        r.get("ecom/exchangecode/receive") { req ->
            req.requireUser()
            JsonObject().apply { addProperty("errorFlag", 0); addProperty("errorMessage", ""); addProperty("relaUrl", "") }
        }

        // package
        r.get("course/package/detail") { req ->
            val p = data("packages").asJsonObject.get(req.param("packageId").orEmpty())?.asJsonObject ?: throw StubError(404, "课程包不存在")
            p
        }
        r.get("course/package/courseList") { data("packageChildren") }
        r.get("course/package/additionList") { data("packageAdditions") }
        r.get("course/comment/list") { req -> comment(req, "package/${req.param("packageRole")}") }
        r.post("course/0/comments") { req -> addComment(req, "package/${req.param("packageRole")}") }

        // files, comments, teacher, topic, history
        r.get("course/file/type") { data("handoutTypes") }
        // fileType 0 (the page "全部") lists the files of every type
        r.get("course/file/list") { req ->
            val files = data("files").asJsonObject
            val type = req.param("fileType").orEmpty()
            if (type == "0") JsonArray().apply { files.entrySet().forEach { addAll(it.value.asJsonArray) } } else files.get(type) ?: JsonArray()
        }
        r.get("course/{course_id}/comments") { req -> comment(req, "course/${req.path("course_id")}") }
        r.post("course/{course_id}/comments") { req -> addComment(req, "course/${req.path("course_id")}") }
        r.post("course/comments/{comment_id}/like") { req ->
            val user = req.requireUser()
            val id = req.path("comment_id").toIntOrNull()
            if (liked.putIfAbsent("${user.userid}/$id", true) == null) {
                comments.values.flatten().firstOrNull { it.get("id").asInt == id }?.let {
                    it.addProperty("praiseCnt", it.get("praiseCnt").asInt + 1); it.addProperty("isPraise", true)
                }
            }
            Reply(null, "点赞成功")
        }
        r.get("course/teacherInfo") { req ->
            data("teachers").asJsonArray.firstOrNull { it.asJsonObject.get("id").asString == req.param("teacherId") } ?: throw StubError(404, "老师不存在")
        }
        r.get("course/specialCourse/{id}") { req -> data("topic").asJsonObject.apply { addProperty("id", req.path("id").toIntOrNull() ?: 0) } }
        r.get("course/record/history") { req -> history(req) }
        r.get("course/getMyCourseRecommendList") { data("recommend") }
        // a scanned book code names the explanatory-video page of that play id
        r.get("vod/scanPlayVideo") { req -> "https://www.example.com/book/explanatoryVideo?playId=${req.param("playId").orEmpty()}" }
        // the global variant's course links: the same pages under /mlk/
        r.get("common/exchangeRoutePath") { req ->
            req.param("showUrl").orEmpty()
                .replace(".com/trainingcamp_course_detail", ".com/mlk/trainingcamp_course_detail")
                .replace(".com/traincamp_course_player", ".com/mlk/traincamp_course_player")
        }
        r.get("common/wx/consult") { req ->
            data("wechatConsult").asJsonObject.apply {
                // the GK project (majorflag 32) opens only its own "/gk" paths
                if (StartRoutes.projectOf(req) == 32) addProperty("wxCustomerServiceUrl", get("wxCustomerServiceUrl").asString.replaceFirst(".com/", ".com/gk/"))
            }
        }

        // mission centre
        r.get("signin/assignment/info") { req ->
            val user = uid(req)
            val signed = signedIn[user] == today()
            JsonObject().apply {
                add("dailyAssignmentList", dailyAssignments(user, signed)); add("noviceAssignmentList", JsonArray()); add("limitAssignmentList", JsonArray())
                add("dsbExchangeSpuList", data("dsbMall")); add("spuList", JsonArray())
                // the week's coins: day 1 (5 coins) is checked once the user signed in today
                add("userSigninInfoVo", JsonObject().apply {
                    addProperty("todaySignIn", signed); addProperty("isNotifyEnable", signNotify[user] == true)
                    addProperty("totalSignin", if (signed) 1 else 0); addProperty("continuousDays", if (signed) 1 else 0)
                    addProperty("userid", user)
                    add("dsbConfig", JsonArray().apply {
                        (1..7).forEach { day -> add(JsonObject().apply { addProperty("days", day); addProperty("dsbNum", 5 * day); addProperty("check", signed && day == 1) }) }
                    })
                    add("coinConfig", JsonArray())
                })
                addProperty("mallRoute", ""); addProperty("dsbNotice", ""); addProperty("noviceAllFinish", false)
            }
        }
        r.post("signin/exec") { req ->
            val user = req.requireUser().userid
            if (signedIn.put(user, today()) == today()) throw StubError(400, "今天已签到")
            Reply(null, "签到成功")
        }
        r.post("signin/assignment/getAward") { req ->
            val user = req.requireUser().userid
            val task = dailyAssignments(user, signedIn[user] == today()).map { it.asJsonObject }
                .firstOrNull { it.get("userAssignmentId").asString == req.param("userAssignmentId") } ?: throw StubError(400, "任务不存在")
            if (task.get("assignmentState").asInt != 2) throw StubError(400, "任务未完成")
            awards["$user/${req.param("userAssignmentId")}/${today()}"] = true
            Reply(null, "领取成功")
        }
        r.get("signin/assignment/bannerList") { data("dsbBanner") }
        r.get("signin/isCheckinUser") { req -> signNotify[uid(req)] == true }
        r.get("signin/changeCheckinFlag") { req ->
            val on = req.param("checkinFlag") == "true"
            signNotify[req.requireUser().userid] = on
            on
        }
        r.get("signin/assignment/dsbExchangeSpuList") { data("dsbMall") }
        r.get("ecom/dsb/changeDetail") { req -> coins(req, signedIn[uid(req)] == today()) }
        r.get("ecom/coin/changeDetail") { req -> coins(req, signedIn[uid(req)] == today()) }
    }

    /** The day's tasks: done once the user signed in today / has a note; 1 to do, 2 to claim, 3 claimed. */
    private fun dailyAssignments(user: Int, signed: Boolean): JsonArray = JsonArray().apply {
        data("dailyAssignments").asJsonArray.forEach { t ->
            val task = t.deepCopy().asJsonObject
            val id = task.get("userAssignmentId").asString
            val done = when (task.get("assignmentIdentify").asString) { "sign" -> signed; else -> notesOf(user).isNotEmpty() }
            val state = if (awards["$user/$id/${today()}"] == true) 3 else if (done) 2 else 1
            task.addProperty("quantityComplete", if (done) 1 else 0); task.addProperty("assignmentState", state)
            task.addProperty("buttonDesc", when (state) { 1 -> "去完成"; 2 -> "领取"; else -> "已领取" }); task.addProperty("userid", user)
            add(task)
        }
    }

    /** The user's coin balance: the sign-in's 5 coins of the day, then the day's task awards claimed (the profile's statis holds it). */
    fun coinsOf(user: Int): Int {
        val signed = signedIn[user] == today()
        return (if (signed) 5 else 0) + dailyAssignments(user, signed).map { it.asJsonObject }.filter { it.get("assignmentState").asInt == 3 }.sumOf { it.get("dsbCount").asInt }
    }

    private fun coins(req: Req, signed: Boolean): JsonObject = JsonObject().apply {
        val claimed = dailyAssignments(uid(req), signed).map { it.asJsonObject }.filter { it.get("assignmentState").asInt == 3 }
        val total = coinsOf(uid(req))
        addProperty("userid", uid(req)); addProperty("coinNum", total); addProperty("dsbNum", total)
        addProperty("coinNumExpire30Day", 0); addProperty("dsbNumExpire30Day", 0); addProperty("rule", ""); addProperty("intro", "")
        val records = JsonArray().apply {
            if (signed) add(JsonObject().apply {
                addProperty("id", 1); addProperty("changeFlag", 1)
                addProperty("changeFlagName", "签到"); addProperty("changeTimeName", today()); addProperty("coinChange", 5); addProperty("dsbChange", 5)
            })
            claimed.forEach { task ->
                add(JsonObject().apply {
                    addProperty("id", 2 + claimed.indexOf(task)); addProperty("changeFlag", 1); addProperty("changeFlagName", task.get("assignmentName").asString)
                    addProperty("changeTimeName", today()); addProperty("coinChange", task.get("dsbCount").asInt); addProperty("dsbChange", task.get("dsbCount").asInt)
                })
            }
        }
        add("list", JsonObject().apply {
            addProperty("current", 1); addProperty("size", records.size()); addProperty("total", records.size()); add("list", records)
        })
    }
}
