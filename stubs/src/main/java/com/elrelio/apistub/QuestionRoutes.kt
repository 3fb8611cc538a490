/*
 * The API stand-in's endpoints of the subjects and knowledge trees, papers
 * and practice sets built from the question data (choice, cloze, reading, subjective) with their
 * keys, answer submission scored against those keys, the history/report, wrong and collect books,
 * comments, feedback, printing, text and photo search (OCR derived from the uploaded image), the
 * AI-grading quota (counts down, refuses at zero) and its log, study-situation and AI weekly report
 * (members only), and the paid teacher-correction service. Data: apistub/question.json (content, "colourCodes" for photo OCR, and
 * "templates": every bean with its non-null fields at empty values, so the app's Kotlin beans get
 * no null where they declare none).
 */
package com.elrelio.apistub

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

object QuestionRoutes : Routes {

    /** AI grading refused: no quota left (the app shows its quota dialog on this code). */
    const val CODE_AI_QUOTA_EMPTY = 40099

    private class History(val id: Int, val userid: Int, val subject: Int, val storeType: Int, val source: Int, val detail: JsonObject, val time: Long)

    private val historyIds = AtomicInteger(9000)
    private val commentIds = AtomicInteger(700)
    /** userid -> submitted papers, newest last */
    private val histories = ConcurrentHashMap<Int, MutableList<History>>()
    /** userid -> quesId -> times answered wrongly */
    private val wrongs = ConcurrentHashMap<Int, MutableMap<Int, Int>>()
    /** userid -> collected question ids (insertion order) */
    private val collects = ConcurrentHashMap<Int, LinkedHashSet<Int>>()
    /** userid -> AI gradings left this month (starts at the data file's quota) */
    private val aiQuota = ConcurrentHashMap<Int, Int>()
    /** userid -> quota change log (newest first) */
    private val aiLog = ConcurrentHashMap<Int, MutableList<JsonObject>>()
    /** userids made plus members by a test */
    private val plusMembers = ConcurrentHashMap.newKeySet<Int>()
    /** quesId -> comments (shared by all users) */
    private val comments = ConcurrentHashMap<Int, MutableList<JsonObject>>()
    /** feedback the app sent: (userid, fields) */
    val feedbacks: MutableList<Pair<Int, Map<String, String>>> = java.util.Collections.synchronizedList(mutableListOf())
    /** userid -> text of the last photographed answer sent to "search question by answer" */
    private val answerSearches = ConcurrentHashMap<Int, String>()
    /** userid -> subject -> the paper chosen as its random-practice bank */
    private val randomBanks = ConcurrentHashMap<Int, MutableMap<Int, Int>>()
    /** userid -> subject -> the practice setting saved (configKnowSpecial/save body) */
    private val quesSettings = ConcurrentHashMap<Int, MutableMap<Int, JsonObject>>()
    /** userid -> subject -> the custom set saved: (knowledge ids, store ids) */
    private val customSets = ConcurrentHashMap<Int, MutableMap<Int, Pair<Set<Int>, Set<Int>>>>()
    /** userid -> correction tasks submitted (pgTaskId -> quesId -> answer) */
    private val corrections = ConcurrentHashMap<Int, MutableMap<Long, MutableMap<Int, JsonObject>>>()
    /** userid -> paperId -> the study task (taskdRelaId) the paper was last opened from, till it is handed in */
    private val taskPapers = ConcurrentHashMap<Int, MutableMap<Int, String>>()

    override fun reset() {
        histories.clear(); wrongs.clear(); collects.clear(); aiQuota.clear(); aiLog.clear()
        plusMembers.clear(); comments.clear(); feedbacks.clear(); answerSearches.clear(); corrections.clear()
        randomBanks.clear(); quesSettings.clear(); customSets.clear(); taskPapers.clear()
    }

    // ---- test hooks (src/test only) ----

    /** Makes [userid] a plus member (or not) for this part's member-only answers. */
    fun setPlusMember(userid: Int, member: Boolean) {
        if (member) plusMembers.add(userid) else plusMembers.remove(userid)
    }

    /** Sets the AI gradings left for [userid]. */
    fun setAiQuota(userid: Int, count: Int) {
        aiQuota[userid] = count
    }

    fun aiQuotaOf(userid: Int): Int = quotaOf(userid)

    /** The history entries (QuesHistory JSON) of [userid], oldest first. */
    fun historiesOf(userid: Int): List<JsonObject> = histories[userid].orEmpty().map { historyItem(it) }

    /** [userid]'s mastery of knowledge point [know] as it stands now (as a hand-in's report gives it). */
    fun degreeOf(userid: Int, know: Int): Int = progress(userid, questions().filter { it.int("knowSpecialId") == know }).degree

    /** Ids of the questions [userid] answered wrongly. */
    fun wrongIdsOf(userid: Int): Set<Int> = wrongs[userid].orEmpty().keys.toSet()

    /** Ids of the questions [userid] collected. */
    fun collectIdsOf(userid: Int): Set<Int> = collects[userid].orEmpty().toSet()

    /** The practice setting [userid] saved for [subject] (the configKnowSpecial/save body), or null. */
    fun quesSettingOf(userid: Int, subject: Int): JsonObject? = quesSettings[userid]?.get(subject)

    /** The knowledge ids and bank ids [userid] saved on the custom setting screen for [subject], or null. */
    fun customSetOf(userid: Int, subject: Int): Pair<Set<Int>, Set<Int>>? = customSets[userid]?.get(subject)

    // ---- data ----

    /** The data file, read once (never mutated here: answers are built as new objects). */
    private val data: JsonObject by lazy { StubData.file("question") }
    private fun tpl(name: String): JsonObject = data.getAsJsonObject("templates").getAsJsonObject(name)?.deepCopy() ?: JsonObject()
    private fun questions(): List<JsonObject> = data.getAsJsonArray("questions").map { it.asJsonObject }
    private fun question(id: Int): JsonObject? = questions().firstOrNull { it.int("id") == id }
    private fun papers(): List<JsonObject> = data.getAsJsonArray("papers").map { it.asJsonObject }
    private fun typeName(type: Int): String = data.getAsJsonObject("typeNames").get(type.toString())?.asString ?: ""
    /** A subject's name: MBA's "subjects", or another project's own ("projectSubjects"). */
    private fun subjectName(subject: Int): String =
        (data.getAsJsonArray("subjects") + data.getAsJsonObject("projectSubjects").entrySet().flatMap { it.value.asJsonArray }).map { it.asJsonObject }.firstOrNull { it.int("subject") == subject }?.str("subjectName") ?: ""

    private fun JsonObject.int(name: String): Int = get(name)?.takeUnless { it.isJsonNull }?.asInt ?: 0
    private fun JsonObject.str(name: String): String = get(name)?.takeUnless { it.isJsonNull }?.asString ?: ""
    private fun JsonObject.arr(name: String): JsonArray = (get(name) as? JsonArray) ?: JsonArray()
    private fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().also { o -> pairs.forEach { (k, v) -> o.add(k, json(v)) } }
    private fun json(v: Any?): JsonElement = when (v) {
        null -> JsonNull.INSTANCE
        is JsonElement -> v
        else -> ApiStub.gson.toJsonTree(v)
    }
    private fun JsonObject.merge(vararg pairs: Pair<String, Any?>): JsonObject = apply { pairs.forEach { (k, v) -> add(k, json(v)) } }

    /** An in-app link as the app's router reads it (https://www.<web_domain>.com/<path>); the GK project (majorflag 32) of [req] opens only its own "/gk" paths. */
    private fun link(path: String, req: Req? = null): String =
        "https://www.${System.getProperty("mba.web_domain") ?: "example"}.com/${if (req != null && StartRoutes.projectOf(req) == 32) "gk/" else ""}$path"

    private fun isSubjective(type: Int) = type in setOf(5, 6, 7, 8, 9)
    private fun hasChildren(q: JsonObject) = q.arr("children").size() > 0
    private fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date())

    /** Every answerable id (question, or each child) to its key. */
    private fun keys(): Map<Int, String> {
        val m = HashMap<Int, String>()
        for (q in questions()) {
            if (hasChildren(q)) q.arr("children").forEach { m[it.asJsonObject.int("id")] = it.asJsonObject.str("sign") }
            else m[q.int("id")] = q.str("sign")
        }
        return m
    }

    /** The parent question of an answer id (the question itself, or the one holding that child). */
    private fun parentOf(answerId: Int): JsonObject? = questions().firstOrNull { q ->
        q.int("id") == answerId || q.arr("children").any { it.asJsonObject.int("id") == answerId }
    }

    // ---- bean builders ----

    private fun optionList(q: JsonObject): JsonArray = JsonArray().also { a ->
        q.arr("options").forEach { o -> a.add(tpl("Option").merge("sign" to o.asJsonObject.str("sign"), "signShow" to o.asJsonObject.str("signShow"), "content" to o.asJsonObject.str("content"))) }
    }

    private fun knowName(id: Int): String {
        for ((_, v) in data.getAsJsonObject("trees").entrySet()) for (n in v.asJsonArray) {
            val node = n.asJsonObject
            if (node.int("id") == id) return node.str("name")
            node.arr("children").forEach { if (it.asJsonObject.int("id") == id) return it.asJsonObject.str("name") }
        }
        return ""
    }

    private fun quesDetail(q: JsonObject, userid: Int?, paperName: String = ""): JsonObject {
        val type = q.int("quesType")
        val children = JsonArray()
        q.arr("children").forEachIndexed { i, c ->
            val child = c.asJsonObject
            children.add(tpl("QuesChild").merge(
                "id" to child.int("id"), "parentId" to q.int("id"), "parentType" to type, "quesType" to 1,
                "content" to child.str("content").ifEmpty { "(${i + 1})" }, "title" to "第${i + 1}题",
                "optionList" to optionList(child), "options" to child.arr("options").joinToString(";") { it.asJsonObject.str("sign") },
                "sign" to child.str("sign"), "analysis" to child.str("analysis"), "subject" to q.int("subject"),
                "knowId" to q.int("knowSpecialId"), "knowName" to knowName(q.int("knowSpecialId")), "paperName" to paperName,
                "userCollect" to false, "userSign" to "", "accuracy" to "60%", "accuracyNum" to 60, "errorLikelyOption" to "",
                "knowSpecialNameList" to listOf(knowName(q.int("knowSpecialId")))))
        }
        return tpl("QuesDetail").merge(
            "id" to q.int("id"), "content" to q.str("content"), "quesType" to type, "quesTypeName" to typeName(type),
            "optionList" to optionList(q), "options" to q.arr("options").joinToString(";") { it.asJsonObject.str("sign") },
            "sign" to q.str("sign"), "analysis" to q.str("analysis"), "subject" to q.int("subject").toString(),
            "title" to typeName(type), "paperName" to paperName, "knowId" to q.int("knowSpecialId"),
            "knowName" to knowName(q.int("knowSpecialId")), "knowSpecialNameList" to listOf(knowName(q.int("knowSpecialId"))),
            "userCollect" to (userid != null && collects[userid]?.contains(q.int("id")) == true),
            "childQuesNum" to q.arr("children").size(), "childList" to children, "score" to if (isSubjective(type)) 30 else 2,
            "scoreName" to if (isSubjective(type)) "30" else "2", "scoreMaxName" to if (isSubjective(type)) "30" else "2",
            "accuracy" to "60%", "accuracyNum" to 60, "difficultyLevel" to 2, "difficultyName" to "一般",
            "wordCntMin" to (q.get("wordCntMin")?.asInt ?: if (type == 6) 100 else if (type in setOf(7, 8)) 600 else null))
    }

    private fun ques(q: JsonObject, index: Int, titleId: Int, signs: Map<Int, String> = emptyMap()): JsonObject {
        val type = q.int("quesType")
        val answers = JsonArray()
        val answerIds = if (hasChildren(q)) q.arr("children").map { it.asJsonObject.int("id") } else listOf(q.int("id"))
        answerIds.forEach { aid ->
            // a choice answer carries its options (what the answer-sheet scan fills in)
            val options = if (hasChildren(q)) q.arr("children").first { it.asJsonObject.int("id") == aid }.asJsonObject else q
            answers.add(tpl("QuesAnswer").merge("quesId" to aid, "quesType" to type, "userSign" to (signs[aid] ?: ""), "sign" to "",
                "routerSubjectivePg" to "", "ocrErrorDesc" to "", "subjectivePgStatus" to 0, "optionList" to optionList(options)))
        }
        // the legacy exam (ExamPaperBuilder) picks a question's page by its style: 1 choice, 2 cloze, 3 reading, 4 subjective
        val style = when { isSubjective(type) -> 4; type == 2 -> 2; type in setOf(3, 4) -> 3; else -> 1 }
        return tpl("Ques").merge("id" to q.int("id"), "quesId" to q.int("id"), "titleId" to titleId, "quesType" to type, "style" to style,
            "paperIndex" to index, "childQuesCnt" to if (hasChildren(q)) answerIds.size else 0, "answerList" to answers,
            "subject" to q.int("subject"), "userCollect" to false)
    }

    /** A paper (or practice set) of [quesIds] grouped in titles. */
    private fun paperDetail(id: Int, name: String, subject: Int, storeType: Int, titles: List<Pair<String, List<Int>>>, extra: Map<String, Any?> = emptyMap(),
                            signs: Map<Int, String> = emptyMap()): JsonObject {
        val titleList = JsonArray()
        var index = 0
        var total = 0
        var subjective = 0
        var paperScore = 0
        titles.forEachIndexed { ti, (tname, ids) ->
            val quesList = JsonArray()
            ids.mapNotNull { question(it) }.forEach { q ->
                quesList.add(ques(q, index++, ti + 1, signs))
                total += maxOf(1, q.arr("children").size())
                if (isSubjective(q.int("quesType"))) { subjective++; paperScore += 30 } else paperScore += 2 * maxOf(1, q.arr("children").size())
            }
            titleList.add(tpl("Title").merge("id" to id * 10 + ti + 1, "name" to tname, "description" to tname, "paperId" to id,
                "quesList" to quesList, "sortFlag" to ti, "titleIndex" to ti))
        }
        val o = tpl("PaperDetail").merge("id" to id, "paperName" to name, "subject" to subject, "subjectId" to subject,
            "storeType" to storeType, "titleList" to titleList, "paperCnt" to total, "totalQuesCount" to total,
            "subjectiveCnt" to subjective, "score" to paperScore, "scoreName" to paperScore.toString(), "difficultName" to "一般")
        extra.forEach { (k, v) -> o.add(k, json(v)) }
        return o
    }

    private fun paperOf(id: Int): JsonObject? = papers().firstOrNull { it.int("id") == id }

    /** A stored paper, or (by a knowledge point's id) the paper of that point's questions. */
    private fun realPaper(id: Int, storeType: Int = 1): JsonObject {
        val p = paperOf(id) ?: return knowPaper(id, id, storeType) ?: throw StubError(404, "试卷不存在")
        return paperDetail(id, p.str("paperName"), p.int("subject"), storeType,
            p.arr("titles").map { t -> t.asJsonObject.str("name") to t.asJsonObject.arr("ques").map { it.asInt } })
    }

    /** The paper [id] of the first [count] questions of knowledge node [know], or null if it has none. */
    private fun knowPaper(id: Int, know: Int, storeType: Int, count: Int = Int.MAX_VALUE): JsonObject? {
        val subject = questions().firstOrNull { it.int("knowSpecialId") == know || it.int("knowSpecialId") / 10 == know }?.int("subject") ?: return null
        return paperDetail(id, knowName(know), subject, storeType, groupByType(questionsOf(subject, know).take(count)),
            mapOf("knowSpecialId" to know, "knowSpecialName" to knowName(know)))
    }

    /** Questions of a subject, optionally of one knowledge node (a leaf or a parent of leaves). */
    private fun questionsOf(subject: Int, knowId: Int? = null): List<JsonObject> = questions().filter { q ->
        q.int("subject") == subject && (knowId == null || q.int("knowSpecialId") == knowId || q.int("knowSpecialId") / 10 == knowId)
    }

    private fun groupByType(qs: List<JsonObject>): List<Pair<String, List<Int>>> =
        qs.groupBy { it.int("quesType") }.map { (type, list) -> typeName(type) to list.map { it.int("id") } }

    // ---- knowledge trees ----

    /** How far [userid] got with [qs]: questions done (any answer given), answers given, answers right, answers in all. */
    private class Progress(val done: Int, val answered: Int, val right: Int, val answers: Int) {
        val accuracy get() = if (answered == 0) 0 else 100 * right / answered
        /** mastery: right answers of all the answers there are */
        val degree get() = if (answers == 0) 0 else 100 * right / answers
    }

    private fun progress(userid: Int?, qs: List<JsonObject>, signs: Map<Int, String> = lastSigns(userid)): Progress {
        val keys = keys()
        val ids = qs.map { q -> if (hasChildren(q)) q.arr("children").map { it.asJsonObject.int("id") } else listOf(q.int("id")) }
        return Progress(ids.count { l -> l.any { it in signs } }, ids.flatten().count { it in signs },
            ids.flatten().count { signs[it] != null && signs[it] == keys[it] }, ids.flatten().size)
    }

    private fun tree(subject: Int, userid: Int?): JsonObject {
        val done = histories[userid ?: -1].orEmpty().filter { it.subject == subject }
        fun node(n: JsonObject, parent: Int, level: Int): JsonObject {
            val subs = JsonArray()
            n.arr("children").forEach { subs.add(node(it.asJsonObject, n.int("id"), level + 1)) }
            val qs = questionsOf(subject, n.int("id"))
            val p = progress(userid, qs)
            return tpl("KnowSpecialTree").merge("id" to n.int("id"), "knowSpecialId" to n.int("id"), "knowSpecialName" to n.str("name"),
                "knowSpecialParentId" to parent, "subjectId" to subject, "quesCnt" to qs.size, "quesCntAll" to qs.size,
                "specialQuesCnt" to qs.size, "specialExamCnt" to p.done, "configQuesCnt" to qs.size, "configExamCnt" to p.done, "quesCntExam" to p.done, "examCnt" to done.size, "subList" to subs,
                "type" to level, "choiceFlag" to 1, "specialAccuracy" to "${p.accuracy}%", "degreeEnable" to true, "studyDegree" to p.degree,
                "knowSpecialTypeName" to "", "quesType" to qs.firstOrNull()?.int("quesType"))
        }
        val roots = JsonArray()
        data.getAsJsonObject("trees").getAsJsonArray(subject.toString())?.forEach { roots.add(node(it.asJsonObject, 0, 1)) }
        val all = progress(userid, questionsOf(subject))
        return tpl("KnowSpecialTree").merge("id" to 0, "knowSpecialId" to 0, "knowSpecialName" to subjectName(subject),
            "subjectId" to subject, "subList" to roots, "type" to 0, "quesCnt" to questionsOf(subject).size,
            "quesCntAll" to questionsOf(subject).size, "quesCntExam" to all.done, "studyDegree" to all.degree)
    }

    // ---- scoring ----

    private fun quotaOf(userid: Int): Int = aiQuota.getOrPut(userid) {
        val q = data.getAsJsonObject("aiQuota")
        if (userid in plusMembers) q.int("plus") else q.int("normal")
    }

    private fun logQuota(userid: Int, change: Int, way: String) {
        aiLog.getOrPut(userid) { mutableListOf() }.add(0, tpl("AIPGChangeLogVo").merge("changeCnt" to change,
            "getwayName" to way, "aipgGetway" to way, "statsDateName" to now(), "lastStatsTime" to now(), "majorFlag" to 1))
    }

    /**
     * A subjective answer's AI score: the share of the reference answer's characters that the
     * answer also contains, on the question's 30 points (an empty answer scores 0).
     */
    private fun subjectiveScore(answer: String, reference: String): Int {
        if (answer.isBlank()) return 0
        val ref = reference.filterNot { it.isWhitespace() }.toSet()
        if (ref.isEmpty()) return 0
        val hit = answer.filterNot { it.isWhitespace() }.toSet().count { it in ref }
        return (30 * hit / ref.size).coerceIn(1, 30)
    }

    private fun submit(req: Req): Any {
        val user = req.requireUser()
        val detail = req.body as? JsonObject ?: throw StubError(400, "答卷为空")
        val keys = keys()
        val aiGrade = detail.int("subjectivePgFlag") == 1
        // Subjective answers that AI grading will consume quota for.
        val subjectiveAnswers = mutableListOf<JsonObject>()
        detail.arr("titleList").forEach { t -> t.asJsonObject.arr("quesList").forEach { qq ->
            qq.asJsonObject.arr("answerList").forEach { a ->
                val ans = a.asJsonObject
                val type = parentOf(ans.int("quesId"))?.int("quesType") ?: 0
                if (isSubjective(type) && (ans.str("userSign").isNotBlank() || ans.arr("userSignImgList").size() > 0)) subjectiveAnswers.add(ans)
            }
        } }
        if (aiGrade && subjectiveAnswers.isNotEmpty()) {
            val left = quotaOf(user.userid)
            if (left < subjectiveAnswers.size) throw StubError(CODE_AI_QUOTA_EMPTY, "AI批改次数不足")
            aiQuota[user.userid] = left - subjectiveAnswers.size
            logQuota(user.userid, -subjectiveAnswers.size, "AI批改消耗")
        }
        val historyId = historyIds.incrementAndGet()
        var answered = 0
        var right = 0
        var objectiveTotal = 0
        var score = 0
        var subjectiveScore = 0
        val wrongSet = wrongs.getOrPut(user.userid) { ConcurrentHashMap() }
        // each answer by its question's knowledge point: (point, right, subjective); the user's answers before and with this hand-in
        val marks = mutableListOf<Triple<Int, Boolean, Boolean>>()
        val signsBefore = lastSigns(user.userid)
        val signsAfter = HashMap(signsBefore)
        val gradesBefore = lastGrades(user.userid)
        val gradesAfter = HashMap(gradesBefore)
        detail.arr("titleList").forEach { t -> t.asJsonObject.arr("quesList").forEach { qq ->
            qq.asJsonObject.arr("answerList").forEach { a ->
                val ans = a.asJsonObject
                val id = ans.int("quesId")
                val key = keys[id] ?: return@forEach
                val parent = parentOf(id) ?: return@forEach
                val type = parent.int("quesType")
                val userSign = ans.str("userSign")
                val grade = if (aiGrade && ans in subjectiveAnswers) subjectiveScore(userSign, key) else null
                ans.addProperty("sign", key)
                // a subjective answer is right when AI-graded full marks
                marks.add(Triple(parent.int("knowSpecialId"), if (isSubjective(type)) grade == 30 else userSign == key, isSubjective(type)))
                if (userSign.isNotEmpty()) signsAfter[id] = userSign
                if (grade != null) gradesAfter[id] = grade
                if (isSubjective(type)) {
                    ans.merge("score" to "30")
                    if (userSign.isNotBlank()) answered++
                    if (grade != null) {
                        subjectiveScore += grade
                        ans.merge("subjectivePgStatus" to 2, "userScore" to grade.toString(), "subjectivePgScore" to grade,
                            "result" to "AI批改完成", "routerSubjectivePg" to link("ques_subjective_ai_mark_detail?historyId=$historyId&quesId=$id&subjectId=${parent.int("subject")}&quesType=$type", req))
                    }
                } else {
                    objectiveTotal++
                    if (userSign.isNotEmpty()) answered++
                    if (userSign == key) { right++; score += 2 } else if (userSign.isNotEmpty()) wrongSet[parent.int("id")] = (wrongSet[parent.int("id")] ?: 0) + 1
                    ans.merge("userScore" to if (userSign == key) "2" else "0", "score" to "2")
                }
            }
        } }
        val accuracy = if (objectiveTotal == 0) "0%" else "${100 * right / objectiveTotal}%"
        val subject = detail.int("subject").takeIf { it > 0 } ?: detail.int("subjectId")
        val total = detail.int("paperCnt").takeIf { it > 0 } ?: (objectiveTotal + subjectiveAnswers.size)
        val routerPath = link("ques_report?history_id=$historyId", req)
        // a course section's homework (handed in with its section id) is the one repeated by that id
        val sectionId = detail.int("sectionId")
        val pct = if (objectiveTotal == 0) 0 else 100 * right / objectiveTotal
        val suggest = data.int("degreeSuggest")
        // the report's knowledge part: each point's answers here and right ones (leaves under their roots), split into
        // mastered (all right) and weak, and each point's mastery before and after this hand-in
        val points = marks.groupBy { it.first }
        fun stat(id: Int, m: List<Triple<Int, Boolean, Boolean>>, subs: List<JsonObject>? = null) = obj("id" to "$id", "knowSpecialId" to "$id",
            "knowSpecialName" to knowName(id), "knowSpecialParentId" to "${if (subs == null) id / 10 else 0}", "subjectId" to "$subject", "quesCnt" to m.size,
            "rightCnt" to m.count { it.second }, "accuracy" to "${100 * m.count { it.second } / m.size}%", "subjectiveFlag" to m.all { it.third }, "subList" to subs)
        val (mastered, weak) = points.map { (id, m) -> stat(id, m) }.partition { it.int("rightCnt") == it.int("quesCnt") }
        // an English or writing point of subjective answers (read in 分): the average of its questions' last AI grades (0 while none is)
        fun graded(qs: List<JsonObject>, grades: Map<Int, Int>) = qs.mapNotNull { grades[it.int("id")] }.let { if (it.isEmpty()) 0 else it.sum() / it.size }
        val degrees = points.map { (id, m) ->
            val qs = questions().filter { it.int("knowSpecialId") == id }
            val essay = subject in setOf(3, 4) && m.all { it.third }
            val before = if (essay) graded(qs, gradesBefore) else progress(user.userid, qs, signsBefore).degree
            val after = if (essay) graded(qs, gradesAfter) else progress(user.userid, qs, signsAfter).degree
            obj("knowSpecialId" to "$id", "knowSpecialName" to knowName(id), "subjectId" to "$subject", "studyDegree" to "$after", "studyDegreeChange" to after - before,
                "studyDegreeStarBefore" to before / 10, "studyDegreeStar" to after / 10, "routerUrlDetail" to link("ques_know_degree_detail?subjectId=$subject&knowSpecialId=$id", req))
        }
        val history = tpl("QuesHistory").merge("id" to historyId, "paperId" to detail.int("id"), "paperName" to detail.str("paperName"),
            "name" to detail.str("paperName"), "subject" to subject, "subjectName" to subjectName(subject), "storeType" to detail.int("storeType"),
            "correctCnt" to right, "examCnt" to answered, "paperCnt" to total, "accuracy" to accuracy,
            "examScore" to score + subjectiveScore, "examScoreName" to (score + subjectiveScore).toString(),
            "paperScore" to detail.int("score"), "paperScoreName" to detail.int("score").toString(),
            "timeLong" to detail.int("timeLong"), "timeLongName" to "${detail.int("timeLong") / 60}分${detail.int("timeLong") % 60}秒",
            "createTimeName" to now(), "routerPath" to routerPath, "userid" to user.userid, "historySourceName" to sourceName(detail.int("storeType")),
            "knowSpecialId" to detail.int("knowSpecialId"), "sectionId" to sectionId, "repeatPracticeEnable" to (sectionId > 0),
            "taskdRelaId" to (taskPapers[user.userid]?.remove(detail.int("id")) ?: ""),
            "studyDegreeIntro" to "本次答对$right/${objectiveTotal}题，正确率$accuracy，${if (pct >= suggest) "已达到" else "未达到"}建议掌握度$suggest%",
            "examScoreObjectiveName" to score.toString(), "examScoreSubjectiveName" to subjectiveScore.toString(),
            "paperCntObjective" to objectiveTotal, "paperCntSubjective" to subjectiveAnswers.size,
            "subjectivePgStatus" to if (aiGrade && subjectiveAnswers.isNotEmpty()) 2 else 0, "pigaiSuccessCnt" to if (aiGrade) subjectiveAnswers.size else 0,
            "quesIds" to detail.arr("titleList").flatMap { it.asJsonObject.arr("quesList").map { q -> q.asJsonObject.int("quesId") } }.joinToString(","),
            "knowSpecialStatisTree" to obj("knowSpecialName" to subjectName(subject), "subList" to points.entries.groupBy { it.key / 10 }
                .map { (root, ls) -> stat(root, ls.flatMap { it.value }, ls.map { (id, m) -> stat(id, m) }) }),
            "knowSpecialStatisSubject" to listOf(obj("subjectId" to subject, "subjectName" to subjectName(subject), "errorList" to weak, "rightList" to mastered)),
            "studyDegreeStatisSubject" to listOf(obj("subjectId" to subject, "subjectName" to subjectName(subject), "degreeChangeList" to degrees)))
        detail.merge("history" to history, "routerPath" to routerPath, "subjectiveScore" to subjectiveScore)
        histories.getOrPut(user.userid) { java.util.Collections.synchronizedList(mutableListOf()) }
            .add(History(historyId, user.userid, subject, detail.int("storeType"), sourceOf(detail.int("storeType")), detail.deepCopy(), System.currentTimeMillis()))
        return withFigures(detail)
    }

    /** A handed-in paper with its figures over every stored hand-in of that paper (this one included), as they stand now. */
    private fun withFigures(detail: JsonObject): JsonObject {
        val history = detail.getAsJsonObject("history")
        val mine = history.int("examScore")
        val stored = histories.values.flatMap { l -> synchronized(l) { l.toList() } }
        val others = stored.filter { detail.int("id") != 0 && it.detail.int("id") == detail.int("id") && it.id != history.int("id") }
            .map { it.detail.getAsJsonObject("history").int("examScore") }
        // a subjective answer's average and top score: over every AI-graded hand-in of that question (0 while none is)
        detail.arr("titleList").flatMap { t -> t.asJsonObject.arr("quesList").flatMap { q -> q.asJsonObject.arr("answerList").map { it.asJsonObject } } }
            .filter { isSubjective(parentOf(it.int("quesId"))?.int("quesType") ?: 0) }.forEach { a ->
                val scores = stored.mapNotNull { h -> answerIn(h, a.int("quesId"))?.takeIf { it.int("subjectivePgStatus") == 2 }?.int("subjectivePgScore") }
                a.merge("scoreAvg" to "${if (scores.isEmpty()) 0 else scores.sum() / scores.size}", "scoreMax" to "${scores.maxOrNull() ?: 0}")
            }
        val all = others + mine
        val avg = all.sum() / all.size
        return detail.merge("avgScore" to avg, "avgScoreName" to avg.toString(), "maxScore" to all.max(), "maxScoreName" to all.max().toString(),
            "defeatRatio" to if (others.isEmpty()) 0 else 100 * others.count { it < mine } / others.size)
    }

    /** The last answer [userid] gave to each answer id, over all submitted papers. */
    private fun lastSigns(userid: Int?): Map<Int, String> {
        val m = HashMap<Int, String>()
        histories[userid ?: return m].orEmpty().forEach { h -> h.detail.arr("titleList").forEach { t -> t.asJsonObject.arr("quesList").forEach { q ->
            q.asJsonObject.arr("answerList").forEach { a -> a.asJsonObject.str("userSign").takeIf { it.isNotEmpty() }?.let { m[a.asJsonObject.int("quesId")] = it } }
        } } }
        return m
    }

    /** The last AI grade [userid] got on each answer id, over all submitted papers. */
    private fun lastGrades(userid: Int?): Map<Int, Int> {
        val m = HashMap<Int, Int>()
        histories[userid ?: return m].orEmpty().forEach { h -> h.detail.arr("titleList").forEach { t -> t.asJsonObject.arr("quesList").forEach { q ->
            q.asJsonObject.arr("answerList").forEach { a -> a.asJsonObject.takeIf { it.int("subjectivePgStatus") == 2 }?.let { m[it.int("quesId")] = it.int("subjectivePgScore") } }
        } } }
        return m
    }

    /** Answer ids of a stored paper. */
    private fun answerIdsOf(p: JsonObject): List<Int> = p.arr("titles").flatMap { t -> t.asJsonObject.arr("ques").map { it.asInt } }
        .mapNotNull { question(it) }.flatMap { q -> if (hasChildren(q)) q.arr("children").map { it.asJsonObject.int("id") } else listOf(q.int("id")) }

    private fun sourceOf(storeType: Int) = when (storeType) { 5 -> 1; 1, 2 -> 2; else -> 3 }
    private fun sourceName(storeType: Int) = when (sourceOf(storeType)) { 1 -> "专项练习"; 2 -> "真题模考"; else -> "随机练习" }

    private fun historyOf(req: Req): History {
        val user = req.requireUser()
        val id = req.param("historyId")?.toIntOrNull() ?: throw StubError(400, "historyId 不能为空")
        return histories[user.userid]?.firstOrNull { it.id == id } ?: throw StubError(404, "记录不存在")
    }

    private fun historyItem(h: History): JsonObject = h.detail.getAsJsonObject("history").deepCopy()

    /** The submitted answer of [quesId] in a history, or null. */
    private fun answerIn(h: History, quesId: Int): JsonObject? {
        h.detail.arr("titleList").forEach { t -> t.asJsonObject.arr("quesList").forEach { q ->
            q.asJsonObject.arr("answerList").forEach { a -> if (a.asJsonObject.int("quesId") == quesId) return a.asJsonObject }
        } }
        return null
    }

    /**
     * An English essay's sentence-by-sentence review and polish, read from the answer itself: each
     * paragraph (a line of the answer) is cut into sentences; a sentence that does not start with a
     * capital or end with a stop is told so and shown mended, and the polish is the mended
     * sentences, one a line. The band (第一档…第五档) follows the score.
     */
    private fun englishCorrection(bean: JsonObject, answer: String, score: Int) {
        fun mend(t: String) = t.replaceFirstChar { it.uppercaseChar() }.let { if (it.last() in ".!?") it else "$it." }
        val paragraphs = answer.split("\n").map { it.trim() }.filter { it.isNotEmpty() }
        val mended = mutableListOf<String>()
        bean.merge("levelEnglish" to listOf("第一档", "第二档", "第三档", "第四档", "第五档")[(score * 5 / 31).coerceIn(0, 4)],
            "paragraphList" to paragraphs.mapIndexed { p, text ->
                val sentences = Regex("[^.!?]+[.!?]?").findAll(text).map { it.value.trim() }.filter { it.isNotEmpty() }.toList()
                obj("paragraphIndex" to p, "paragraphIndexList" to listOf(p), "paragraphTitle" to "第${p + 1}段", "paragraphStart" to (sentences.firstOrNull() ?: text),
                    "sentenceList" to sentences.mapIndexed { i, t ->
                        val fixed = mend(t).also { mended.add(it) }
                        val words = t.split(Regex("\\s+")).count { it.isNotBlank() }
                        val faults = listOfNotNull("句首字母应大写".takeIf { !t.first().isUpperCase() }, "句末缺少标点".takeIf { t.last() !in ".!?" })
                        obj("paragraphIndex" to p, "sentenceIndex" to i, "sentence" to t, "sentenceStart" to t, "sentenceTitle" to "第${i + 1}句",
                            "sentenceComment" to "本句共${words}词，" + if (faults.isEmpty()) "书写规范。" else faults.joinToString("；") + "。",
                            "sentenceSuggest" to fixed)
                    })
            },
            "optimize" to obj("optimizeSummary" to "全文共${paragraphs.size}段、${mended.size}句，已统一句首大写与句末标点。",
                "optimizeContent" to mended.joinToString("\n")))
    }

    // ---- photo search ----

    /**
     * "Reads" an uploaded picture: the app's crop step keeps the picture's colours, and the data's
     * questions are printed with a colour code (see question.json "colourCodes": the average RGB of
     * the picture picks the question whose code is nearest). A picture that matches no code, or an
     * upload the stand-in does not have, yields an error — never a fixed text.
     */
    internal fun ocr(imageUrl: String): List<String> {
        val bytes = CosRoutes.file(imageUrl) ?: throw StubError(1101, "图片未上传或已过期")
        val img = runCatching { javax.imageio.ImageIO.read(java.io.ByteArrayInputStream(bytes)) }.getOrNull()
            ?: throw StubError(1102, "无法识别图片内容")
        var r = 0L; var g = 0L; var b = 0L; var n = 0L
        val stepX = maxOf(1, img.width / 40); val stepY = maxOf(1, img.height / 40)
        for (x in 0 until img.width step stepX) for (y in 0 until img.height step stepY) {
            val p = img.getRGB(x, y); r += (p shr 16) and 255; g += (p shr 8) and 255; b += p and 255; n++
        }
        val avg = Triple(r / n, g / n, b / n)
        val best = data.getAsJsonArray("colourCodes")?.map { it.asJsonObject }?.minByOrNull { c ->
            val (cr, cg, cb) = c.getAsJsonArray("rgb").map { it.asLong }
            (cr - avg.first) * (cr - avg.first) + (cg - avg.second) * (cg - avg.second) + (cb - avg.third) * (cb - avg.third)
        }
        val dist = best?.getAsJsonArray("rgb")?.map { it.asLong }?.let { (cr, cg, cb) ->
            (cr - avg.first) * (cr - avg.first) + (cg - avg.second) * (cg - avg.second) + (cb - avg.third) * (cb - avg.third)
        } ?: Long.MAX_VALUE
        if (best == null || dist > 40L * 40L * 3) throw StubError(1103, "未识别到题目文字，请重新拍摄")
        val q = question(best.int("quesId")) ?: throw StubError(1103, "未识别到题目文字，请重新拍摄")
        // a photographed answer (an essay) reads as its own lines, a printed question as its wording and options
        if (best.arr("text").size() > 0) return best.arr("text").map { it.asString }
        return listOf(q.str("content")) + q.arr("options").map { "${it.asJsonObject.str("sign")}. ${it.asJsonObject.str("content")}" }
    }

    /** Questions whose text shares the most words/characters with [keywords] (best first). */
    /**
     * The question a photographed answer was written for: the subjective question whose wording and
     * reference answer share the largest part of their characters with the text (status 2), or
     * none when less than a third is shared or nothing was sent (status 3).
     */
    private fun searchByAnswer(userid: Int): JsonObject {
        val text = answerSearches[userid].orEmpty()
        val chars = text.filterNot { it.isWhitespace() }.toSet()
        val best = questions().filter { isSubjective(it.int("quesType")) }.map { q ->
            val ref = (q.str("content") + q.str("sign")).filterNot { it.isWhitespace() }.toSet()
            q to if (ref.isEmpty()) 0.0 else ref.count { it in chars }.toDouble() / ref.size
        }.maxByOrNull { it.second }
        if (best == null || best.second < 1.0 / 3) return tpl("AISearchQuesResultBean").merge("searchStatus" to 3, "searchContent" to text)
        val (q, similarity) = best
        return tpl("AISearchQuesResultBean").merge("searchStatus" to 2, "quesId" to q.int("id"), "content" to q.str("content"),
            "searchContent" to text, "stemSimilarity" to similarity, "stemSimilarityName" to "${(similarity * 100).toInt()}%",
            "subjectiveTipMsg" to "请核对识别出的文字", "createTime" to now())
    }

    private fun search(keywords: String, subject: Int?): List<JsonObject> {
        val k = keywords.trim()
        if (k.isEmpty()) return emptyList()
        val words = k.split(Regex("[\\s，。,.？?！!：:；;（）()]+")).filter { it.length >= 2 }.ifEmpty { listOf(k) }
        return questions().filter { subject == null || subject == 0 || it.int("subject") == subject }
            .map { q -> q to words.count { w -> q.str("content").contains(w, ignoreCase = true) } + k.count { c -> !c.isWhitespace() && q.str("content").contains(c) } / 4 }
            .filter { it.second > 0 }.sortedByDescending { it.second }.map { it.first }
    }


    /**
     * All ids of a repeated query field (`ids=1&ids=2`) or a comma list. Req.params(name) (asked of
     * the stand-in's owner) is used when present; until then only the last repeated value arrives.
     */
    @Suppress("UNCHECKED_CAST")
    private fun ids(req: Req, name: String): List<Int> {
        val all = runCatching { req.javaClass.getMethod("params", String::class.java).invoke(req, name) as List<String> }.getOrNull()
            ?: listOfNotNull(req.query[name])
        return all.flatMap { it.split(",") }.mapNotNull { it.trim().toIntOrNull() }
    }

    private fun weekStart(): String {
        val c = java.util.Calendar.getInstance(Locale.CHINA)
        c.firstDayOfWeek = java.util.Calendar.MONDAY
        c.set(java.util.Calendar.DAY_OF_WEEK, java.util.Calendar.MONDAY)
        return SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.time)
    }

    override fun register(r: Router) {
        // ---- subjects, home, settings ----
        // the project's own subjects (its majorflag); MBA's are "subjects"
        r.get("ques/subject/getList") { req -> data.getAsJsonObject("projectSubjects").get(StartRoutes.projectOf(req).toString()) ?: StubData.get("question", "subjects") }
        r.get("ques/v5460/loopShow") { req ->
            val list = histories[req.user?.userid ?: -1].orEmpty()
            val exam = list.sumOf { it.detail.getAsJsonObject("history").int("examCnt") }
            val right = list.sumOf { it.detail.getAsJsonObject("history").int("correctCnt") }
            obj("examCnt" to exam, "rightCnt" to right, "examDaysCnt" to if (list.isEmpty()) 0 else 1, "todayExamCnt" to exam,
                "todayRightCnt" to right, "totalAccuracy" to if (exam == 0) "0%" else "${100 * right / exam}%", "todayAccuracy" to if (exam == 0) "0%" else "${100 * right / exam}%")
        }
        r.get("ques/v5460/practice/specialTree") { req -> tree(req.param("subjectId")?.toIntOrNull() ?: 1, req.user?.userid) }
        // the subject's tile: the answering route, which starts the subject's random practice
        r.get("ques/v5460/5490/banner/list") { req ->
            val subject = req.param("subjectId")?.toIntOrNull() ?: 1
            obj("bannerList" to JsonArray(), "tileList" to listOf(obj("id" to subject, "name" to "${subjectName(subject)}随机练习",
                "appImg" to "", "webImg" to "", "appImg5490" to "${ApiStub.baseUrl()}static/ques_random_tile.png", "relaId" to 0, "relaType" to 0,
                "relaUrl" to link("ques_exercise?subject=$subject"), "showTime" to "", "sortFlag" to 0, "tipMessage" to "")))
        }
        r.get("ques/v5460/practice/random/knowspecialCheck") { req ->
            val know = req.param("knowSpecialId")?.toIntOrNull() ?: 0
            val subject = req.param("subjectId")?.toIntOrNull() ?: 0
            // id 0 is the random practice of the whole subject
            if (questionsOf(subject, know.takeIf { it != 0 }).isEmpty()) "该考点暂无题目" else ""
        }
        r.get("ques/v5460/configKnowSpecial/detail") { req ->
            val subject = req.param("subjectId")?.toIntOrNull() ?: 1
            val saved = quesSettings[req.user?.userid ?: -1]?.get(subject)
            val stores = saved?.arr("paperStoreIdList")?.map { it.asInt }
            tpl("QuesSettingBean").merge("subjectId" to subject, "examCnt" to (saved?.int("examCnt")?.takeIf { it > 0 } ?: 10),
                "difficultyList" to listOf(tpl("Difficulty").merge("difficultyId" to 0, "difficultyName" to "全部", "choiceFlag" to true, "ratioShow" to "", "ratioNum" to 1)),
                // the saved mode and knowledge filter chosen, else the first of each
                "examWayList" to data.arr("examWays").map { w -> tpl("ExamWay").merge("examWay" to w.asJsonObject.int("examWay"), "examName" to w.asJsonObject.str("examName"),
                    "choiceFlag" to (w.asJsonObject.int("examWay") == (saved?.int("examWay") ?: 0))) },
                "knowSpecialFlagList" to data.arr("knowSpecialFlags").map { f -> tpl("KnowSpecialFlag").merge("knowSpecialFlag" to f.asJsonObject.int("knowSpecialFlag"),
                    "name" to f.asJsonObject.str("name"), "choiceFlag" to (f.asJsonObject.int("knowSpecialFlag") == (saved?.int("knowSpecialFlag") ?: 0))) },
                "paperStoreList" to data.arr("stores").map { tpl("PaperStoreSetting").merge("id" to it.asJsonObject.int("id"), "name" to it.asJsonObject.str("name"),
                    "choiceFlag" to (stores == null || it.asJsonObject.int("id") in stores), "storeNeedPay" to false) })
        }
        r.post("ques/v5460/configKnowSpecial/difficultyList") {
            listOf(tpl("Difficulty").merge("difficultyId" to 0, "difficultyName" to "全部", "choiceFlag" to true, "ratioShow" to "", "ratioNum" to 1))
        }
        r.post("ques/v5460/configKnowSpecial/specialTree") { req -> tree(req.param("subjectId")?.toIntOrNull() ?: 1, req.user?.userid) }
        r.post("ques/v5460/configKnowSpecial/save") { req ->
            val user = req.requireUser()
            val body = req.body as? JsonObject ?: throw StubError(400, "参数错误")
            quesSettings.getOrPut(user.userid) { ConcurrentHashMap() }[body.int("subjectId")] = body.deepCopy()
            true
        }
        r.get("paper/storetype/list") {
            data.arr("stores").map { tpl("SortType").merge("id" to it.asJsonObject.int("id"), "dictLabel" to it.asJsonObject.str("name"), "dictValue" to it.asJsonObject.int("storeType").toString()) }
        }
        r.get("paper/store/list") { req ->
            val subject = req.param("subject")?.toIntOrNull() ?: 1
            data.arr("stores").map { st -> obj("id" to st.asJsonObject.int("id"), "name" to st.asJsonObject.str("name"), "remark" to "",
                "sortFlag" to st.asJsonObject.int("sortFlag"), "storeType" to st.asJsonObject.int("storeType"),
                "storeTypeName" to st.asJsonObject.str("name"), "subject" to subject, "checked" to false) }
        }
        r.get("paper/list") { req ->
            val subject = req.param("subject")?.toIntOrNull() ?: 1
            // the store picked in the filter (storeId), else every store of the subject
            val store = data.arr("stores").map { it.asJsonObject }.firstOrNull { it.int("id") == req.param("storeId")?.toIntOrNull() }
            val list = papers().filter { it.int("subject") == subject && (store == null || it.int("storeType") == store.int("storeType")) }
            listOf(tpl("PaperSection").merge("id" to (store?.int("id") ?: 0), "name" to (store?.str("name") ?: "全部"), "subject" to subject,
                "storeType" to (store?.int("storeType") ?: 0),
                "paperList" to list.map { p -> tpl("Paper").merge("id" to p.int("id"), "paperName" to p.str("paperName"), "subject" to subject,
                    "storeType" to p.int("storeType"), "storeName" to (store?.str("name") ?: ""),
                    "paperCnt" to p.arr("titles").sumOf { t -> t.asJsonObject.arr("ques").size() },
                    "numSubmit" to histories.values.sumOf { l -> l.count { h -> h.detail.int("id") == p.int("id") } }) }))
        }

        // ---- papers and practice ----
        r.get("paper/detail/{paperId}") { req ->
            val id = req.path("paperId").toIntOrNull() ?: 0
            // opened from a study task, its hand-in does that task
            req.user?.let { u -> taskPapers.getOrPut(u.userid) { ConcurrentHashMap() }.let { m -> req.param("taskdRelaId")?.takeIf { it.isNotEmpty() }?.let { m[id] = it } ?: m.remove(id) } }
            realPaper(id, req.param("storeType")?.toIntOrNull()?.takeIf { it > 0 } ?: 1).merge("sectionId" to (req.param("sectionId")?.toIntOrNull() ?: 0))
        }
        r.get("paper/answerSheet") { req -> realPaper(req.param("paperId")?.toIntOrNull() ?: 0, 21) }
        r.get("ques/v5460/practice/random/knowspecial") { req ->
            knowPaper(0, req.param("knowSpecialId")?.toIntOrNull() ?: 0, req.param("storeType")?.toIntOrNull()?.takeIf { it > 0 } ?: 5,
                req.param("quesCnt")?.toIntOrNull()?.takeIf { it > 0 } ?: 10) ?: throw StubError(404, "该考点暂无题目")
        }
        r.get("ques/v5460/practice/random/subject") { req ->
            val subject = req.param("subject")?.toIntOrNull() ?: 1
            // the bank the user switched to, else the subject's first questions
            val bank = randomBanks[req.user?.userid ?: -1]?.get(subject)?.let { paperOf(it) }
            val qs = bank?.arr("titles")?.flatMap { t -> t.asJsonObject.arr("ques").mapNotNull { question(it.asInt) } } ?: questionsOf(subject).take(5)
            paperDetail(0, "${subjectName(subject)}随机练习", subject, 13, groupByType(qs))
        }
        r.get("ques/v5460/practice/storeRandom") { req ->
            val subject = req.param("subject")?.toIntOrNull() ?: 1
            paperDetail(0, "${subjectName(subject)}高频练习", subject, 30, groupByType(questionsOf(subject).take(5)))
        }
        r.get("ques/v5460/assemblyPaper") { req ->
            val ids = ids(req, "quesIdList")
            val qs = ids.mapNotNull { question(it) }
            if (qs.isEmpty()) throw StubError(404, "题目不存在")
            paperDetail(0, req.param("paperName")?.takeIf { it.isNotEmpty() } ?: "组卷练习", qs.first().int("subject"),
                req.param("storeType")?.toIntOrNull() ?: 0, groupByType(qs))
        }
        r.get("ques/random/{knowId}") { req ->
            val know = req.path("knowId").toIntOrNull() ?: 0
            val subject = req.param("subject")?.toIntOrNull() ?: 1
            paperDetail(0, knowName(know), subject, 5, groupByType(questionsOf(subject, know)))
        }
        for (path in listOf("ques/v5460/getList", "ques/getList")) r.get(path) { req ->
            val ids = ids(req, "ids")
            val paperName = paperOf(req.param("paperId")?.toIntOrNull() ?: 0)?.str("paperName") ?: ""
            ids.mapNotNull { id -> (question(id) ?: parentOf(id))?.let { quesDetail(it, req.user?.userid, paperName) } }
        }
        r.post("ques/v5460/submitAnswer") { req -> submit(req) }
        r.post("ques/submitAnswer") { req -> submit(req) }

        // ---- wrong and collect books ----
        fun wrongPaper(req: Req, random: Boolean): JsonObject {
            val user = req.requireUser()
            val subject = req.param("subjectId")?.toIntOrNull() ?: 1
            val ids = wrongs[user.userid].orEmpty().keys.mapNotNull { question(it) }.filter { it.int("subject") == subject }
            if (ids.isEmpty()) throw StubError(404, "暂无错题")
            // each answer carries the user's last (wrong) answer
            return paperDetail(0, "错题练习", subject, 6, groupByType(if (random) ids.shuffled() else ids), signs = lastSigns(user.userid))
        }
        fun collectPaper(req: Req, random: Boolean): JsonObject {
            val user = req.requireUser()
            val subject = req.param("subjectId")?.toIntOrNull() ?: 1
            val ids = collects[user.userid].orEmpty().mapNotNull { question(it) }.filter { it.int("subject") == subject }
            if (ids.isEmpty()) throw StubError(404, "暂无收藏")
            return paperDetail(0, "收藏练习", subject, 7, groupByType(if (random) ids.shuffled() else ids))
        }
        r.post("ques/v5460/error/paper") { req -> wrongPaper(req, false) }
        r.post("ques/v5460/error/random") { req -> wrongPaper(req, true) }
        r.post("ques/v5460/collect/paper") { req -> collectPaper(req, false) }
        r.post("ques/v5460/collect/random") { req -> collectPaper(req, true) }
        fun knowList(userid: Int, subject: Int): List<JsonObject> = wrongs[userid].orEmpty().entries.mapNotNull { (id, cnt) -> question(id)?.let { it to cnt } }
            .filter { it.first.int("subject") == subject }.groupBy { it.first.int("knowSpecialId") }
            .map { (know, list) -> tpl("Know").merge("knowSpecialId" to know, "knowSpecialName" to knowName(know), "errorCnt" to list.sumOf { it.second },
                "quesCnt" to list.size, "errorRatio" to 100) }
        r.get("ques/v5460/error/homeErrorKnowSpecial") { req ->
            val user = req.requireUser()
            val subject = req.param("subjectId")?.toIntOrNull() ?: 1
            val list = knowList(user.userid, subject)
            tpl("MineWrongSummary").merge("knowSpecialList" to list, "quesErrorTotal" to list.sumOf { it.int("quesCnt") },
                "quesCntTotal" to histories[user.userid].orEmpty().sumOf { it.detail.getAsJsonObject("history").int("examCnt") },
                "knowSpecialCntTotal" to list.size)
        }
        r.get("ques/v5460/error/statisErrorKnowSpecial") { req ->
            val user = req.requireUser()
            val list = knowList(user.userid, req.param("subjectId")?.toIntOrNull() ?: 1)
            tpl("MineWrongKnowledgeResp").merge("knowSpecialList" to list, "knowSpecialCntTotal" to list.size, "quesErrorTotal" to list.sumOf { it.int("quesCnt") })
        }
        r.post("ques/v5460/error/pageList") { req ->
            val user = req.requireUser()
            val subject = req.param("subjectId")?.toIntOrNull() ?: 1
            val list = wrongs[user.userid].orEmpty().entries.mapNotNull { (id, cnt) -> question(id)?.let { it to cnt } }.filter { it.first.int("subject") == subject }
                .map { (q, cnt) -> tpl("MineWrong").merge("id" to q.int("id"), "quesId" to q.int("id"), "content" to q.str("content"), "subject" to subject,
                    "subjectName" to subjectName(subject), "errorCnt" to cnt, "createTimeName" to now()) }
            tpl("MineWrongResp").merge("list" to list, "total" to list.size, "totalShow" to list.size, "current" to 1, "size" to list.size)
        }
        r.post("ques/v5460/collect/pageList") { req ->
            val user = req.requireUser()
            val subject = req.param("subjectId")?.toIntOrNull() ?: 1
            val list = collects[user.userid].orEmpty().mapNotNull { question(it) }.filter { it.int("subject") == subject }
                .map { q -> tpl("MineCollect").merge("id" to q.int("id"), "quesId" to q.int("id"), "content" to q.str("content"), "subject" to subject,
                    "subjectName" to subjectName(subject), "quesType" to q.int("quesType"), "sign" to q.str("sign"), "createTimeName" to now(), "userid" to user.userid) }
            tpl("MineCollectResp").merge("list" to list, "total" to list.size, "current" to 1, "size" to list.size)
        }
        fun toggleCollect(req: Req): Any {
            val user = req.requireUser()
            val id = req.param("quesId")?.toIntOrNull() ?: throw StubError(400, "quesId 不能为空")
            val set = collects.getOrPut(user.userid) { LinkedHashSet() }
            val now = synchronized(set) { if (set.remove(id)) false else { set.add(id); true } }
            return Reply(obj("collect" to now, "quesId" to id), if (now) "收藏成功" else "已取消收藏")
        }
        r.get("ques/v5460/collect/change") { req -> toggleCollect(req) }
        r.post("ques/collect/change") { req -> toggleCollect(req) }

        // ---- report, history ----
        r.get("ques/v5460/history/detail") { req -> withFigures(historyOf(req).detail.deepCopy()) }
        r.get("ques/v5460/historySourceDictList") {
            data.arr("historySources").map { s -> tpl("QuesHistorySourceBean").merge("sourceId" to s.asJsonObject.int("sourceId"), "sourceName" to s.asJsonObject.str("sourceName")) }
        }
        r.get("ques/v5460/history/pageList5160") { req ->
            val user = req.requireUser()
            val subject = req.param("subjectId")?.toIntOrNull()
            val aiOnly = req.param("aipgFlag") == "true"
            val sources = ids(req, "historySourceList")
            val list = histories[user.userid].orEmpty().reversed().filter { h ->
                (subject == null || subject == 0 || h.subject == subject) && (sources.isEmpty() || h.source in sources) &&
                    (!aiOnly || h.detail.getAsJsonObject("history").int("subjectivePgStatus") != 0)
            }
            val offset = req.param("offset")?.toIntOrNull() ?: 0
            val page = list.drop(offset).take(20).map { historyItem(it) }
            tpl("QuesHistoryResp").merge("list" to page, "total" to list.size, "current" to offset / 20 + 1, "size" to page.size)
        }
        r.delete("ques/v5460/history/delete") { req ->
            val user = req.requireUser()
            val ids = ids(req, "ids").toSet()
            histories[user.userid]?.removeIf { it.id in ids }
            Reply(null, "删除成功")
        }
        // the section's homework again: the paper last handed in for that section, as its link opened it
        r.get("ques/v5460/repeatSectionHomework") { req ->
            val user = req.requireUser()
            val sectionId = req.param("sectionId")?.toIntOrNull() ?: throw StubError(400, "sectionId 不能为空")
            val h = histories[user.userid].orEmpty().lastOrNull { it.detail.int("sectionId") == sectionId } ?: throw StubError(404, "该章节暂无作业记录")
            link("ques_exercise?type=${h.storeType}&paperId=${h.detail.int("id")}&sectionId=$sectionId")
        }
        r.get("ques/v5460/subjectiveSubmitAnswer") { req ->
            val h = historyOf(req)
            val quesId = req.param("quesId")?.toIntOrNull() ?: 0
            val q = parentOf(quesId) ?: throw StubError(404, "题目不存在")
            val a = answerIn(h, quesId)
            obj("id" to quesId, "historyId" to h.id, "quesType" to q.int("quesType"), "quesTypeName" to typeName(q.int("quesType")),
                "content" to q.str("content"), "sign" to q.str("sign"), "analysis" to q.str("analysis"), "userSign" to (a?.str("userSign") ?: ""),
                "userSignImgList" to (a?.arr("userSignImgList") ?: JsonArray()), "score" to 30, "scoreName" to "30", "subject" to q.int("subject"),
                "subjectName" to subjectName(q.int("subject")), "userCollect" to (collects[h.userid]?.contains(q.int("id")) == true))
        }
        r.get("ques/v5460/subjectiveBaseCorrection") { req ->
            val h = historyOf(req)
            val quesId = req.param("quesId")?.toIntOrNull() ?: 0
            val q = parentOf(quesId) ?: throw StubError(404, "题目不存在")
            val a = answerIn(h, quesId) ?: throw StubError(404, "未作答")
            if (a.int("subjectivePgStatus") != 2) throw StubError(404, "该题未使用AI批改")
            val s = a.str("userScore").toIntOrNull() ?: 0
            tpl("SubjectiveBaseCorrectionBean").merge("historyId" to h.id, "quesId" to quesId, "quesType" to q.int("quesType"),
                "userScore" to s, "userScoreName" to s.toString(), "userSign" to a.str("userSign"), "pigaiStatus" to 2, "pigaiFlag" to 1,
                "resultFlag" to true, "result" to "AI批改完成", "summary" to "与参考答案要点重合约${100 * s / 30}%。",
                "baseCorrection" to "要点覆盖${100 * s / 30}%", "detailCorrection" to "参考答案：${q.str("sign")}", "createTimeName" to now(),
                "vdoingList" to listOf(tpl("Vdoing").merge("vdoingName" to "内容", "vdoingScore" to (s / 6).coerceIn(1, 5)),
                    tpl("Vdoing").merge("vdoingName" to "结构", "vdoingScore" to 3), tpl("Vdoing").merge("vdoingName" to "语言", "vdoingScore" to 3)))
                .also { if (q.int("quesType") in setOf(6, 7)) englishCorrection(it, a.str("userSign"), s) }
        }
        r.post("ques/v5460/saveQuesErrorReason") { req -> req.requireUser(); true }
        r.get("ques/v5460/aipgRemainCnt") { req ->
            val user = req.user
            obj("remainCnt" to if (user == null) 0 else quotaOf(user.userid), "routerUrl" to link("user_center/my_member"))
        }
        r.get("ques/v5460/aipgChangeLogShow") { req ->
            val user = req.requireUser()
            val member = user.userid in plusMembers
            tpl("AIPGChangeLogShowVo").merge("remainCnt" to quotaOf(user.userid), "remainCntPlus" to if (member) quotaOf(user.userid) else 0,
                "plusEnable" to member, "plusRouter" to link("user_center/my_member"), "ruleDoc" to "每月赠送AI批改次数，会员额外享有更多次数。", "createTime" to now())
        }
        r.get("ques/v5460/aipgChangeLogPage") { req ->
            val user = req.requireUser()
            quotaOf(user.userid)
            val list = aiLog[user.userid].orEmpty()
            tpl("AIPGPageList").merge("list" to list, "total" to list.size, "totalShow" to list.size, "current" to 1, "size" to list.size)
        }
        r.get("ques/v5460/aipgExample") { "" }

        // ---- comments, feedback, translate ----
        r.get("ques/comment/getList") { req ->
            val id = req.param("quesId")?.toIntOrNull() ?: 0
            val list = comments[id].orEmpty().map { c -> c.deepCopy().also { it.addProperty("itself", it.int("userid") == req.user?.userid) } }.reversed()
            obj("list" to list, "total" to list.size, "current" to 1, "size" to list.size)
        }
        r.post("ques/comment/add") { req ->
            val user = req.requireUser()
            val id = req.param("quesId")?.toIntOrNull() ?: throw StubError(400, "quesId 不能为空")
            val content = req.param("content")?.trim().orEmpty()
            if (content.isEmpty()) throw StubError(400, "评论内容不能为空")
            comments.getOrPut(id) { java.util.Collections.synchronizedList(mutableListOf()) }.add(obj("id" to commentIds.incrementAndGet(),
                "quesId" to id, "content" to content, "nickname" to user.nickname, "avatar" to "", "userid" to user.userid,
                "commentTime" to now(), "likeCount" to 0, "isLike" to false, "commentStatus" to 1, "replyList" to JsonArray()))
            Reply(null, "评论成功")
        }
        r.post("ques/comment/del") { req ->
            val user = req.requireUser()
            val id = req.param("id")?.toIntOrNull() ?: req.param("commentId")?.toIntOrNull() ?: 0
            comments.values.forEach { l -> l.removeIf { it.int("id") == id && it.int("userid") == user.userid } }
            Reply(null, "删除成功")
        }
        r.post("ques/comment/like") { req ->
            req.requireUser()
            val id = req.param("id")?.toIntOrNull() ?: req.param("commentId")?.toIntOrNull() ?: 0
            comments.values.flatten().firstOrNull { it.int("id") == id }?.let { c ->
                val liked = !(c.get("isLike")?.asBoolean ?: false)
                c.addProperty("isLike", liked); c.addProperty("likeCount", c.int("likeCount") + if (liked) 1 else -1)
            }
            null
        }
        r.get("ques/getFeedbackType") {
            data.arr("feedbackTypes").map { t -> tpl("QuesFeedBackBean").merge("id" to t.asJsonObject.int("id"), "content" to t.asJsonObject.str("name")) }
        }
        r.post("ques/feedback") { req ->
            val user = req.requireUser()
            val fields = (req.body as? JsonObject)?.entrySet()?.associate { it.key to (if (it.value.isJsonPrimitive) it.value.asString else it.value.toString()) }.orEmpty()
            if (fields["content"].isNullOrBlank() && fields["errorType"].isNullOrBlank()) throw StubError(400, "请填写反馈内容")
            feedbacks.add(user.userid to fields)
            Reply(null, "反馈成功，感谢您的反馈")
        }
        r.get("ques/translate") { req ->
            val word = req.param("word").orEmpty()
            obj("word" to word, "explains" to "“$word”的释义（词典数据）", "ukPhonetic" to "", "usPhonetic" to "", "list" to JsonArray())
        }
        r.get("ques/getAskUsConfigList") { data.arr("askUs").map { tpl("ServiceQrCode").merge(*it.asJsonObject.entrySet().map { (k, v) -> k to v }.toTypedArray()) } }

        // ---- search ----
        r.get("ques/search") { req ->
            val k = req.param("keywords").orEmpty()
            val list = search(k, req.param("subjectId")?.toIntOrNull())
            obj("keywordList" to listOf(k), "quesList" to list.map { q -> tpl("SearchQues").merge("quesId" to q.int("id"), "content" to q.str("content"),
                "subject" to q.int("subject"), "subjectName" to subjectName(q.int("subject")), "quesType" to q.int("quesType"),
                "paperName" to (papers().firstOrNull { p -> p.arr("titles").any { t -> t.asJsonObject.arr("ques").any { it.asInt == q.int("id") } } }?.str("paperName") ?: "")) })
        }
        r.post("ques/searchPhoto55140") { req ->
            val k = req.param("keywords").orEmpty()
            val list = search(k, req.param("subjectId")?.toIntOrNull())
            obj("keywordList" to listOf(k), "quesList" to list.map { quesDetail(it, req.user?.userid) })
        }
        r.get("ques/v5460/ocrConvertText") { req ->
            val url = req.param("imageUrl") ?: throw StubError(400, "imageUrl 不能为空")
            // Several photos of one subjective answer arrive joined with ";".
            url.split(";").filter { it.isNotBlank() }.flatMap { ocr(it) }
        }
        r.get("ques/v5460/ocrConvertPosition") { req ->
            val text = ocr(req.param("imageUrl").orEmpty())
            obj("positionList" to text.mapIndexed { i, _ -> listOf(listOf(0, i * 40), listOf(600, i * 40), listOf(600, i * 40 + 36), listOf(0, i * 40 + 36)) })
        }
        r.post("ques/v5460/searchQuesByAnswer") { req ->
            answerSearches[req.requireUser().userid] = (req.body as? JsonObject)?.str("searchContent").orEmpty()
            true
        }
        r.get("ques/v5460/searchQuesResult") { req -> searchByAnswer(req.requireUser().userid) }
        r.post("ques/v5460/uploadQues") { req -> req.requireUser(); true }

        // ---- print ----
        fun printTitle(req: Req, name: String, qs: List<JsonObject>, from: Int) = tpl("PrintTitle").merge("name" to name, "quesCnt" to qs.size,
            "quesList" to qs.mapIndexed { i, q ->
                tpl("PrintQues").merge("id" to from + i + 1, "quesId" to q.int("id"), "quesType" to q.int("quesType"), "subject" to q.int("subject"),
                    "knowName" to knowName(q.int("knowSpecialId")), "ques" to quesDetail(q, req.user?.userid)) })
        r.get("ques/printQues") { req ->
            val ids = ids(req, "quesIdList")
            val qs = ids.mapNotNull { question(it) }
            if (qs.isEmpty()) throw StubError(404, "请选择要打印的题目")
            tpl("PaperPrint").merge("paperName" to "我的题目", "paperCnt" to qs.size, "subject" to qs.first().int("subject"),
                "titleList" to listOf(printTitle(req, "题目", qs, 0)))
        }
        // a whole paper printed: its titles with their questions, numbered through the paper
        r.get("paper/printPaper") { req ->
            val paper = paperOf(req.param("paperId")?.toIntOrNull() ?: 0) ?: throw StubError(404, "试卷不存在")
            var from = 0
            val titles = paper.arr("titles").map { it.asJsonObject }.map { t ->
                val qs = t.arr("ques").mapNotNull { question(it.asInt) }
                printTitle(req, t.str("name"), qs, from).also { from += qs.size }
            }
            tpl("PaperPrint").merge("id" to paper.int("id"), "paperName" to paper.str("paperName"), "paperCnt" to from,
                "subject" to paper.int("subject"), "storeType" to paper.int("storeType"), "titleList" to titles)
        }

        // ---- study situation, AI weekly report (members) ----
        r.get("studydegree/predictScore") { req ->
            val user = req.requireUser()
            // 管综 (logic, math, writing) out of 200, by the share of the user's answers there that are right
            val p = progress(user.userid, questions().filter { it.int("subject") in setOf(1, 2, 4) })
            val predicted = 200 * p.degree / 100
            // the target school (data) that the score-line page shows
            obj("examShowFlag" to false, "examCountdownFlag" to false, "schoolLogo" to "", "schoolShowTitle" to data.getAsJsonObject("targetSchool").str("schoolName"), "schoolShowFlag" to true,
                "schoolUrl" to "", "totalScore" to obj("changeScore" to 0, "predictScore" to predicted, "subject" to 0, "subjectName" to "管综", "lastTimestamp" to System.currentTimeMillis()),
                "aidxStudy" to tpl("AIDXStudy").merge("aidxStatus" to 1, "genFlag" to 0, "scoreAim" to 200,
                    "scoreCur" to predicted, "scoreReach" to predicted, "powerList" to JsonArray()))
        }
        r.get("studydegree/5481/specialTree") { req ->
            val subject = req.param("subjectId")?.toIntOrNull() ?: 1
            tpl("KnowSpecialTreeAll").merge("knowSpecial" to tree(subject, req.user?.userid), "subjectId" to subject,
                "quesCnt" to questionsOf(subject).size, "quesTitle" to "已做题", "tipMsg" to "", "aiDiagnoseShow" to false)
        }
        r.get("studydegree/5540/getDegreeTrendCheck") { obj("examCnt" to 0, "examUrl" to "") }
        r.get("studydegree/5540/aiDiagnoseSpecial") { req ->
            // the first subject the user has not practised yet: its first knowledge point to start with (none once every subject has data)
            val user = req.requireUser()
            val subject = data.getAsJsonArray("subjects").map { it.asJsonObject.int("subject") }
                .firstOrNull { progress(user.userid, questionsOf(it)).done == 0 } ?: return@get JsonNull.INSTANCE
            val root = data.getAsJsonObject("trees").getAsJsonArray(subject.toString())?.firstOrNull()?.asJsonObject ?: return@get JsonNull.INSTANCE
            val leaf = root.arr("children").firstOrNull()?.asJsonObject ?: root
            val qs = questionsOf(subject, leaf.int("id"))
            obj("subjectId" to subject, "knowSpecialId" to leaf.int("id"), "knowSpecialName" to leaf.str("name"), "parentName" to root.str("name"),
                "examCnt" to qs.size, "knowDefine" to "", "knowAdvice" to "", "diagnoseMsg" to "", "sectionList" to JsonArray(),
                "examLabelList" to qs.map { typeName(it.int("quesType")) }.distinct(),
                "examUrl" to link("ques_exercise?subject=$subject&knowSpecialId=${leaf.int("id")}&storeType=5"))
        }
        r.get("studydegree/5540/refreshAnalysisAi") { true }
        r.get("studydegree/specialDetail") { req ->
            val id = req.param("knowSpecialId")?.toIntOrNull() ?: 0
            val qs = questions().filter { it.int("knowSpecialId") == id || it.int("knowSpecialId") / 10 == id }
            val p = progress(req.user?.userid, qs)
            // the mean over every user who has practised the point; the trend has today's point once the user has practised it
            val others = histories.keys.map { progress(it, qs) }.filter { it.done > 0 }
            val day = SimpleDateFormat("M/d", Locale.CHINA).format(Date())
            val trend = if (p.done == 0) JsonArray() else listOf(obj("studyDegree" to p.degree, "studyDay" to day, "studyDayName" to day, "weekStart" to weekStart(),
                "weekStartName" to "", "predictScore" to 0))
            obj("knowSpecialId" to id, "knowSpecialName" to knowName(id), "studyDegree" to p.degree, "studyDegreeChange" to 0,
                "examCnt" to p.done, "quesCnt" to qs.size, "specialAccuracyNum" to p.accuracy, "specialAccuracy" to "${p.accuracy}%",
                "studyDegreeMax" to p.degree, "studyDegreeAvg" to if (others.isEmpty()) 0 else others.sumOf { it.degree } / others.size,
                "studyDegreeSuggestName" to data.int("degreeSuggest").toString(), "lastDate" to if (p.done == 0) "" else SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date()),
                "knowDefine" to "", "knowAdvice" to "", "sectionList" to JsonArray(), "degreeTrendList" to trend,
                // the AI analysis of the user's answers here (0: done); with nothing practised there is none yet (1: to refresh)
                "analysisStatus" to if (p.done == 0) 1 else 0,
                "analysisAi" to if (p.done == 0) "暂无分析内容，请手动刷新。" else "已练习${p.done}题，答对${p.right}题，正确率${p.accuracy}%，掌握度${p.degree}%。")
        }
        r.get("studydegree/predictChart") { req ->
            val user = req.requireUser()
            // the target school's lines (data) beside the user's predicted scores: 管综 out of 200 and English out of 100 by
            // the share of the user's answers there that are right, the total their sum; one point a day practised
            val school = data.getAsJsonObject("targetSchool")
            val day = SimpleDateFormat("M/d", Locale.CHINA).format(Date())
            fun predicted(subjects: Set<Int>, full: Int): Int? = progress(user.userid, questions().filter { it.int("subject") in subjects })
                .let { p -> if (p.done == 0) null else full * p.degree / 100 }
            fun line(name: String, score: Int?, full: Int): JsonObject {
                val l = school.getAsJsonObject("lines").getAsJsonObject(name)
                return obj("subjectName" to name, "scoreTotal" to full, "scoreCountry" to l.int("country"), "scoreSchool" to l.int("school"), "aimScore" to l.int("aim"),
                    "predictList" to if (score == null) JsonArray() else listOf(obj("predictScore" to score, "studyDayName" to day)))
            }
            val gz = predicted(setOf(1, 2, 4), 200)
            val en = predicted(setOf(3), 100)
            val total = if (gz == null && en == null) null else (gz ?: 0) + (en ?: 0)
            obj("schoolName" to school.str("schoolName"), "uniLogo" to "", "masterTypeName" to school.str("masterTypeName"), "enrollMajor" to school.str("enrollMajor"),
                "projectTypeName" to school.str("projectTypeName"), "nature" to school.str("nature"), "tuition" to school.str("tuition"), "studyAddress" to school.str("studyAddress"),
                "enrollment" to school.str("enrollment"), "enrollmentYear" to school.str("enrollmentYear"), "gradeLine" to school.str("gradeLine"),
                "gradeLineYear" to school.str("gradeLineYear"), "enrollRate" to school.str("enrollRate"), "enrollRateYear" to school.str("enrollRateYear"),
                "routerPath" to "", "choiceSchoolRouterPath" to "", "guanzong" to line("管综", gz, 200), "english" to line("英语", en, 100),
                "totalScore" to line("总分", total, 300))
        }
        r.get("aireport/week/getReportSubjectList") {
            data.getAsJsonArray("subjects").map { s -> tpl("AIReportSubjectBean").merge("subject" to s.asJsonObject.int("subject"), "name" to s.asJsonObject.str("subjectName")) }
        }
        r.get("aireport/week/getWeekDateList") { listOf(obj("weekStart" to weekStart(), "weekStartName" to "本周（${weekStart()}起）")) }
        r.get("aireport/week/getAiWeekReportSubject") { req ->
            val user = req.requireUser()
            val subject = req.param("subjectId")?.toIntOrNull() ?: 1
            val member = user.userid in plusMembers
            val list = histories[user.userid].orEmpty().filter { it.subject == subject }
            val exam = list.sumOf { it.detail.getAsJsonObject("history").int("examCnt") }
            val right = list.sumOf { it.detail.getAsJsonObject("history").int("correctCnt") }
            // share of the other users who practised this subject and did fewer questions
            val others = histories.filterKeys { it != user.userid }.values.map { l -> synchronized(l) { l.toList() } }.filter { l -> l.any { it.subject == subject } }
                .map { l -> l.filter { it.subject == subject }.sumOf { it.detail.getAsJsonObject("history").int("examCnt") } }
            val rank = if (others.isEmpty()) 100 else 100 * others.count { it < exam } / others.size
            // the user's course listening (seconds uploaded to the media part) in minutes
            val minutes = (MediaRoutes.progressesOf(user.userid).sumOf { it.get("timeLong")?.asInt ?: 0 } + 59) / 60
            // the week's figures are everyone's; the AI summary is a member's (not generated for the others)
            obj("plusUserFlag" to member, "subjectId" to subject, "weekStart" to req.param("weekStartStr"), "quesCntWeek" to exam.toString(), "percentRank" to rank,
                "courseTimeWeek" to minutes.toString(), "courseTimeWeekName" to minutes.toString(), "courseTimeWeekUnit" to "分钟",
                "quesRightWeek" to right, "quesErrorWeek" to exam - right, "rightRatio" to if (exam == 0) "0%" else "${100 * right / exam}%",
                "summaryCondition" to if (member) "本周${subjectName(subject)}共练习${exam}题，答对${right}题。" else null, "dailyTimeLongList" to JsonArray(),
                "specialList" to JsonArray(), "trendList" to JsonArray(), "feebleEnable" to false, "conditionFlag" to if (member) 2 else 0)
        }
        r.get("aireport/week/genAiWeekReport") { req -> req.requireUser(); true }
        r.get("aireport/week/getFeebleList") { JsonArray() }

        // ---- paid teacher correction (xzpg) ----
        r.get("correction/{id}") { req ->
            val id = req.path("id").toIntOrNull() ?: 0
            val c = data.arr("corrections").map { it.asJsonObject }.firstOrNull { it.int("id") == id } ?: throw StubError(404, "批改服务不存在")
            tpl("Correcting").merge("id" to id, "subject" to c.int("subject"), "title" to c.str("title"), "matters" to c.str("matters"),
                "teacherList" to c.arr("teachers").map { tpl("CorrectingTeacher").merge("id" to it.asJsonObject.int("id"), "name" to it.asJsonObject.str("name")) })
        }
        r.get("xzpg/pgCheckLastTime") { 0L }
        r.get("xzpg/subscribePgNotify") { obj("subscribeStatus" to false) }
        r.get("xzpg/pageTaskList") { req ->
            val user = req.requireUser()
            val status = req.param("pgStatus")?.toIntOrNull() ?: 0
            val tasks = corrections[user.userid].orEmpty()
            // The paid service hands out tasks only after purchase: without an order there are none.
            val list = tasks.keys.filter { status == 0 || status == 1 }.map { tpl("Correct").merge("id" to it, "pgStatus" to 1, "taskName" to "写作批改任务$it", "subject" to "写作") }
            tpl("ListCorrect").merge("list" to list, "total" to list.size, "current" to 1, "size" to list.size)
        }
        r.get("xzpg/taskInfo") { req ->
            req.requireUser()
            throw StubError(404, "批改任务不存在")
        }
        r.get("xzpg/submitPgTask") { req -> req.requireUser(); throw StubError(404, "批改任务不存在") }
        r.get("xzpg/pgResult") { req -> req.requireUser(); throw StubError(404, "批改任务不存在") }
        r.post("xzpg/saveSubmitRecord") { req -> req.requireUser(); throw StubError(404, "批改任务不存在") }
        r.get("common/getCrmWechatKey") { "" }

        // ---- course bits this part reads ----
        // random-practice banks: the subject's papers, with the user's right / wrong / not done counts on each
        r.get("paper/randomPractice/list") { req ->
            val subject = req.param("subject")?.toIntOrNull() ?: 1
            val userid = req.user?.userid
            val signs = lastSigns(userid)
            val keys = keys()
            val chosen = randomBanks[userid ?: -1]?.get(subject)
            papers().filter { it.int("subject") == subject }.map { p ->
                val ids = answerIdsOf(p)
                val right = ids.count { signs[it] != null && signs[it] == keys[it] }
                val wrong = ids.count { signs[it] != null && signs[it] != keys[it] }
                tpl("RandomPractice").merge("paperId" to p.int("id"), "paperName" to p.str("paperName"), "paperDesc" to "共${ids.size}题",
                    "rightCnt" to right, "errorCnt" to wrong, "notCnt" to ids.size - right - wrong, "userPractice" to (p.int("id") == chosen))
            }
        }
        r.post("paper/randomPractice/change") { req ->
            val user = req.requireUser()
            val body = req.body as? JsonObject ?: throw StubError(400, "参数错误")
            val paper = paperOf(body.int("paperId"))?.takeIf { it.int("subject") == body.int("subject") } ?: throw StubError(404, "题库不存在")
            randomBanks.getOrPut(user.userid) { ConcurrentHashMap() }[body.int("subject")] = paper.int("id")
            true
        }
        // the custom practice set: stores and knowledge points to draw from, kept per user and subject
        r.get("ques/getSpecialStoreSetList") { req ->
            val subject = req.param("subject")?.toIntOrNull() ?: 1
            val saved = customSets[req.user?.userid ?: -1]?.get(subject)?.second
            data.arr("stores").map { tpl("QuesBankLable").merge("id" to it.asJsonObject.int("id"), "name" to it.asJsonObject.str("name"),
                "selected" to (saved == null || it.asJsonObject.int("id") in saved)) }
        }
        r.get("ques/getSpecialKnowSetList") { req ->
            val subject = req.param("subject")?.toIntOrNull() ?: 1
            val userid = req.user?.userid
            val storeTypes = ids(req, "storeIdList").mapNotNull { id -> data.arr("stores").firstOrNull { it.asJsonObject.int("id") == id }?.asJsonObject?.int("storeType") }
            fun inStores(q: JsonObject) = storeTypes.isEmpty() || papers().any { p -> p.int("storeType") in storeTypes && answerIdsOf(p).isNotEmpty() &&
                p.arr("titles").any { t -> t.asJsonObject.arr("ques").any { it.asInt == q.int("id") } } }
            fun know(n: JsonObject): JsonObject {
                val qs = questionsOf(subject, n.int("id")).filter { inStores(it) }
                return tpl("SpecialKnow").merge("id" to n.int("id"), "name" to n.str("name"), "subject" to subject, "storeIdSelected" to "",
                    "quesCnt" to qs.size, "userQuesCnt" to progress(userid, qs).done, "subList" to n.arr("children").map { know(it.asJsonObject) })
            }
            val knows = data.getAsJsonObject("trees").getAsJsonArray(subject.toString())?.map { know(it.asJsonObject) }.orEmpty()
            val saved = customSets[userid ?: -1]?.get(subject)?.first.orEmpty()
            tpl("SpecialKnowDetail").merge("subject" to subject, "knowList" to knows, "packageList" to JsonArray(),
                "selectedKnowList" to knows.flatMap { k -> k.arr("subList").map { it.asJsonObject } }.filter { it.int("id") in saved },
                "description" to "按知识点和题库来源组成你的专项练习")
        }
        r.post("ques/saveSpecialKnowSetList") { req ->
            val user = req.requireUser()
            val body = req.body as? JsonObject ?: throw StubError(400, "参数错误")
            customSets.getOrPut(user.userid) { ConcurrentHashMap() }[body.int("subject")] =
                body.arr("subKnowIdList").map { it.asInt }.toSet() to body.arr("storeIdList").map { it.asInt }.toSet()
            null
        }
    }
}
