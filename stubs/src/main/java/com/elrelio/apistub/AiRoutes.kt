/*
 * The API stand-in's endpoints of the AI Q&A part (the aianswer endpoints): chat histories and
 * their messages, questions answered from the content of apistub/ai.json that matches them (text, or the question
 * list found in the question bank, apistub/question.json, for the text the photo search reads from a picture), question confirmation,
 * shortcuts, like/dislike, the free school-selection count, the school-selection flow (filter
 * cards, target score, matched and target schools, plan generation), the background survey, the
 * school report and the specialty intros.
 * An AI reply is not returned by the ask itself: the ask returns the user's own message id, and the
 * reply is then pushed to the user's IM account from the "aianswer" account (see pushAnswer), as
 * the app expects, and loaded by the app through getMessageDetail.
 * State kept per user: histories with their messages, the free count, the target school, survey
 * answers.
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

object AiRoutes : Routes {

    class History(val userid: Int, val id: Int, val sourceType: Int, val quesId: Long, val created: Long) {
        val messages = mutableListOf<JsonObject>()
        var enableThinking = false
        var reduceFreeCnt = false
        /** The qa topic of the chat's last question that had one (a shortcut chip follows it up). */
        var topic: JsonObject? = null
        /** The major chosen in school selection (a "schoolFlow" option) and the target score typed. */
        var major: String? = null
        var score = 0
    }

    private val histories = ConcurrentHashMap<Int, History>()
    private val messages = ConcurrentHashMap<Int, JsonObject>()
    private val historyIds = AtomicInteger(100)
    private val msgIds = AtomicInteger(1000)
    private val freeCount = ConcurrentHashMap<Int, Int>()
    private val targetSchool = ConcurrentHashMap<Int, JsonObject>()
    private val surveys = ConcurrentHashMap<Int, JsonObject>()
    /** The study plan generated for a user (aidx/getStagePlanList), made for the target school of that time. */
    private val stagePlans = ConcurrentHashMap<Int, JsonArray>()

    override fun reset() {
        listOf(histories, messages, freeCount, targetSchool, surveys, stagePlans, matchedSchools).forEach { it.clear() }
        historyIds.set(100)
        msgIds.set(1000)
    }

    private fun data(key: String): JsonElement = StubData.get("ai", key)
    private fun day(t: Long) = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(t))

    /** School-selection sessions left without Plus (aianswer/getUserAiAnswerCnt). */
    fun freeCountOf(userid: Int): Int = freeCount.getOrPut(userid) { data("freeSelectSchoolCount").asInt }

    private fun history(req: Req, id: Int?): History {
        val user = req.requireUser()
        val h = id?.let { histories[it] } ?: throw StubError(400, "会话不存在")
        if (h.userid != user.userid) throw StubError(400, "会话不存在")
        return h
    }

    private fun historyVo(h: History): JsonObject = JsonObject().apply {
        val first = h.messages.firstOrNull { it.get("msgFrom").asInt == 1 }
        addProperty("id", h.id)
        addProperty("askCnt", h.messages.count { it.get("msgFrom").asInt == 1 })
        addProperty("askEnable", true)
        addProperty("quesId", h.quesId)
        addProperty("sessionExpired", false)
        addProperty("sessionId", h.id.toString())
        addProperty("sourceType", h.sourceType)
        addProperty("imgUrl", first?.get("imgUrl")?.takeUnless { it.isJsonNull }?.asString)
        addProperty("inputContent", first?.get("msgContent")?.takeUnless { it.isJsonNull }?.asString ?: "新对话")
        addProperty("historyDate", day(h.created))
        addProperty("schoolName", "")
        addProperty("projectTypeName", "")
        addProperty("schoolLevelName", "")
        addProperty("majorTypeName", "")
        addProperty("choiceSchoolStatus", 0)
        addProperty("choiceSchoolStatusName", "")
        addProperty("aimScore", 0)
        addProperty("selectSchoolCount", freeCountOf(h.userid))
        addProperty("aiChoiceSchoolLeftCnt", freeCountOf(h.userid))
        addProperty("reduceFreeCntFlag", h.reduceFreeCnt)
        addProperty("enableThinking", h.enableThinking)
        // Where the history list reopens this chat (the AI chat route with its id).
        addProperty("routerPath", "https://www.example.com/ai_qa_home?historyId=${h.id}&sourceType=${h.sourceType}")
    }

    /** A message of history h, from the user (msgFrom 1) or the AI (2), with every field the app reads. */
    private fun newMessage(h: History, fromUser: Boolean, answerType: Int, text: String?): JsonObject {
        val m = data("messageTemplate").asJsonObject.deepCopy()
        val id = msgIds.incrementAndGet()
        m.addProperty("id", id)
        m.addProperty("historyId", h.id)
        m.addProperty("sourceType", h.sourceType)
        m.addProperty("msgFrom", if (fromUser) 1 else 2)
        m.addProperty("answerType", answerType)
        m.addProperty("msgContent", text)
        // The input stays locked from the user's message until the reply arrives.
        m.addProperty("inputEnableFlag", !fromUser)
        h.messages.add(m)
        messages[id] = m
        return m
    }

    private fun norm(s: String) = s.lowercase(Locale.ROOT).replace(Regex("\\s"), "")

    /** The entry of ai.json's "qa" whose keywords occur in the question (most keywords wins), or null. */
    private fun matchQa(question: String): JsonObject? {
        val q = norm(question)
        return data("qa").asJsonArray.map { it.asJsonObject }
            .map { e -> e to e.getAsJsonArray("keywords").count { q.contains(norm(it.asString)) } }
            .filter { it.second > 0 }
            .maxByOrNull { it.second }?.first
    }

    /**
     * The AI reply to a question: the matching content of the data file, or the "not understood" card.
     * A shortcut chip (shortcutType 1 "another example", 2 "a similar question") follows up the topic
     * of the chat's last question that had one.
     */
    private fun answer(h: History, question: String, shortcutType: Int? = null): JsonObject {
        val qa = if (shortcutType == 1 || shortcutType == 2) h.topic else matchQa(question)?.also { h.topic = it }
        if (qa != null && (shortcutType == 1 || shortcutType == 2)) {
            return newMessage(h, false, 0, qa.get(if (shortcutType == 1) "example" else "similar").asString).apply { addProperty("shortcutType", shortcutType) }
        }
        if (qa == null) {
            val m = newMessage(h, false, -1, data("notUnderstood").asString)
            m.add("aiAnswerChoiceFailVo", JsonObject().apply {
                addProperty("wechatCrmKey", data("teacherCrmKey").asString)
                addProperty("editFlag", false)
            })
            return m
        }
        return newMessage(h, false, 0, qa.get("answer").asString)
    }

    /**
     * Sends the reply to the user's IM account from "aianswer": a custom message whose data is the
     * JSON the app's MsgParser reads ({"style":9,"content":"{historyId,msgId}"}).
     */
    private fun pushAnswer(user: Account, h: History, reply: JsonObject) {
        val content = JsonObject().apply {
            addProperty("historyId", h.id)
            addProperty("msgId", reply.get("id").asInt)
        }
        val body = JsonObject().apply {
            addProperty("style", 9)
            addProperty("content", content.toString())
        }
        ImPush.deliver("aianswer", user, body.toString().toByteArray(Charsets.UTF_8))
    }

    /**
     * The text "read" from the picture the user sent (an upload kept by the COS stand-in), as the
     * photo search reads it (QuestionRoutes.ocr: from the picture's colours); null when it can't be read.
     */
    private fun ocrText(imgUrl: String?): String? =
        imgUrl?.let { url -> runCatching { QuestionRoutes.ocr(url).joinToString("\n") }.getOrNull() }

    private fun question(key: String): JsonElement = StubData.get("question", key)

    /** The question bank's question as the chat shows it (ai.json's "quesTemplate" filled from question.json). */
    private fun ques(q: JsonObject): JsonObject = data("quesTemplate").asJsonObject.deepCopy().apply {
        val subject = q.get("subject").asInt
        val know = question("trees").asJsonObject.getAsJsonArray(subject.toString())?.flatMap { it.asJsonObject.getAsJsonArray("children") }
            ?.map { it.asJsonObject }?.firstOrNull { it.get("id").asInt == q.get("knowSpecialId").asInt }
        listOf("id", "content", "analysis", "sign", "quesType").forEach { k -> q.get(k)?.let { add(k, it) } }
        addProperty("title", q.get("content").asString.take(12))
        addProperty("knowId", q.get("knowSpecialId").asInt)
        addProperty("knowName", know?.get("name")?.asString ?: "")
        addProperty("quesTypeName", question("typeNames").asJsonObject.get(q.get("quesType").asString)?.asString ?: "")
        addProperty("subject", question("subjects").asJsonArray.map { it.asJsonObject }.firstOrNull { it.get("subject").asInt == subject }?.get("subjectName")?.asString ?: "")
        add("optionList", q.get("options")?.deepCopy() ?: JsonArray())
    }

    /** The bank's questions whose wording the text holds (or that hold the text). */
    private fun questionsFor(text: String): JsonArray {
        val t = norm(text)
        return JsonArray().apply {
            question("questions").asJsonArray.map { it.asJsonObject }
                .filter { e -> t.isNotEmpty() && norm(e.get("content").asString).let { t.contains(it) || it.contains(t) } }
                .forEach { add(ques(it)) }
        }
    }

    private fun questionById(id: Long): JsonObject? = question("questions").asJsonArray.map { it.asJsonObject }
        .firstOrNull { it.get("id").asLong == id }?.let { ques(it) }

    /** A bank question's explanation; its qa topic (from its knowledge point and wording) is the chat's topic from then on. */
    private fun explain(h: History, q: JsonObject): JsonObject {
        matchQa(q.get("knowName").asString + q.get("content").asString)?.let { h.topic = it }
        return newMessage(h, false, 0, "## 解题思路\n\n${q.get("analysis").asString}\n\n**答案：${q.get("sign")?.takeUnless { it.isJsonNull }?.asString ?: ""}**")
    }

    override fun register(r: Router) {
        r.get("aianswer/initAiAnswerHistory") { req ->
            val user = req.requireUser()
            req.param("id")?.toIntOrNull()?.let { id ->
                return@get historyVo(history(req, id))
            }
            val sourceType = req.param("sourceType")?.toIntOrNull() ?: 0
            val quesId = req.param("quesId")?.toLongOrNull() ?: 0L
            val h = History(user.userid, historyIds.incrementAndGet(), sourceType, quesId, System.currentTimeMillis())
            histories[h.id] = h
            when (sourceType) {
                // School selection (4) and target school (5) use one free count each.
                4, 5 -> {
                    val left = freeCountOf(user.userid)
                    if (left > 0) {
                        freeCount[user.userid] = left - 1
                        h.reduceFreeCnt = true
                    }
                    val first = schoolStep(h, data("schoolFlow").asJsonArray.first().asJsonObject)
                    // The opening card reaches the app as a push of the AI account, sent once the app
                    // has this answer (it ignores pushes of sessions it doesn't know yet).
                    Thread { Thread.sleep(500); pushAnswer(user, h, first) }.apply { isDaemon = true }.start()
                }
                // A question opened from its analysis: the question, then its explanation.
                3 -> questionById(quesId)?.let { e ->
                    newMessage(h, true, 0, e.get("content").asString)
                    explain(h, e)
                }
            }
            historyVo(h)
        }
        r.get("aianswer/getMessagesList") { req -> history(req, req.param("historyId")?.toIntOrNull()).messages }
        r.get("aianswer/getMessageDetail") { req ->
            val user = req.requireUser()
            val m = messages[req.param("messageId")?.toIntOrNull() ?: -1] ?: throw StubError(400, "消息不存在")
            if (histories[m.get("historyId").asInt]?.userid != user.userid) throw StubError(400, "消息不存在")
            m
        }
        r.post("aianswer/sendAiAsk") { req ->
            val user = req.requireUser()
            val h = history(req, req.param("historyId")?.toIntOrNull())
            val text = req.param("msgContent").orEmpty()
            val shortcut = req.param("shortcutType")?.toIntOrNull()
            val mine = newMessage(h, true, 0, text).apply { addProperty("shortcutType", shortcut ?: 0) }
            val reply = if (h.sourceType == 4 || h.sourceType == 5) schoolAnswer(h, req) else answer(h, text, shortcut)
            // the AI answers after the user's message has been taken
            Thread { Thread.sleep(500); pushAnswer(user, h, reply) }.apply { isDaemon = true }.start()
            mine.get("id").asInt
        }
        r.post("aianswer/searchQuesList") { req ->
            val user = req.requireUser()
            val h = history(req, req.param("historyId")?.toIntOrNull())
            val imgUrl = req.param("imgUrl")?.takeIf { it.isNotEmpty() }
            val text = req.param("inputContent")?.takeIf { it.isNotEmpty() } ?: ocrText(imgUrl).orEmpty()
            val mine = newMessage(h, true, 0, text)
            if (imgUrl != null) {
                mine.addProperty("sendType", 1)
                mine.addProperty("imgUrl", imgUrl)
            }
            val found = questionsFor(text)
            val reply = if (found.size() == 0) answer(h, text) else newMessage(h, false, 100, null).apply { add("searchQuesList", found) }
            Thread { Thread.sleep(500); pushAnswer(user, h, reply) }.apply { isDaemon = true }.start()
            mine.get("id").asInt
        }
        r.get("aianswer/choiceAskQues") { req ->
            val user = req.requireUser()
            val h = history(req, req.param("historyId")?.toIntOrNull())
            val e = questionById(req.param("quesId")?.toLongOrNull() ?: -1) ?: throw StubError(400, "题目不存在")
            val reply = explain(h, e)
            pushAnswer(user, h, reply)
            reply.get("id").asInt
        }
        r.get("aianswer/getShortcutList") { req -> history(req, req.param("historyId")?.toIntOrNull()); data("shortcuts") }
        r.post("aianswer/feedbackSubmit") { req ->
            req.requireUser()
            val m = messages[req.param("msgId")?.toIntOrNull() ?: -1] ?: throw StubError(400, "消息不存在")
            m.addProperty("likeStatus", req.param("likeStatus")?.toIntOrNull() ?: 0)
            true
        }
        r.get("aianswer/getFeedbackReasonList") { data("feedbackReasons") }
        r.get("aianswer/getUserAiAnswerCnt") { req -> freeCountOf(req.requireUser().userid) }
        r.get("aianswer/initEnableThinking") { req ->
            history(req, req.param("historyId")?.toIntOrNull()).enableThinking = req.param("enableThinking") == "true"
            null
        }
        r.get("aianswer/getHistoryList") { req ->
            val user = req.requireUser()
            histories.values.filter { it.userid == user.userid && it.messages.isNotEmpty() }
                .sortedByDescending { it.id }
                .groupBy { day(it.created) }
                .map { (date, list) ->
                    JsonObject().apply {
                        addProperty("historyCnt", list.size)
                        addProperty("historyDateStr", date)
                        add("historyList", JsonArray().apply { list.forEach { add(historyVo(it)) } })
                    }
                }
        }
        registerSchool(r)
    }

    // ---------------------------------------------------------------- school selection

    /** Adds the AI message of one step of ai.json's "schoolFlow". */
    private fun schoolStep(h: History, step: JsonObject): JsonObject {
        val m = newMessage(h, false, step.get("answerType").asInt, step.get("msgContent")?.asString)
        step.entrySet().filter { it.key !in setOf("answerType", "msgContent", "afterOption") }
            .forEach { m.add(it.key, it.value.deepCopy()) }
        return m
    }

    /**
     * The next step after the user answered: the step named for the chosen option type, else the next
     * one; a score typed at the target-score step gets the schools matched to it; past the flow, the
     * Q&A answer.
     */
    private fun schoolAnswer(h: History, req: Req): JsonObject {
        val flow = data("schoolFlow").asJsonArray.map { it.asJsonObject }
        val mine = h.messages.last()
        val done = h.messages.count { it.get("msgFrom").asInt == 2 }
        val option = req.param("optionBusinessType")?.toIntOrNull()
        val text = req.param("msgContent").orEmpty()
        val lastAi = h.messages.lastOrNull { it.get("msgFrom").asInt == 2 }
        // the major card's option chosen: the schools matched later are of that major
        flow.first().getAsJsonObject("choiceSchoolQues").getAsJsonArray("choiceSchoolQuesOptionList").map { it.asJsonObject }
            .firstOrNull { it.get("optionBusinessType").asInt == option }?.let { h.major = it.get("optionContent").asString }
        if (lastAi?.get("answerType")?.asInt == 103 && text.toIntOrNull() != null) return matchSchools(h, text.toInt())
        val step = flow.firstOrNull { it.get("afterOption")?.asInt == option && option != null }
            ?: flow.getOrNull(done) ?: return answer(h, mine.get("msgContent")?.takeUnless { it.isJsonNull }?.asString.orEmpty())
        return schoolStep(h, step)
    }

    /** The schools matched per history (their reports follow them). */
    private val matchedSchools = ConcurrentHashMap<Int, List<JsonObject>>()

    /**
     * The schools of the major chosen whose score line the target reaches or nearly reaches (within 10): above the target
     * a reach ("冲刺"), within 10 below a match ("稳妥"), further below a safe choice ("保底"); none: the
     * "no school matched" card, which can be retried.
     */
    private fun matchSchools(h: History, score: Int): JsonObject {
        h.score = score
        val schools = data("schools").asJsonArray.map { it.asJsonObject.deepCopy() }
            .filter { it.get("gradeLine").asInt <= score + 10 && (h.major == null || it.get("majorType").asString == h.major) }
            .sortedByDescending { it.get("gradeLine").asInt }
            .onEach {
                val line = it.get("gradeLine").asInt
                val (level, name) = when { line > score -> 1 to "冲刺"; line >= score - 10 -> 2 to "稳妥"; else -> 3 to "保底" }
                it.addProperty("schoolLevel", level); it.addProperty("schoolLevelName", name)
                it.addProperty("historyId", h.id)
            }
        matchedSchools[h.id] = schools
        if (schools.isEmpty()) return newMessage(h, false, -2, data("noSchoolMatched").asString).apply {
            add("aiAnswerChoiceFailVo", JsonObject().apply { addProperty("wechatCrmKey", data("teacherCrmKey").asString); addProperty("editFlag", true) })
        }
        return newMessage(h, false, 104, "目标总分${score}分，为你匹配到以下院校：").apply {
            add("userMatchSchoolList", JsonArray().apply { schools.forEach { add(it) } })
        }
    }

    /**
     * The report of one school for a history: the background match computed from the survey answers
     * (work years, education) against the school's level, and the score advice from its score line,
     * its admitted students' average and the target score of the history.
     */
    private fun schoolReport(h: Int, userid: Int, school: JsonObject): JsonObject {
        val answers = surveys[userid]?.getAsJsonArray("quesList")?.associate { q ->
            q.asJsonObject.get("id").asInt to (q.asJsonObject.get("userSign")?.takeUnless { it.isJsonNull }?.asString ?: "")
        }.orEmpty()
        val work = mapOf("A" to 60, "B" to 80, "C" to 90)[answers[1]] ?: 0
        val study = mapOf("A" to 75, "B" to 90)[answers[2]] ?: 0
        val edu = 70
        val line = school.get("gradeLine").asInt
        val name = school.get("schoolName").asString
        val avg = school.get("matriculateScore").asInt
        val aim = histories[h]?.score?.takeIf { it > 0 } ?: line
        // a reach school asks more of the background than a safe one
        val match = ((work + study + edu) / 3 - (2 - (school.get("schoolLevel")?.asInt ?: 2)) * 5).coerceIn(0, 100)
        return data("schoolReport").asJsonObject.deepCopy().apply {
            addProperty("historyId", h)
            addProperty("schoolId", school.get("schoolId").asInt)
            add("aiAnswerSchoolVo", school.deepCopy())
            addProperty("schoolLevelName", school.get("schoolLevelName")?.asString ?: "")
            addProperty("backgroundMatchScore", match)
            addProperty("backgroundMatchScoreName", match.toString())
            addProperty("generalComment", if (match >= 75) "背景与${name}的要求较为匹配" else "背景与${name}的要求有差距，需在笔试中拉开分数")
            addProperty("workScore", work); addProperty("workScoreName", work)
            addProperty("studyScore", study); addProperty("studyScoreName", study)
            addProperty("eduScore", edu); addProperty("eduScoreName", edu)
            addProperty("scoreRule", "总分不低于${line}分，单科达国家线")
            addProperty("suggestScore", "建议目标分 ${line + 25} 分以上")
            addProperty("historyScore", "近三年复试线 ${school.get("historyScore").asString}")
            addProperty("matriculateScore", "录取平均分 $avg")
            addProperty("examSuggest", if (aim >= avg) "目标分 $aim 分已高于${name}录取平均分 $avg 分，保持各科正确率，写作与英语稳住总分。"
                else "目标分 $aim 分比${name}录取平均分低 ${avg - aim} 分，数学是提分关键，建议每天一小时专项练习。")
            addProperty("aiSuggest", (if (match >= 75) "你的背景符合院校偏好，" else "你的背景与院校偏好有差距，") +
                if (aim >= line + 25) "目标分 $aim 分已达到建议分，笔试把握较大。" else "笔试达到 ${line + 25} 分把握较大，比目标分 $aim 分还差 ${line + 25 - aim} 分。")
            // the report can be read once the survey is answered: then its analysis is done (2)
            addProperty("reportStatus", if (answers.isNotEmpty()) 2 else 0)
        }
    }

    /** The schools a history's report covers: those matched in it, else the user's target school. */
    private fun reportSchools(h: History): List<JsonObject> =
        matchedSchools[h.id] ?: listOfNotNull(targetSchool[h.userid]?.let { t ->
            data("schools").asJsonArray.map { it.asJsonObject }.firstOrNull { it.get("schoolId").asInt == t.get("schoolId")?.asInt }
        })

    private fun registerSchool(r: Router) {
        r.get("aianswer/getChoiceSchoolQues") { req ->
            val type = req.param("quesBusinessType")?.toIntOrNull()
            data("choiceSchoolQues").asJsonArray.map { it.asJsonObject }
                .firstOrNull { it.get("quesBusinessType").asInt == type } ?: throw StubError(400, "问题不存在")
        }
        r.post("aianswer/updateChoiceSchoolQues") { req -> req.requireUser(); true }
        r.post("aianswer/aiAnswerConfirmScore") { req ->
            val h = history(req, req.param("historyId")?.toIntOrNull())
            val score = req.param("totalScore")?.toIntOrNull() ?: throw StubError(400, "请输入目标分数")
            // The app loads the returned message itself, so nothing is pushed.
            matchSchools(h, score).get("id").asInt
        }
        r.get("aianswer/getUserTargetSchool") { req -> targetSchool[req.requireUser().userid] }
        r.post("aianswer/setUserTargetSchool") { req ->
            val user = req.requireUser()
            val school = (req.body as? JsonObject)?.deepCopy() ?: throw StubError(400, "请选择院校")
            school.addProperty("userTargetSchoolFlag", true)
            targetSchool[user.userid] = school
            val h = history(req, school.get("historyId")?.asInt)
            val m = newMessage(h, false, 101, null)
            m.add("userTargetSchoolVo", school.deepCopy())
            // then the AI offers a study plan for this target (status 0: the "generate" button)
            val plan = newMessage(h, false, 105, "已为你设定目标院校，是否生成专属学习规划？")
            plan.add("aiAnswerDxPlanStatusVo", JsonObject().apply { addProperty("dxplanStatus", 0) })
            Thread { Thread.sleep(500); pushAnswer(user, h, plan) }.apply { isDaemon = true }.start()
            m.get("id").asInt
        }
        r.get("aianswer/checkAidxPlan") { req -> history(req, req.param("historyId")?.toIntOrNull()); 1 }
        r.get("aianswer/generateAidxPlan") { req ->
            val h = history(req, req.param("historyId")?.toIntOrNull())
            val m = newMessage(h, false, 105, null)
            m.add("aiAnswerDxPlanStatusVo", JsonObject().apply { addProperty("dxplanStatus", 2) })
            val school = targetSchool[h.userid]?.get("schoolName")?.asString ?: "目标院校"
            stagePlans[h.userid] = JsonArray().apply {
                data("stagePlan").asJsonArray.forEach { add(ApiStub.gson.fromJson(it.toString().replace("{school}", school), JsonObject::class.java)) }
            }
            m.get("id").asInt
        }
        // The plan preview: the generated plan's stages; "go study" leads to the AI class plan.
        r.get("aidx/getStagePlanList") { req ->
            val user = req.requireUser()
            JsonObject().apply {
                addProperty("routerUrl", "https://www.example.com/ai_class_plan")
                addProperty("hasBuy", StudyRoutes.hasAiRoles(user.userid))
                add("stageList", stagePlans[user.userid]?.deepCopy() ?: JsonArray())
            }
        }
        r.get("aianswer/choiceSchoolDialog") { req ->
            val user = req.requireUser()
            JsonObject().apply {
                addProperty("wechatCrmKey", data("teacherCrmKey").asString)
                addProperty("hasAimScoreFlag", false)
                addProperty("hasTargetSchoolFlag", targetSchool.containsKey(user.userid))
            }
        }
        r.get("aianswer/getChoiceSurvey") { req ->
            req.requireUser()
            data("survey").asJsonObject.apply { addProperty("historyId", req.param("historyId")?.toLongOrNull() ?: 0) }
        }
        r.get("aianswer/getLastChoiceSurveyRecord") { req -> surveys[req.requireUser().userid] }
        r.post("aianswer/submitChoiceSurveyAnswer") { req ->
            surveys[req.requireUser().userid] = (req.body as? JsonObject)?.deepCopy() ?: throw StubError(400, "请完成问卷")
            true
        }
        r.get("aianswer/getChoiceSchoolReport") { req ->
            val h = history(req, req.param("historyId")?.toIntOrNull())
            reportSchools(h).map { schoolReport(h.id, h.userid, it) }
        }
        r.get("aianswer/getChoiceSchoolAIAnalysis") { req ->
            val h = history(req, req.param("historyId")?.toIntOrNull())
            reportSchools(h).map { schoolReport(h.id, h.userid, it) }
        }
        r.get("aianswer/retryChoiceSchoolAIAnalysis") { req -> req.requireUser(); true }
        r.get("aianswer/getQuesContentDetail") { req ->
            val type = req.param("quesBusinessType")
            data("specialtyIntro").asJsonObject.get(type) ?: throw StubError(400, "暂无介绍")
        }
    }
}
