/*
 * The API stand-in's endpoints of the mine, discover and notes screens: profile patch, schools and school
 * filters, collected schools, daily reading, discover tools, closing the account with an SMS code, addresses,
 * order confirmation and pay parameters (orders stay unpaid), coupons, redeem codes (a wrong code is refused),
 * the mall, paid membership skus, study reminders, weekly report (from the user's play and paper records),
 * invited users, feedback and the help FAQ, parcel tracking of the shipped goods (the tracking service's query),
 * wrong/collected question trees, downloads' course types. Data: apistub/mine.json ("defaults" holds one
 * complete JSON object per bean the app reads, so no non-null field is missing; the handlers fill in the values).
 */
package com.elrelio.apistub

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

object MineRoutes : Routes {
    private val addresses = ConcurrentHashMap<Int, MutableList<JsonObject>>()
    private val addressIds = AtomicInteger(1)
    private val reminders = ConcurrentHashMap<Int, JsonObject>()
    private val feedbacks = ConcurrentHashMap<Int, MutableList<JsonObject>>()
    private val cancelCodes = ConcurrentHashMap<Int, String>()
    private val exchanged = ConcurrentHashMap<Int, MutableList<JsonObject>>()
    private val collected = ConcurrentHashMap<Int, MutableSet<Int>>()
    private val studied = ConcurrentHashMap<Int, MutableSet<Int>>()
    /** Physical goods redeemed with a code (the only things the stand-in ships): orderCode, title, addressId, time. */
    private val shipments = ConcurrentHashMap<Int, MutableList<JsonObject>>()
    /** ProfileX fields each user patched through PATCH user/info (besides nickname, which the account keeps). */
    private val patched = ConcurrentHashMap<Int, JsonObject>()
    /** What each order was placed with (ecom/placeOrder of the course part): orderCode -> userCouponId, addressId, time. */
    private val placed = ConcurrentHashMap<String, JsonObject>()
    private val random = Random()

    override fun reset() {
        listOf(addresses, reminders, feedbacks, cancelCodes, exchanged, collected, studied, shipments, patched, placed).forEach { it.clear() }
        addressIds.set(1)
    }

    /** The 4-digit code sent by authorizations/logoff/sendMsg to [userid], or null; tests only. */
    fun cancelCode(userid: Int): String? = cancelCodes[userid]

    /** The ProfileX fields [userid] patched so far (PATCH user/info, nickname excepted), or null; for other routes. */
    fun patchedProfile(userid: Int): JsonObject? = patched[userid]?.let { synchronized(it) { it.deepCopy() } }

    /** The user's address book as the server keeps it; tests only. */
    fun addressesOf(userid: Int): List<JsonObject> = addresses[userid].orEmpty().toList()

    /** Physical goods redeemed by the user (orderCode, title, addressId, time); tests only. */
    fun shipmentsOf(userid: Int): List<JsonObject> = shipments[userid].orEmpty().toList()

    /** Keeps the coupon and address the order [code] is placed with; a mall good is mailed, so it needs one of the user's addresses. */
    fun orderPlaced(user: Account, code: String, skuId: Int, req: Req) {
        val addressId = req.param("addressId")?.toIntOrNull() ?: 0
        if (data("mallSkus").asJsonArray.any { it.asJsonObject.get("id").asInt == skuId } &&
            addresses[user.userid].orEmpty().none { it.get("id").asInt == addressId }) throw StubError(400, "请选择收货地址")
        placed[code] = JsonObject().apply {
            addProperty("userCouponId", req.param("userCouponId").orEmpty()); addProperty("addressId", addressId); addProperty("time", now("yyyy-MM-dd HH:mm:ss"))
        }
    }

    /** The feedback the user posted (common/feedback bodies); tests only. */
    fun feedbacksOf(userid: Int): List<JsonObject> = feedbacks[userid].orEmpty()

    private fun data(key: String): JsonElement = StubData.get("mine", key)

    /** A complete [type] object from the defaults, with the given fields set. */
    private fun bean(type: String, vararg kv: Pair<String, Any?>): JsonObject =
        StubData.file("mine").getAsJsonObject("defaults").getAsJsonObject(type).apply {
            kv.forEach { (k, v) -> add(k, if (v is JsonElement) v else ApiStub.gson.toJsonTree(v)) }
        }

    private fun arr(items: Iterable<Any?>) = JsonArray().apply { items.forEach { add(if (it is JsonElement) it else ApiStub.gson.toJsonTree(it)) } }

    private fun page(items: List<JsonElement>, req: Req, limitDefault: Int = 10): JsonObject {
        val offset = req.param("offset")?.toIntOrNull() ?: 0
        val limit = req.param("limit")?.toIntOrNull() ?: req.param("size")?.toIntOrNull() ?: limitDefault
        val slice = items.drop(offset).take(limit)
        return JsonObject().apply {
            addProperty("current", if (limit > 0) offset / limit + 1 else 1)
            addProperty("size", limit)
            addProperty("total", items.size)
            add("list", arr(slice))
        }
    }

    private fun now(pattern: String = "yyyy-MM-dd HH:mm") = SimpleDateFormat(pattern, Locale.CHINA).format(Date())

    // ---------------------------------------------------------------- schools
    private fun schools(): List<JsonObject> = data("schools").asJsonArray.map { it.asJsonObject }

    private fun schoolInfo(s: JsonObject) = bean(
        "SchoolInfoBean", "id" to s.get("id").asLong, "uniLogo" to "", "uniName" to s.get("name").asString,
        "labelList" to s.get("labels"), "tuitionShow" to s.get("tuition").asString, "isUpdate" to false,
        "hot" to s.get("hot").asBoolean, "abbrName" to s.get("abbr").asString, "regionName" to s.get("region").asString,
        "cityList" to s.get("region").asString
    )

    /** The school's academies (one per major it offers), collect state of [user]. */
    private fun academies(s: JsonObject, user: Int?): List<JsonObject> = s.getAsJsonArray("majors").mapIndexed { i, m ->
        val id = s.get("id").asInt * 10 + i
        bean(
            "AcademyInfoBean", "id" to id, "name" to "${s.get("name").asString}${m.asString}项目", "logo" to "",
            "collect" to (user != null && collected[user]?.contains(id) == true), "hot" to s.get("hot").asBoolean,
            "regionCode" to s.get("regionCode").asString, "regionName" to s.get("region").asString,
            "abbrName" to s.get("abbr").asString, "totalTuition" to s.get("tuition").asString, "labels" to s.get("labels"),
            "majorList" to m.asString, "cityList" to s.get("region").asString, "pagePath" to "", "nature" to "公办",
            "enrollment" to s.get("enrollment").asString
        )
    }

    private fun schoolItem(s: JsonObject, academies: List<JsonObject>) = bean(
        "SchoolItem", "uniLogo" to "", "uniName" to s.get("name").asString, "isUpdate" to false,
        "hot" to s.get("hot").asBoolean, "labelList" to s.get("labels"), "schoolInfo2023List" to arr(academies)
    )

    private fun filterCode(type: String, code: String, name: String) =
        bean("FilterCodeParam", "code" to code, "parentShowName" to "", "type" to type, "showName" to name)

    private fun regionFilter(): JsonObject = bean(
        "FilterTypeParam", "showName" to "院校地区", "type" to "region",
        "list" to arr(schools().distinctBy { it.get("regionCode").asString }
            .map { filterCode("region", it.get("regionCode").asString, it.get("region").asString) })
    )

    // ---------------------------------------------------------------- orders
    /** A sku of the course data (courses, packages) or of this part's data (membership, mall goods). */
    private fun skuOf(skuId: Int): JsonObject? {
        val course = StubData.file("course")
        course.getAsJsonObject("courses").entrySet().map { it.value.asJsonObject }
            .firstOrNull { it.getAsJsonObject("sku").get("id").asInt == skuId }?.let { c ->
                return c.getAsJsonObject("sku").apply { if (!has("skuName")) addProperty("skuName", c.get("title").asString) }
            }
        course.getAsJsonObject("packages").entrySet().map { it.value.asJsonObject.getAsJsonObject("sku") }
            .firstOrNull { it.get("id").asInt == skuId }?.let { return it }
        return (data("plusSkus").asJsonArray + data("mallSkus").asJsonArray).map { it.asJsonObject }
            .firstOrNull { it.get("id").asInt == skuId }
    }

    private fun price(cents: Int) = if (cents % 100 == 0) (cents / 100).toString() else String.format("%.2f", cents / 100.0)

    /** A complete UserCoupon of the data's coupon [c]: its amount and threshold as the coupon face shows them. */
    private fun userCoupon(c: JsonObject) = bean("UserCoupon").apply {
        c.entrySet().forEach { (k, v) -> add(k, if (k == "coupon") bean("Coupon").apply { v.asJsonObject.entrySet().forEach { (kk, vv) -> add(kk, vv) } } else v) }
        getAsJsonObject("coupon").apply {
            addProperty("amountName", price(get("discount").asInt))
            addProperty("condition", get("lowestAmount").asInt.let { if (it <= 0) "无门槛" else "满${price(it)}可用" })
        }
    }

    /**
     * The confirmation page of a sku for [user]: price, pay modes, coupons, default address. The coupon is the user's
     * coupon [couponId], none for "", else the first usable one (the one the order page ticks first); a placed [order]
     * keeps its own coupon, address and time.
     */
    private fun orderInfo(user: Account, skuId: Int, useCoin: Boolean, couponId: String?, order: JsonObject? = null): JsonObject {
        val sku = skuOf(skuId) ?: throw StubError(404, "商品不存在")
        val total = sku.get("salePrice")?.asInt ?: 0
        val usable = data("coupons").asJsonArray.map { it.asJsonObject }.filter { it.get("useStatus").asInt == 1 }.map { userCoupon(it) }
        val chosen = if (couponId == "") null else usable.firstOrNull { it.get("id").asString == couponId } ?: usable.firstOrNull()
        val coupons = if (order == null) usable else listOfNotNull(chosen)
        val couponOff = chosen?.getAsJsonObject("coupon")?.get("discount")?.asInt?.coerceAtMost(total) ?: 0
        val pay = total - couponOff
        val address = addresses[user.userid].orEmpty().let { l ->
            if (order != null) l.firstOrNull { it.get("id").asInt == order.get("addressId")?.asInt } else l.firstOrNull { it.get("defaultAddress").asBoolean } ?: l.firstOrNull()
        }
        val time = order?.get("time")?.asString ?: now("yyyy-MM-dd HH:mm:ss")
        val item = bean("ItemListItem", "buyNum" to 1, "skuId" to skuId, "sku" to bean("Sku").apply {
            sku.entrySet().forEach { (k, v) -> add(k, v) }
            addProperty("typeRelateId", sku.get("id").asInt); addProperty("salePriceName", price(total))
        })
        return bean(
            "OrderInfo", "skuId" to skuId, "skuName" to (sku.get("skuName")?.asString ?: ""), "skuType" to (sku.get("type")?.asInt ?: 1),
            "totalAmount" to total, "totalAmountName" to price(total), "actualAmount" to pay, "actualAmountName" to price(pay),
            "payAmount" to pay, "payAmountName" to price(pay), "payMode" to 1, "payModeList" to listOf(1, 2),
            "useCoinDeduct" to useCoin, "coinDeductAmount" to 0, "coinDeductAmountName" to "0", "coinDeductNum" to 0,
            "couponDeductAmount" to couponOff, "couponDeductAmountName" to price(couponOff),
            "couponList" to arr(coupons), "userCouponId" to (chosen?.get("id")?.asInt ?: 0),
            "couponName" to (chosen?.getAsJsonObject("coupon")?.get("couponName")?.asString ?: ""),
            "itemList" to arr(listOf(item)), "additionList" to JsonArray(), "hbfqInfoList" to JsonArray(), "subOrderList" to JsonArray(),
            "orderProgress" to 0, "orderProgressName" to "待支付", "orderCode" to "", "protocolDoc" to "", "consultDoc" to "",
            "addressId" to (address?.get("id")?.asInt ?: 0), "addressName" to (address?.get("name")?.asString ?: ""),
            "addressMobile" to (address?.get("mobile")?.asString ?: ""), "addressDetail" to (address?.get("addressDetailName")?.asString ?: ""),
            "expressFlag" to (order != null && address != null), "tipMessage" to "", "dsbCnt" to "0", "skuPayType" to 1, "refundNotice" to "",
            "orderTime" to time, "createTime" to time, "payTime" to time, "payModeName" to if (pay == 0) "免费" else "",
            "refundOrder" to false, "remark" to "", "buyerRemark" to "", "sellerRemark" to ""
        )
    }

    // ---------------------------------------------------------------- register
    override fun register(r: Router) {
        // 个人资料：修改昵称、院校、目标
        r.patch("user/info") { req ->
            val user = req.requireUser()
            val body = req.body as? JsonObject ?: JsonObject()
            body.get("nickname")?.takeUnless { it.isJsonNull }?.asString?.let { if (it.isBlank()) throw StubError(400, "昵称不能为空"); user.nickname = it }
            // every other ProfileX field patched so far is kept (target school, aim score, category…)
            val kept = patched.getOrPut(user.userid) { JsonObject() }
            synchronized(kept) { body.entrySet().filter { (k, v) -> k != "nickname" && !v.isJsonNull }.forEach { (k, v) -> kept.add(k, v.deepCopy()) } }
            Reply(null, "修改成功")
        }
        r.get("user/checkSchoolChangeValid") { true }
        r.get("schoolInfo/getSchoolProvinceList") {
            schools().distinctBy { it.get("regionCode").asString }.mapIndexed { i, s ->
                bean("Province", "id" to i + 1, "provinceid" to s.get("regionCode").asInt, "province" to s.get("region").asString,
                    "provShort" to s.get("abbr").asString, "schoolCnt" to schools().count { it.get("regionCode") == s.get("regionCode") })
            }
        }
        r.get("schoolInfo/getList") { req ->
            val regions = req.params("regionCode")
            val list = schools().filter { regions.isEmpty() || it.get("regionCode").asString in regions }.map { s ->
                bean("School", "id" to s.get("id").asInt, "name" to s.get("name").asString, "logo" to "",
                    "enrollment" to s.get("enrollment").asString, "scoreCategory" to "A", "adjustmentFlag" to false, "earlyInterviewFlag" to true)
            }
            page(list, req, 20)
        }

        // 院校库
        r.get("schoolInfo/getMajors") { data("majors") }
        r.get("schoolInfo/banner") { JsonArray() }
        r.get("schoolInfo/getSchoolHomeDialog") { null }
        r.get("schoolInfo/serviceRemind") { bean("SchoolReminderBean", "remindOfficial" to true, "subscribeRemind" to 1, "url" to "") }
        r.get("schoolInfo/universityQueryParam") {
            bean("SchoolFilterParam", "keyword" to null, "majorType" to null, "typeList" to arr(listOf(
                regionFilter(),
                bean("FilterTypeParam", "showName" to "提前面试", "type" to "earlyinterview",
                    "list" to arr(listOf(filterCode("earlyinterview", "是", "是"), filterCode("earlyinterview", "否", "否"))))
            )))
        }
        r.get("schoolInfo/universityFastParam") {
            bean("QuickFilterParam", "paramList" to arr(listOf(filterCode("hot", "1", "热门院校"))), "typeList" to arr(listOf(regionFilter())))
        }
        r.post("schoolInfo/getUniversityList") { req ->
            val body = req.body as? JsonObject
            val major = body?.get("majorType")?.takeUnless { it.isJsonNull }?.asString.orEmpty()
            val filters = body?.getAsJsonArray("typeList")?.map { it.asJsonObject }.orEmpty()
            fun codes(type: String) = filters.filter { it.get("type")?.asString == type }
                .flatMap { f -> f.getAsJsonArray("list").map { it.asJsonObject.get("code").asString } }
            val regions = codes("region"); val hot = codes("hot").isNotEmpty()
            schools().filter { s ->
                (major.isEmpty() || s.getAsJsonArray("majors").any { it.asString == major }) &&
                    (regions.isEmpty() || s.get("regionCode").asString in regions) && (!hot || s.get("hot").asBoolean)
            }.groupBy { it.get("regionCode").asString }.map { (code, list) ->
                bean("SchoolBean", "abbrName" to list[0].get("abbr").asString, "regionCode" to code,
                    "regionName" to list[0].get("region").asString, "universityList" to arr(list.map { schoolInfo(it) }))
            }
        }
        r.get("schoolInfo/getUniversityDetail") { req ->
            val s = schools().firstOrNull { it.get("id").asString == req.param("id") } ?: throw StubError(404, "院校不存在")
            val major = req.param("majorType").orEmpty()
            bean("SchoolDetailsBean", "uniLogo" to "", "uniName" to s.get("name").asString, "labelList" to s.get("labels"),
                "tuitionShow" to s.get("tuition").asString, "isUpdate" to false, "hot" to s.get("hot").asBoolean,
                "abbrName" to s.get("abbr").asString, "regionName" to s.get("region").asString,
                "schoolInfo2023List" to arr(academies(s, req.user?.userid).filter { major.isEmpty() || it.get("majorList").asString == major }),
                "majorTypeFilterList" to s.get("majors"))
        }
        r.post("schoolInfo/collectSchool") { req ->
            val user = req.requireUser()
            val id = req.param("schoolId")?.toIntOrNull() ?: throw StubError(400, "schoolId 不能为空")
            val set = collected.getOrPut(user.userid) { ConcurrentHashMap.newKeySet() }
            if (req.param("collectOpt").toBoolean()) set.add(id) else set.remove(id)
            bean("CollectSchoolBean", "remindOfficial" to true, "subscribeRemind" to 1, "url" to "")
        }
        r.get("schoolInfo/collectList5390") { req ->
            val user = req.requireUser()
            val major = req.param("major").orEmpty().takeUnless { it == "全部" }.orEmpty()
            schools().mapNotNull { s ->
                val mine = academies(s, user.userid).filter { it.get("collect").asBoolean && (major.isEmpty() || it.get("majorList").asString == major) }
                if (mine.isEmpty()) null else schoolItem(s, mine)
            }
        }
        r.get("schoolInfo/searchV5390") { req ->
            val key = req.param("keyword").orEmpty()
            schools().filter { key.isNotEmpty() && it.get("name").asString.contains(key) }
                .map { schoolItem(it, academies(it, req.user?.userid)) }
        }
        r.get("schoolInfo/getSchoolAimVo5510") { req -> bean("SchoolAimVo5510", "schoolId" to 0, "userid" to (req.user?.userid ?: 0),
            "scoreShow" to false, "enrollShow" to false, "imgNoSchool" to "", "schoolLogo" to "", "schoolName" to "", "matchingRate" to -1) }

        // 每日一读 / 每日一词
        fun reading(d: JsonObject, user: Int?) = bean("DailyReading", "id" to d.get("id").asInt, "img" to "",
            "title" to d.get("title").asString, "source" to d.get("source").asString,
            "refreshTime" to d.get("date").asString, "refreshTimeName" to d.get("date").asString,
            "content" to d.get("content").asString, "explain" to d.get("explain").asString, "quesIds" to "",
            "isStudy" to (user != null && studied[user]?.contains(d.get("id").asInt) == true), "correctRateName" to "")
        r.get("practice/content/getList") { req ->
            val user = req.user?.userid
            val flag = req.param("isStudy")?.toIntOrNull() ?: -1
            // the daily-word page's practice id lists words, every other id the readings
            val source = if (req.param("dailyPracticeId") == data("wordPracticeId").asString) "words" else "readings"
            val list = data(source).asJsonArray.map { reading(it.asJsonObject, user) }
                .filter { flag < 0 || it.get("isStudy").asBoolean == (flag == 1) }
            page(list, req)
        }
        r.get("practice/content/{id}") { req ->
            (data("readings").asJsonArray + data("words").asJsonArray).map { it.asJsonObject }.firstOrNull { it.get("id").asString == req.path("id") }
                ?.let { reading(it, req.user?.userid) } ?: throw StubError(404, "内容不存在")
        }
        r.post("practice/content/{id}/finishStudy") { req ->
            studied.getOrPut(req.requireUser().userid) { ConcurrentHashMap.newKeySet() }.add(req.path("id").toInt())
            null
        }
        r.get("training/getClockInList") { JsonArray() }

        // 注销账号：原因、申请、4 位短信验证码、确认
        r.get("authorizations/logoff/detail") { req ->
            req.requireUser()
            bean("CancelAccountMsg", "content" to "注销后账号的学习记录、订单和权益将全部清空且无法恢复。", "coinNum" to 0, "dsbNum" to 0,
                "reasonList" to arr(data("cancelReasons").asJsonArray.mapIndexed { i, v ->
                    bean("CancelAccountReason", "id" to i + 1, "dictSort" to i + 1, "dictValue" to v.asString, "dictType" to "logoff_reason")
                }))
        }
        r.post("authorizations/logoff/apply") { req -> req.requireUser(); true }
        r.post("authorizations/logoff/sendMsg") { req ->
            val user = req.requireUser()
            val code = (1000 + random.nextInt(9000)).toString()
            cancelCodes[user.userid] = code
            println("[apistub] logoff code for ${user.mobile}: $code")
            Reply(null, "验证码已发送")
        }
        r.post("authorizations/logoff/affirm") { req ->
            val user = req.requireUser()
            if (cancelCodes[user.userid] == null || cancelCodes[user.userid] != req.param("authCode")) throw StubError(1001, "验证码错误")
            cancelCodes.remove(user.userid)
            Reply(null, "注销成功")
        }

        // 收货地址
        r.get("user/address/list") { req -> addresses[req.requireUser().userid].orEmpty() }
        // the address asked for; for no id (0) the default, or the first
        r.get("user/address/placeOrderAddress") { req ->
            val id = req.param("id")?.toIntOrNull() ?: 0
            addresses[req.requireUser().userid].orEmpty().let { l -> l.firstOrNull { it.get("id").asInt == id } ?: l.firstOrNull { it.get("defaultAddress").asBoolean } ?: l.firstOrNull() }
        }
        r.post("user/address/edit") { req ->
            val user = req.requireUser()
            val a = (req.body as? JsonObject) ?: throw StubError(400, "地址不能为空")
            val list = addresses.getOrPut(user.userid) { mutableListOf() }
            val id = a.get("id")?.asInt?.takeIf { it > 0 } ?: addressIds.getAndIncrement()
            val addr = bean("Address").apply { a.entrySet().forEach { (k, v) -> add(k, v) }; addProperty("id", id) }
            addr.addProperty("addressDetailName", listOf("provinceName", "cityName", "areaName", "addressDetail")
                .joinToString("") { addr.get(it)?.takeUnless { v -> v.isJsonNull }?.asString.orEmpty() })
            addr.addProperty("mobileName", addr.get("mobile").asString)
            if (list.isEmpty()) addr.addProperty("defaultAddress", true)
            if (addr.get("defaultAddress").asBoolean) list.forEach { it.addProperty("defaultAddress", false) }
            list.removeIf { it.get("id").asInt == id }
            list.add(addr)
            Reply(id, "保存成功")
        }
        r.delete("user/address/delete/{id}") { req ->
            addresses[req.requireUser().userid]?.removeIf { it.get("id").asString == req.path("id") }
            null
        }

        // 确认订单与支付参数（支付 SDK 不会回报成功，订单一直是待支付）
        // an existing order is paid again by its code (the app sends sku 0 with it)
        fun skuOfOrder(user: Account, skuId: Int, orderCode: String?): Pair<Int, String> {
            if (orderCode.isNullOrEmpty()) return skuId to ""
            val order = CourseRoutes.ordersOf(user.userid).firstOrNull { it.first == orderCode } ?: throw StubError(404, "订单不存在")
            if (order.third) throw StubError(400, "订单已支付")
            return order.second to order.first
        }
        r.get("ecom/reserve/{skuId}") { req ->
            val user = req.requireUser()
            val (skuId, code) = skuOfOrder(user, req.path("skuId").toIntOrNull() ?: 0, req.param("orderCode"))
            orderInfo(user, skuId, false, placed[code]?.get("userCouponId")?.asString ?: req.param("couponId"), placed[code]).apply { addProperty("orderCode", code) }
        }
        r.post("ecom/computeAmount") { req ->
            val user = req.requireUser()
            val (skuId, code) = skuOfOrder(user, req.param("skuId")?.toIntOrNull() ?: 0, req.param("orderCode"))
            orderInfo(user, skuId, req.param("useCoin").toBoolean(), placed[code]?.get("userCouponId")?.asString ?: req.param("userCouponId"), placed[code])
                .apply { addProperty("orderCode", code) }
        }
        r.get("ecom/payAppOrder") { req ->
            req.requireUser()
            val code = req.param("orderCode").orEmpty()
            // The Alipay order string has an empty app_id and the literal sign "stub", and
            // payAmount is 0. The Alipay SDK cannot start a real payment with it, unlike the
            // payment parameters a pay server signs.
            bean("PayResp", "alipay" to "app_id=&biz_content={\"out_trade_no\":\"$code\"}&sign=stub", "payAmount" to 0,
                "weixinPay" to bean("PayResp").getAsJsonObject("weixinPay").apply {
                    addProperty("prepayId", "wx$code"); addProperty("nonceStr", code); addProperty("timeStamp", (System.currentTimeMillis() / 1000).toString())
                })
        }
        // 订单由课程部分的 ecom/placeOrder 生成（会员、商城 sku 也登记在那里），这里列出和查看
        (data("plusSkus").asJsonArray + data("mallSkus").asJsonArray).forEach { CourseRoutes.extraSkus[it.asJsonObject.get("id").asInt] = it.asJsonObject }
        // 兑换的实物也是订单：已完成、有发货
        fun redeemedOrder(user: Account, sh: JsonObject) = bean("MineOrder", "orderCode" to sh.get("orderCode").asString, "orderProgress" to 4,
            "orderProgressName" to "已完成", "skuName" to sh.get("title").asString, "buyNum" to 1, "userid" to user.userid,
            "createTime" to sh.get("time").asString + ":00", "salePriceName" to "0", "payAmountName" to "0", "expressFlag" to true)
        // a placed order as its page shows it: the coupon, address and time it was placed with
        fun placedOrder(user: Account, code: String, skuId: Int, paid: Boolean) = orderInfo(user, skuId, false, placed[code]?.get("userCouponId")?.asString.orEmpty(), placed[code] ?: JsonObject()).apply {
            addProperty("orderCode", code); addProperty("orderProgress", if (paid) 4 else 0); addProperty("orderProgressName", if (paid) "已完成" else "待支付")
        }
        r.get("ecom/pageOrderList") { req ->
            val user = req.requireUser()
            page(shipments[user.userid].orEmpty().reversed().map { redeemedOrder(user, it) } + CourseRoutes.ordersOf(user.userid).sortedByDescending { it.first }.map { (code, skuId, paid) ->
                val o = placedOrder(user, code, skuId, paid)
                bean("MineOrder", "orderCode" to code, "orderProgress" to (if (paid) 4 else 0), "orderProgressName" to (if (paid) "已完成" else "待支付"),
                    "skuName" to o.get("skuName").asString, "buyNum" to 1, "userid" to user.userid, "createTime" to o.get("orderTime").asString,
                    "salePrice" to o.get("totalAmount").asInt, "salePriceName" to o.get("totalAmountName").asString,
                    "payAmount" to o.get("payAmount").asInt, "payAmountName" to o.get("payAmountName").asString)
            }, req)
        }
        r.get("ecom/order/detail/{orderCode}") { req ->
            val user = req.requireUser()
            shipments[user.userid].orEmpty().firstOrNull { it.get("orderCode").asString == req.path("orderCode") }?.let { sh ->
                val a = addresses[user.userid].orEmpty().firstOrNull { it.get("id").asInt == sh.get("addressId").asInt }
                val title = sh.get("title").asString
                val time = sh.get("time").asString + ":00"
                return@get bean("OrderInfo", "orderCode" to sh.get("orderCode").asString, "skuName" to title, "orderProgress" to 4,
                    "orderProgressName" to "已完成", "expressFlag" to true, "totalAmountName" to "0", "actualAmountName" to "0", "payAmountName" to "0",
                    "skuPayType" to 1, "payModeName" to "兑换码兑换", "orderTime" to time, "createTime" to time, "payTime" to time, "finishTime" to time,
                    "protocolDoc" to "", "consultDoc" to "", "refundNotice" to "",
                    "payModeList" to listOf(1), "couponList" to JsonArray(), "additionList" to JsonArray(), "hbfqInfoList" to JsonArray(), "subOrderList" to JsonArray(),
                    "itemList" to arr(listOf(bean("ItemListItem", "buyNum" to 1, "sku" to bean("Sku", "skuName" to title, "virSku" to false, "salePriceName" to "0")))),
                    "addressId" to sh.get("addressId").asInt, "addressName" to (a?.get("name")?.asString ?: ""), "addressMobile" to (a?.get("mobile")?.asString ?: ""),
                    "addressDetail" to (a?.get("addressDetailName")?.asString ?: ""))
            }
            val (code, skuId, paid) = CourseRoutes.ordersOf(user.userid).firstOrNull { it.first == req.path("orderCode") } ?: throw StubError(404, "订单不存在")
            placedOrder(user, code, skuId, paid)
        }
        r.post("ecom/changeOrderAddress") { req ->
            val user = req.requireUser()
            val addressId = req.param("addressId")?.toIntOrNull() ?: throw StubError(400, "请选择收货地址")
            if (addresses[user.userid].orEmpty().none { it.get("id").asInt == addressId }) throw StubError(400, "收货地址不存在")
            val orderCode = req.param("orderCode").orEmpty()
            val mine = shipments[user.userid].orEmpty()
            // isEditAll: every shipment not yet delivered moves to the new address
            val targets = if (req.param("isEditAll") == "true") mine else mine.filter { it.get("orderCode").asString == orderCode }
            // an order placed for mailed goods keeps the address it is moved to
            placed[orderCode]?.takeIf { o -> o.get("addressId").asInt > 0 && CourseRoutes.ordersOf(user.userid).any { it.first == orderCode } }
                ?.let { it.addProperty("addressId", addressId); return@post Reply(null, "修改成功") }
            if (targets.isEmpty()) throw StubError(400, "订单不存在或已发货")
            targets.forEach { it.addProperty("addressId", addressId) }
            Reply(null, "修改成功")
        }

        // 物流：兑换的实物由“顺丰速运”寄出，单号 SF10<订单号>；轨迹是寄出时的揽收和发往收货城市
        fun addressOf(user: Int, id: Int) = addresses[user].orEmpty().firstOrNull { it.get("id").asInt == id }
        fun str(o: JsonObject?, k: String) = o?.get(k)?.takeUnless { it.isJsonNull }?.asString.orEmpty()
        fun track(sh: JsonObject, a: JsonObject?) = listOf(
            bean("LogisticsTime", "context" to "快件已发出，发往${str(a, "cityName")}", "ftime" to sh.get("time").asString, "status" to "在途", "statusCode" to "0"),
            bean("LogisticsTime", "context" to "顺丰速运已收取快件", "ftime" to sh.get("time").asString, "status" to "揽收", "statusCode" to "1"))
        r.get("ecom/datumExpress") { req ->
            val user = req.requireUser().userid
            shipments[user].orEmpty().map { sh ->
                val a = addressOf(user, sh.get("addressId").asInt)
                val code = sh.get("orderCode").asString
                bean("DatumExpressBean", "addressDetail" to str(a, "addressDetailName"), "addressMobile" to str(a, "mobile"),
                    "addressName" to str(a, "name"), "beginTime" to System.currentTimeMillis(), "deliveryFlag" to true,
                    "orderCode" to code, "orderType" to 3, "skuName" to sh.get("title").asString,
                    "list" to arr(listOf(bean("DatumExpressListBean", "addressDetail" to str(a, "addressDetailName"), "addressMobile" to str(a, "mobile"),
                        "addressName" to str(a, "name"), "beginTime" to System.currentTimeMillis(), "datumName" to sh.get("title").asString,
                        "expressCode" to "SF10$code", "expressId" to "shunfeng", "expressName" to "顺丰速运"))))
            }
        }
        r.get("ecom/v5430/getExpressList") { req ->
            val user = req.requireUser().userid
            val code = req.param("orderCode").orEmpty()
            shipments[user].orEmpty().filter { it.get("orderCode").asString == code }.map { sh ->
                val a = addressOf(user, sh.get("addressId").asInt)
                bean("DeliverGoodsBean", "erpId" to 1, "addressDetail" to str(a, "addressDetailName"),
                    "addressDetailShow" to "${str(a, "addressDetailName")} ${str(a, "mobile")}", "addressMobile" to str(a, "mobile"),
                    "addressName" to str(a, "name"), "deliveryTime" to sh.get("time").asString, "deliveryTimeShow" to sh.get("time").asString,
                    "expressList" to arr(track(sh, a)),
                    "goodsList" to listOf(sh.get("title").asString), "logisticsCode" to "SF10$code", "logisticsName" to "顺丰速运",
                    "logisticsNo" to "SF10$code", "orderCode" to code, "expressLogo" to "")
            } + CourseRoutes.ordersOf(user).filter { it.first == code }.mapNotNull { (_, skuId, _) ->
                // an order placed with an address is not shipped yet: its goods and address, no tracking
                val a = placed[code]?.let { addressOf(user, it.get("addressId").asInt) } ?: return@mapNotNull null
                bean("DeliverGoodsBean", "erpId" to 1, "addressDetail" to str(a, "addressDetailName"),
                    "addressDetailShow" to "${str(a, "addressDetailName")} ${str(a, "mobile")}", "addressMobile" to str(a, "mobile"),
                    "addressName" to str(a, "name"), "deliveryTime" to "", "deliveryTimeShow" to "待发货", "expressList" to JsonArray(),
                    "goodsList" to listOf(skuOf(skuId)?.get("skuName")?.asString.orEmpty()), "logisticsCode" to "", "logisticsName" to "",
                    "logisticsNo" to "", "orderCode" to code, "expressLogo" to "")
            }
        }
        r.get("ecom/v5430/getOrderDatumList") { req ->
            val user = req.requireUser().userid
            val code = req.param("orderCode").orEmpty()
            shipments[user].orEmpty().filter { it.get("orderCode").asString == code }.map { sh ->
                bean("GoodsDatumBean", "deliveryTime" to sh.get("time").asString, "deliveryTimeShow" to sh.get("time").asString, "goodsName" to sh.get("title").asString)
            }
        }
        // 快递单号查询（快递查询服务的接口，没有信封）：按快递公司和单号查本服务寄出的快件
        r.post("poll/query.do") { req ->
            val q = runCatching { ApiStub.gson.fromJson(req.param("param"), JsonObject::class.java) }.getOrNull()
            val found = shipments.entries.flatMap { (user, l) -> l.map { user to it } }.firstOrNull { (_, sh) ->
                q?.get("com")?.asString == "shunfeng" && q.get("num")?.asString == "SF10" + sh.get("orderCode").asString
            }
            val resp = if (found == null) JsonObject().apply { addProperty("status", "400"); addProperty("message", "查询无结果，请隔段时间再查"); addProperty("state", ""); add("data", JsonArray()) }
            else JsonObject().apply {
                addProperty("status", "200"); addProperty("message", "ok"); addProperty("state", "0")
                add("data", arr(track(found.second, addressOf(found.first, found.second.get("addressId").asInt))))
            }
            Raw("application/json; charset=utf-8", ApiStub.gson.toJson(resp).toByteArray())
        }
        r.post("ecom/refund/submit") { throw StubError(400, "订单未支付，不能退款") }
        r.get("ecom/refund/detail") { throw StubError(404, "没有退款记录") }
        r.post("ecom/refund/repeal") { throw StubError(404, "没有退款记录") }

        // 付费会员（购买后也不会变成会员：订单不会被支付）
        r.get("ecom/plususer/skuList") {
            bean("PlusSkuResp", "payModeList" to listOf(1, 2), "skuList" to arr(data("plusSkus").asJsonArray.map { s ->
                bean("PlusSku").apply { s.asJsonObject.entrySet().forEach { (k, v) -> add(k, v) } }
            }))
        }
        r.get("plus/desc") { bean("PlusDescBean", "plusList" to listOf("高清画质", "多线程下载", "无限笔记"), "aiPlusList" to emptyList<String>()) }

        // 优惠券：useStatus 1 可使用、3 已使用、4 已失效
        r.get("ecom/coupon/pageList") { req ->
            val status = req.param("useStatus")?.toIntOrNull() ?: 1
            page(data("coupons").asJsonArray.map { it.asJsonObject }.filter { it.get("useStatus").asInt == status }
                .map { userCoupon(it) }, req)
        }

        // 兑换码：不存在的码被拒绝，实物码需要收货地址
        r.post("ecom/exchangecode/exchange") { req ->
            val user = req.requireUser()
            val code = req.param("exchangeCode").orEmpty().trim().uppercase()
            val def = data("exchangeCodes").asJsonObject.get(code)?.asJsonObject ?: throw StubError(400, "兑换码不存在或已失效")
            val done = exchanged.getOrPut(user.userid) { mutableListOf() }
            if (done.any { it.get("exchangeCode").asString == code }) throw StubError(400, "该兑换码已使用")
            if (def.get("needAddress").asBoolean && (req.param("addressId")?.toIntOrNull() ?: 0) <= 0) {
                return@post bean("ExchangeResult", "exchangeTitle" to def.get("title").asString, "relaUrl" to "", "errorMsg" to "", "resultStatus" to 1)
            }
            done.add(0, bean("ExchangeRecordX", "exchangeCode" to code, "exchangeDate" to now(), "exchangeTitle" to def.get("title").asString, "relaUrl" to ""))
            if (def.get("needAddress").asBoolean) shipments.getOrPut(user.userid) { mutableListOf() }.add(JsonObject().apply {
                addProperty("orderCode", "E${user.userid}${done.size}"); addProperty("title", def.get("title").asString)
                addProperty("addressId", req.param("addressId")!!.toInt()); addProperty("time", now())
            })
            bean("ExchangeResult", "exchangeTitle" to def.get("title").asString, "relaUrl" to "", "errorMsg" to "", "resultStatus" to 0)
        }
        r.get("ecom/exchangecode/record") { req -> page(exchanged[req.requireUser().userid].orEmpty(), req) }
        r.get("ecom/exchangecode/intro") { "兑换码由活动或客服发放，每个兑换码只能使用一次；实物兑换需要填写收货地址。" }

        // 商城
        r.get("ecom/mall/banner") { JsonArray() }
        r.get("ecom/mall/getSpuCategory") { data("mallCategories").asJsonArray.mapIndexed { i, c ->
            bean("MallCategory", "id" to i + 1, "categoryName" to c.asString, "sortFlag" to i, "putaway" to 1, "remark" to "") } }
        r.get("ecom/mall/skuList") { req ->
            val cat = req.param("spuCategoryId")?.toIntOrNull() ?: 1
            val sort = req.param("sortFlag")?.toIntOrNull() ?: 0
            val goods = data("mallSkus").asJsonArray.map { it.asJsonObject }.filter { it.get("category").asInt == cat }
                .let { l -> when (sort) { 1 -> l.sortedBy { it.get("salePrice").asInt }; 2 -> l.sortedByDescending { it.get("salePrice").asInt }; else -> l } }
                .map { g -> bean("MbaGoods", "id" to g.get("id").asInt, "spuId" to g.get("spuId").asInt, "skuName" to g.get("skuName").asString,
                    "spuName" to g.get("skuName").asString, "salePrice" to g.get("salePrice").asDouble, "salePriceName" to price(g.get("salePrice").asInt),
                    "mallSalePrice" to price(g.get("salePrice").asInt), "originalPriceName" to "", "image440" to "", "saleNum" to g.get("saleNum").asString,
                    "newUserSku" to false, "coinDeductAmountName" to "0", "detailUrl" to "") }
            page(goods, req)
        }
        r.get("ecom/mall/spuDetail") { req ->
            val g = data("mallSkus").asJsonArray.map { it.asJsonObject }.firstOrNull { it.get("spuId").asString == req.param("spuId") }
                ?: throw StubError(404, "商品不存在")
            val p = g.get("salePrice").asInt
            bean("MbaMallDetail", "id" to g.get("id").asInt, "spuId" to g.get("spuId").asString, "spuName" to g.get("skuName").asString,
                "skuName" to g.get("skuName").asString, "subTitle" to g.get("subTitle").asString, "salePrice" to p, "salePriceName" to price(p),
                "salePriceShortName" to price(p), "mallSalePrice" to price(p), "stock" to 99, "saleStatus" to 1, "skuId" to g.get("id").asInt, "saleNum" to g.get("saleNum").asInt,
                "spuStyle" to 1, "coverImage" to "", "image440" to "", "spuImg" to JsonArray(), "couponList" to JsonArray(),
                "skuList" to arr(listOf(bean("GoodsSku", "id" to g.get("id").asInt, "skuId" to g.get("id").asInt, "skuName" to g.get("skuName").asString,
                    "salePrice" to p, "salePriceName" to price(p), "stock" to 99, "spuStyle" to 1, "coinDeductAmountName" to "0",
                    "dsbExchangeAmountName" to "", "mallSalePrice" to price(p), "check" to false))),
                "relaSkuList" to JsonArray(), "newUserSku" to false, "consultDoc" to "", "freightName" to "包邮",
                "defaultAddress" to (req.user?.let { u -> addresses[u.userid].orEmpty().firstOrNull { it.get("defaultAddress").asBoolean } } ?: com.google.gson.JsonNull.INSTANCE))
        }

        // 学习提醒
        r.get("user/study/remind/get") { req -> reminders[req.requireUser().userid] ?: JsonObject() }
        r.post("user/study/remind/save") { req ->
            val user = req.requireUser()
            val names = listOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")
            reminders[user.userid] = ((req.body as? JsonObject)?.deepCopy() ?: JsonObject()).apply {
                addProperty("status", true)
                val days = get("applyDate")?.takeIf { it.isJsonPrimitive }?.asString.orEmpty().split(",").mapNotNull { it.trim().toIntOrNull() }
                addProperty("applyDateName", days.filter { it in 1..7 }.joinToString(",") { names[it - 1] })
            }
            Reply(null, "设置成功")
        }
        r.post("user/study/remind/close") { req -> reminders.remove(req.requireUser().userid); Reply(null, "已关闭") }
        r.get("dx/taskd/v3/reminderScheduleDaily") { bean("TaskStudyReminderDaily", "liveList" to JsonArray(), "examList" to JsonArray(), "dailyList" to JsonArray(), "taskDay" to now("yyyy-MM-dd")) }

        // 学习周报、邀请记录、意见反馈、帮助
        // 学习周报：用户上传的听课记录（秒）和交卷记录；本服务的记录都是本次运行里、也就是今天记下的
        r.get("studyreport/weekReport") { req ->
            val user = req.requireUser()
            val days = listOf("一", "二", "三", "四", "五", "六", "日")
            val today = (java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7
            val minutes = (MediaRoutes.progressesOf(user.userid).sumOf { it.get("timeLong")?.asInt ?: 0 } + 59) / 60
            val papers = QuestionRoutes.historiesOf(user.userid)
            val ques = papers.sumOf { it.get("examCnt")?.asInt ?: 0 }
            val right = papers.sumOf { it.get("correctCnt")?.asInt ?: 0 }
            bean("WeekReportV2", "stimulateInfo" to if (minutes + ques == 0) "本周还没有学习，开始学习吧" else "继续保持学习节奏",
                "courseTimeWeek" to minutes, "courseTimeWeekName" to minutes.toString(), "courseTimeWeekSuffix" to "分钟",
                "courseTimeWeekRankName" to "0%", "maxCourseTime" to minutes, "quesCntWeek" to ques, "quesErrorWeek" to ques - right,
                "quesCurrectRatio" to if (ques == 0) "0" else "${100 * right / ques}", "weekFormatName" to "本周",
                "dailyList" to arr(days.mapIndexed { i, d -> val m = if (i == today) minutes else 0
                    val date = java.util.Calendar.getInstance().apply { add(java.util.Calendar.DAY_OF_MONTH, i - today) }
                    bean("WeekReportItem", "courseTime" to m, "courseTimeName" to m.toString(), "courseTimeSuffix" to "分钟",
                        "studyDayName" to SimpleDateFormat("MM.dd", Locale.CHINA).format(date.time), "studyDayWeekName" to "周$d") }))
        }
        r.get("share/shareRegisterUserPage") { req -> req.requireUser(); page(emptyList(), req, 20) }
        r.post("common/feedback") { req ->
            val user = req.requireUser()
            feedbacks.getOrPut(user.userid) { mutableListOf() }.add((req.body as? JsonObject)?.deepCopy() ?: JsonObject())
            Reply(null, "提交成功")
        }
        // 帮助与反馈的常见问题：不带信封的 HelpQuesResp
        r.get("common/helpQues") {
            Raw("application/json; charset=utf-8", ApiStub.gson.toJson(JsonObject().apply { add("questions", data("helpQuestions")) }).toByteArray())
        }
        r.get("common/wx/isSetRemind") { false }

        // 错题/收藏的知识点树
        fun tree(subject: String) = bean("KnowSpecialTree", "id" to 0, "knowSpecialId" to 0, "knowSpecialName" to "全部", "subjectId" to (subject.toIntOrNull() ?: 1),
            "subList" to arr(data("knowTree").asJsonArray.mapIndexed { i, n ->
                bean("KnowSpecialTree", "id" to i + 1, "knowSpecialId" to i + 1, "knowSpecialName" to n.asString, "knowSpecialParentId" to 0,
                    "subjectId" to (subject.toIntOrNull() ?: 1), "subList" to JsonArray(), "specialAccuracy" to "0%", "remark" to "")
            }))
        r.get("ques/v5460/error/specialTree") { req -> tree(req.param("subjectId").orEmpty()) }
        r.get("ques/v5460/collect/specialTree") { req -> tree(req.param("subjectId").orEmpty()) }

        // 我的笔记：有笔记的课程（笔记由课程部分的 course/note/add 记下），编辑笔记
        r.post("course/note/list") { req ->
            val user = req.requireUser()
            val courses = StubData.get("course", "courses").asJsonObject
            // 课程类型筛选：0 为全部
            val type = (req.body as? JsonObject)?.get("courseType")?.asInt ?: 0
            CourseRoutes.notesOf(user.userid).toList().groupBy { it.get("courseId")?.asInt ?: 0 }
                .filter { (cid, _) -> type == 0 || courses.get(cid.toString())?.asJsonObject?.get("courseType")?.asInt == type }.map { (cid, ns) ->
                bean("MineNoteCourse", "courseId" to cid, "courseNoteCount" to ns.size, "updateTime" to now("yyyy-MM-dd HH:mm:ss"),
                    "courseTitle" to (courses.get(cid.toString())?.asJsonObject?.get("title")?.asString ?: ""))
            }
        }
        r.post("course/note/update") { req ->
            val user = req.requireUser()
            val body = req.body as? JsonObject ?: throw StubError(400, "笔记不存在")
            val note = CourseRoutes.notesOf(user.userid).firstOrNull { it.get("noteId")?.asInt == body.get("noteId")?.asInt } ?: throw StubError(404, "笔记不存在")
            synchronized(note) { listOf("text", "image", "label").forEach { k -> body.get(k)?.let { note.add(k, it.deepCopy()) } } }
            true
        }

        // 下载管理：课程分类
        r.get("course/getCourseTypeV525") {
            data("courseTypes").asJsonArray.mapIndexed { i, t -> bean("CourseType", "id" to i + 1, "name" to t.asString, "type" to i + 1, "majorFlag" to 1) }
        }
    }
}
