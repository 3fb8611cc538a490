/*
 * The API stand-in's endpoints of the study screens: the study tab (roles, reminder,
 * continue-watching record), study plans (list, join/quit/delay, drag order, detail, chapters,
 * daily missions, month calendar, attendance, handouts, feedback, week schedule, scheme switch),
 * custom lesson plans, optional tasks, my courses (types, list, pin, hide/unhide), the 1v1 archive
 * (dx/ssb), the class teacher's WeChat, the persistence report and rankings, the learning report,
 * the AI class system (aidx: status, today's tasks, rearrange/restart/restudy/habits/reset/skip,
 * stages, week plans, calendar) and the AI practice page (aist: test result, diagnosis steps,
 * know-special drills, mock exams, week plans and reports).
 * Data: apistub/study.json. State per user: joined plans and their order, joined lesson plans,
 * attendance days, finished handouts, delays, pinned/hidden courses, the AI class status and the
 * AI practice status. Entitlements (a bought 1v1 package, the AI class roles) are data or test
 * hooks; nothing here makes an order paid.
 */
package com.elrelio.apistub

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.concurrent.ConcurrentHashMap

object StudyRoutes : Routes {

    class State {
        /** Joined plans (dxRole) in the user's order, and the day each was joined. */
        val joined = mutableListOf<String>()
        val joinedOn = mutableMapOf<String, LocalDate>()
        /** Joined lesson plans (courseId) in the user's order. */
        val lessons = mutableListOf<Int>()
        val attendance = mutableSetOf<String>()
        val handoutsDone = mutableSetOf<Long>()
        val delays = mutableMapOf<String, String>()
        val feedback = mutableListOf<JsonElement>()
        var topCourse: Int? = null
        val hidden = mutableSetOf<Int>()
        var major = false
        var aiRoles = false
        var schemeId = 1
        /** When the learning report was last refreshed. */
        var reportRefreshed: String? = null
        // AI class (aidx)
        var aidxStatus = 9
        var aidxPendingPolls = 0
        val skipped = mutableSetOf<String>()
        var todaySubjects: List<Int>? = null
        var habitWay: Int? = null
        // AI practice (aist)
        var aistStatus = -1
        var diagnoseStep = 0
        var aistPendingPolls = 0
        var knowRound = 0
    }

    private val states = ConcurrentHashMap<Int, State>()

    override fun reset() = states.clear()

    private fun data(key: String): JsonElement = StubData.get("study", key)
    private fun state(req: Req): State = states.getOrPut(req.requireUser().userid) { State() }

    /** The teacher's card of the plan (dxRole) or package asked for: its button opens that teacher's WeChat page. */
    private fun teacherWechat(key: String?): JsonObject =
        data("teacherWechat").asJsonObject.deepCopy().apply { addProperty("routerPath", StartRoutes.wechatPage(key.orEmpty())) }

    private fun today(): LocalDate = LocalDate.now(ZoneId.systemDefault())
    private val DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd")
    private fun dayOf(s: String?): LocalDate = try { LocalDate.parse(s?.take(10), DAY) } catch (e: Exception) { today() }
    private fun millis(d: LocalDate) = d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()

    // ---- test hooks (src/test only): entitlements a bought package would give ----
    /** The user has a 1v1 package: the primary (major) plan shows in the daily plan. */
    fun setMajor(userid: Int, major: Boolean = true) { states.getOrPut(userid) { State() }.major = major }
    /** The user has (or lacks) the AI class and AI practice roles (study tab pages 3 and 4). */
    fun setAiRoles(userid: Int, roles: Boolean) { states.getOrPut(userid) { State() }.aiRoles = roles }
    /** Whether the user has the AI class (bought); the AI study plan preview reads it. */
    fun hasAiRoles(userid: Int): Boolean = states[userid]?.aiRoles ?: State().aiRoles
    /** Puts the AI class system into [status] (AIClassConfigBean.AIDX_STATUS_*). */
    fun setAidxStatus(userid: Int, status: Int) { states.getOrPut(userid) { State() }.aidxStatus = status }
    /** Puts the AI practice page into [status] (AIClassQuesConfigBean.AIST_STATUS_*). */
    fun setAistStatus(userid: Int, status: Int) { states.getOrPut(userid) { State() }.aistStatus = status }
    /** The user joined [dxRole] (as the join button does). */
    /** When the user's learning report was last refreshed, or null. */
    fun reportRefreshed(userid: Int): String? = states[userid]?.reportRefreshed
    /** The user signed in for today (as the daily plan's first visit does). */
    fun signIn(userid: Int) { states.getOrPut(userid) { State() }.attendance.add(DAY.format(today())) }
    /** Whether the user has a daily plan (a joined plan or the 1v1 one): the day's sign-in then answers today's tasks. */
    fun hasPlan(userid: Int): Boolean = states[userid]?.let { it.joined.isNotEmpty() || it.major } == true
    fun join(userid: Int, dxRole: String) { states.getOrPut(userid) { State() }.let { if (!it.joined.contains(dxRole)) { it.joined.add(0, dxRole); it.joinedOn[dxRole] = today() } } }
    fun joinedLessons(userid: Int): List<Int> = states[userid]?.lessons?.toList().orEmpty()
    fun joinedPlans(userid: Int): List<String> = states[userid]?.joined?.toList().orEmpty()
    fun hiddenCourses(userid: Int): Set<Int> = states[userid]?.hidden?.toSet().orEmpty()
    fun aidxSkipped(userid: Int): Set<String> = states[userid]?.skipped?.toSet().orEmpty()

    // ---- rankings ----
    /**
     * One page of a ranking computed from study.json "ranking": the learners of this term (type 1) or
     * the user's classmates (type 2), ordered by [key] (yesterday's or this week's minutes, finished
     * tasks); rows beyond topLimit are not ranked. The user's own row is the entry marked "self".
     */
    private fun ranking(req: Req, key: String, type: String? = req.param("type")): JsonObject {
        state(req)
        val rk = data("ranking").asJsonObject
        val topLimit = rk.get("topLimit").asInt
        val offset = req.param("offset")?.toIntOrNull() ?: 0
        val limit = req.param("limit")?.toIntOrNull() ?: 20
        val users = rk.getAsJsonArray("users").map { it.asJsonObject }
            .filter { type != "2" || it.get("classmate").asBoolean }
            .sortedByDescending { it.get(key).asInt }
        fun row(u: JsonObject, rank: Int) = JsonObject().apply {
            addProperty("rank", rank)
            addProperty("avatar", u.get("avatar").asString)
            addProperty("userNum", if (u.has("self")) req.requireUser().nickname else u.get("userNum").asString)
            if (key == "taskNumFinish") {
                addProperty("taskNumFinish", u.get("taskNumFinish").asInt)
                addProperty("taskNumAll", u.get("taskNumAll").asInt)
            } else {
                val m = u.get(key).asInt
                addProperty("timeLongName", if (m >= 60) "${m / 60}小时${m % 60}分钟" else "${m}分钟")
            }
        }
        val ranked = users.take(topLimit)
        val me = users.indexOfFirst { it.has("self") }
        return JsonObject().apply {
            add("self", row(users[me], if (me < topLimit) me + 1 else 0))
            add("list", JsonObject().apply {
                addProperty("current", offset / limit + 1)
                addProperty("total", ranked.size)
                addProperty("size", limit)
                add("list", JsonArray().apply { ranked.drop(offset).take(limit).forEachIndexed { i, u -> add(row(u, offset + i + 1)) } })
            })
            addProperty("topLimit", topLimit)
        }
    }

    // ---- plans ----
    private fun plans(): List<JsonObject> = data("plans").asJsonArray.map { it.asJsonObject }
    private fun plan(role: String?): JsonObject =
        plans().firstOrNull { it.getAsJsonObject("card").get("dxRole").asString == role }
            ?: if (role == "dx_major") data("major").asJsonObject else throw StubError(400, "计划不存在")

    private fun card(st: State, p: JsonObject): JsonObject = p.getAsJsonObject("card").deepCopy().apply {
        val role = get("dxRole").asString
        val joinedIdx = st.joined.indexOf(role)
        addProperty("joinable", joinedIdx < 0)
        addProperty("sortFlag", if (joinedIdx < 0) 0 else st.joined.size - joinedIdx)
        addProperty("taskDayNumFinish", st.attendance.size)
        addProperty("taskNumFinish", 0)
        // the first day of tasks left: the day the plan was delayed to, else today
        val first = st.delays[role]?.let { runCatching { LocalDate.parse(it) }.getOrNull() }?.takeIf { it.isAfter(today()) } ?: today()
        addProperty("unfinishDateFirstName", "${first.monthValue}月${first.dayOfMonth}日")
    }

    private fun chapters(role: String?): JsonArray =
        if (role == "dx_major") JsonArray() else plan(role).getAsJsonArray("chapters").deepCopy()

    /** One joined plan's mission for [day]: the plan's sections, one chapter a day (day index mod chapters). */
    private fun dailyMission(st: State, p: JsonObject, day: LocalDate): JsonObject {
        val c = p.getAsJsonObject("card")
        val role = c.get("dxRole").asString
        val ch = chapters(role)
        val chapter = ch[(day.dayOfYear % ch.size())].asJsonObject
        val sections = chapter.getAsJsonArray("sectionList")
        return JsonObject().apply {
            addProperty("id", c.get("id").asInt)
            add("taskList", JsonArray())
            addProperty("dxRole", role)
            addProperty("dxName", c.get("dxName").asString)
            addProperty("isAttendance", st.attendance.contains(DAY.format(day)))
            addProperty("dxReportFlag", true)
            addProperty("isFinishDay", 0)
            addProperty("mustTaskdNum", sections.size())
            addProperty("finishTaskdNum", 0)
            addProperty("optionTaskdNum", data("optionTasks").asJsonArray.size())
            addProperty("taskDay", DAY.format(day))
            addProperty("taskdId", c.get("id").asInt)
            addProperty("taskdTitle", chapter.get("title").asString)
            addProperty("missionColor", c.get("missionColor").asString)
            addProperty("taskdContent", "今日${sections.size()}节课")
            // the plan's day: the days since it was joined (as the persistence report counts them)
            val dayIndex = java.time.temporal.ChronoUnit.DAYS.between(st.joinedOn[role] ?: day, day).toInt() + 1
            addProperty("dayIndex", dayIndex)
            addProperty("dayIndexName", "第${dayIndex}天")
            addProperty("weekScheduleFlag", false)
            add("dailyTaskdChapter", chapter)
            addProperty("missionPrimaryFlag", 0)
            addProperty("wechatUrl", "")
            addProperty("wechatCrmKey", "")
        }
    }

    /** Whether the plan [role] was delayed to a day after [day]: a plan delayed to a later day has no tasks before it. */
    private fun delayedPast(st: State, role: String, day: LocalDate) = st.delays[role]?.let { runCatching { LocalDate.parse(it) }.getOrNull() }?.isAfter(day) == true

    private fun todayPlan(st: State, day: LocalDate): JsonObject = JsonObject().apply {
        val joined = st.joined.filter { r -> !delayedPast(st, r, day) }
            .mapNotNull { r -> plans().firstOrNull { it.getAsJsonObject("card").get("dxRole").asString == r } }
        add("missionList", JsonArray().apply { joined.forEach { add(dailyMission(st, it, day)) } })
        add("lessonList", JsonArray())
        addProperty("missionFinishNum", 0)
        addProperty("missionJoinNum", joined.size)
        addProperty("missionJoinableNum", plans().size - joined.size)
        add("liveMission", if (st.major) data("major").asJsonObject.getAsJsonArray("live").deepCopy() else JsonArray())
        add("examMission", JsonArray())
        if (st.major) {
            add("missionPrimary", data("major").asJsonObject.getAsJsonObject("daily").deepCopy().apply {
                addProperty("taskDay", DAY.format(day))
                addProperty("isAttendance", st.attendance.contains(DAY.format(day)))
                // the 1v1 plan's video task is the math plan's section of that day (as the daily plan turns them)
                val ch = chapters("dx_math")
                val section = ch[day.dayOfYear % ch.size()].asJsonObject.getAsJsonArray("sectionList")[0].asJsonObject
                getAsJsonArray("taskList").flatMap { it.asJsonObject.getAsJsonArray("taskdList") }.map { it.asJsonObject }
                    .filter { it.get("taskdType").asInt == 1 }.forEach { t ->
                        val title = section.get("title").asString
                        t.addProperty("taskdTitle", title); t.addProperty("sectionName", title); t.addProperty("sectionId", section.get("id").asInt)
                        t.addProperty("routeUrl", t.get("routeUrl").asString.substringBefore("sectionId=") + "sectionId=" + section.get("id").asInt)
                    }
            })
            addProperty("missionPrimaryType", 1)
        } else {
            add("missionPrimary", JsonNull.INSTANCE)
            addProperty("missionPrimaryType", 0)
        }
        add("recommendMissionList", JsonArray().apply {
            plans().filter { !st.joined.contains(it.getAsJsonObject("card").get("dxRole").asString) }.forEach { add(card(st, it)) }
        })
    }

    private fun weekStart(d: LocalDate) = d.with(DayOfWeek.MONDAY)

    // ---- learning report ----
    /** The papers [userid] handed in (QuestionRoutes), each with its day. */
    private fun papers(userid: Int) = QuestionRoutes.historiesOf(userid).map { dayOf(it.get("createTimeName")?.asString) to it }
    /** The minutes [userid] watched by day (MediaRoutes: a section's time on the day of its last upload). */
    private fun minutes(userid: Int) = MediaRoutes.progressesOf(userid).groupBy { dayOf(it.get("uploadTime")?.asString) }
        .mapValues { (_, l) -> (l.sumOf { it.get("timeLong").asInt } + 59) / 60 }
    private fun hours(m: Int) = "%.1f".format(m / 60.0).removeSuffix(".0")
    private fun timeName(m: Int) = if (m >= 60) "${hours(m)}小时" else "${m}分钟"

    /**
     * The learning report of the user's own study: the papers handed in (QuestionRoutes) and the play
     * uploaded (MediaRoutes, a section's time on the day of its last upload), the days studied and the
     * days since registration. A subject's predicted score is its full score (study.json
     * "subjectFullScores") times its accuracy.
     */
    private fun learningReport(st: State, user: Account): JsonObject = JsonObject().apply {
        val papers = papers(user.userid)
        val minutes = minutes(user.userid)
        val days = (papers.map { it.first } + minutes.filterValues { it > 0 }.keys).toSet()
        val registered = java.time.Instant.ofEpochMilli(user.created).atZone(ZoneId.systemDefault()).toLocalDate()
        val names = StubData.get("question", "subjects").asJsonArray.associate { it.asJsonObject.get("subject").asInt to it.asJsonObject.get("subjectName").asString }
        fun cnt(p: JsonObject) = p.get("examCnt").asInt
        fun err(p: JsonObject) = p.get("examCnt").asInt - p.get("correctCnt").asInt
        val bySubject = papers.map { it.second }.groupBy { it.get("subject").asInt }.filterKeys { it in names }
        val subjects = bySubject.map { (subject, l) ->
            val n = l.sumOf { cnt(it) }; val e = l.sumOf { err(it) }
            val predict = if (n == 0) 0 else data("subjectFullScores").asJsonObject.get(subject.toString()).asInt * (n - e) / n
            JsonObject().apply {
                addProperty("subject", subject); addProperty("subjectName", names[subject])
                addProperty("quesCnt", n); addProperty("quesError", e); addProperty("accuracy", if (n == 0) "" else "${(n - e) * 100 / n}%")
                addProperty("predictScore", predict); addProperty("predictScoreName", predict.toString())
                addProperty("defeatRatio", 0); addProperty("defeatRatioName", "0%")
            }
        }
        val total = minutes.values.sum()
        val ques = subjects.sumOf { it.get("quesCnt").asInt }
        val errors = subjects.sumOf { it.get("quesError").asInt }
        val predict = subjects.sumOf { it.get("predictScore").asInt }
        val todays = papers.filter { it.first == today() }.map { it.second }
        addProperty("registerTime", DAY.format(registered))
        addProperty("registerSpan", java.time.temporal.ChronoUnit.DAYS.between(registered, today()).toInt() + 1)
        addProperty("studyDay", DAY.format(today()))
        addProperty("totalStudyCnt", days.size)
        addProperty("dailyStudy", today() in days)
        addProperty("dailyStudyCnt", generateSequence(today()) { it.minusDays(1) }.takeWhile { it in days }.count())
        addProperty("courseTimeTotal", total)
        addProperty("courseTimeTotalName", timeName(total))
        addProperty("todayCourseTime", minutes[today()] ?: 0)
        // the week's days newest first (the app reverses them and marks the last as today)
        add("courseTimeList", JsonArray().apply {
            for (i in 0..6) add(JsonObject().apply {
                val d = today().minusDays(i.toLong())
                addProperty("courseTime", minutes[d] ?: 0); addProperty("studyDay", DAY.format(d))
                addProperty("studyDayName", "${"%02d".format(d.monthValue)}/${"%02d".format(d.dayOfMonth)}")
            })
        })
        addProperty("quesCntTotal", ques)
        addProperty("quesErrorTotal", errors)
        addProperty("accuracy", if (ques == 0) "" else "${(ques - errors) * 100 / ques}%")
        add("quesSubjectList", JsonArray().apply { subjects.forEach { add(it) } })
        addProperty("predictScore", predict); addProperty("predictScoreName", predict.toString())
        addProperty("defeatRatio", 0); addProperty("defeatRatioName", "0%")
        addProperty("todayQuesCnt", todays.sumOf { cnt(it) })
        addProperty("todayQuesError", todays.sumOf { err(it) })
        add("todaySubjectList", JsonArray().apply {
            todays.groupBy { it.get("subject").asInt }.filterKeys { it in names }.forEach { (subject, l) ->
                add(JsonObject().apply {
                    addProperty("id", 0); addProperty("knowId", 0); addProperty("remark", ""); addProperty("version", 0)
                    addProperty("studyDay", DAY.format(today())); addProperty("subject", subject); addProperty("subjectName", names[subject])
                    addProperty("quesCnt", l.sumOf { cnt(it) }); addProperty("quesError", l.sumOf { err(it) })
                })
            }
        })
        // as of its last refresh, else as of now (it is computed on each request)
        addProperty("lastRefreshTime", st.reportRefreshed ?: java.time.LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))
    }

    // ---- AI class (aidx) ----
    private fun aidxConfig(st: State): JsonObject {
        // A generation in progress answers "generating" for [aidxPendingPolls] polls, then the plan runs.
        val status = st.aidxStatus
        if (st.aidxPendingPolls > 0 && --st.aidxPendingPolls == 0) st.aidxStatus = 9
        return data("aidx").asJsonObject.getAsJsonObject("config").deepCopy().apply {
            addProperty("aidxStatus", status)
        }
    }

    /** The plan (dxRole) whose chapters give an AI class subject's tasks. */
    private val AIDX_PLANS = mapOf(2 to "dx_math", 1 to "dx_logic")

    private fun aidxGroups(req: Req, day: LocalDate): JsonArray {
        val st = state(req)
        val user = req.requireUser().userid
        // the practices handed in that day from their task
        val handedIn = QuestionRoutes.historiesOf(user).filter { it.get("createTimeName").asString.startsWith(DAY.format(day)) }.map { it.get("taskdRelaId").asString }
        val groups = data("aidx").asJsonObject.getAsJsonArray("groups").deepCopy()
        val out = JsonArray()
        groups.forEach { g ->
            val go = g.asJsonObject
            val subject = go.get("subjectId").asInt
            if (st.todaySubjects != null && !st.todaySubjects!!.contains(subject)) return@forEach
            // the day's tasks follow the subject's plan: its chapter of that day (as the daily plan turns them)
            val section = AIDX_PLANS[subject]?.let { role ->
                val ch = chapters(role)
                ch[day.dayOfYear % ch.size()].asJsonObject.getAsJsonArray("sectionList")[0].asJsonObject
            }
            val tasks = JsonArray()
            go.getAsJsonArray("taskdList").forEach { t ->
                val to = t.asJsonObject
                if (st.skipped.contains(to.get("id").asString)) return@forEach
                to.addProperty("taskDay", DAY.format(day))
                if (section != null) {
                    val title = section.get("title").asString
                    // a video task is the section itself; a practice or review names its topic and opens the paper of the section's knowledge point
                    val name = if (to.get("taskdType").asInt == 1) title else "${title.substringAfter(' ')} ${to.get("taskdTitle").asString.substringAfter(' ')}"
                    to.addProperty("taskdTitle", name); to.addProperty("taskdRelaTitle", name)
                    to.addProperty("routeUrl", if (to.get("taskdType").asInt == 1) to.get("routeUrl").asString.substringBefore("sectionId=") + "sectionId=" + section.get("id").asInt
                        else knowPaper(section.get("knowSpecialId").asInt, 5) + "&taskdRelaId=" + to.get("id").asString)
                    // done that day: a video task's section watched to its end, a practice's paper handed in from it
                    val done = if (to.get("taskdType").asInt == 1) MediaRoutes.progressOf(user, section.get("id").asInt)?.get("finishDay")?.takeUnless { it.isJsonNull }?.asString == DAY.format(day)
                        else to.get("id").asString in handedIn
                    if (done) to.addProperty("isFinish", 1)
                }
                tasks.add(to)
            }
            if (tasks.size() == 0) return@forEach
            go.add("taskdList", tasks)
            out.add(go)
        }
        return out
    }

    /** The answering screen's link to the paper of a knowledge point's questions (QuestionRoutes serves it under the point's id), kept as store [type]. */
    private fun knowPaper(know: Any, type: Int) = "https://www.example.com/ques_exercise?type=$type&paperId=$know&knowSpecialId=$know"

    private fun calendarDay(st: State, d: LocalDate) = JsonObject().apply {
        addProperty("aidxTaskdFlag", 1)
        addProperty("beginTime", millis(d))
        addProperty("isFinishDay", if (d.isBefore(today())) 1 else 0)
        addProperty("isFinishDayPrimary", if (d.isBefore(today())) 1 else 0)
        addProperty("monthStart", DAY.format(d.withDayOfMonth(1)))
        addProperty("taskDay", DAY.format(d))
        addProperty("taskDayTimeStamp", millis(d))
        addProperty("userid", 0)
        addProperty("weekIndex", d.dayOfWeek.value)
    }

    // ---- AI practice (aist) ----
    private fun aistStatus(st: State): Int {
        if (st.aistStatus < 0) st.aistStatus = data("aist").asJsonObject.getAsJsonObject("config").get("aistStatus").asInt
        // "Arranging" (11) answers once, then the drills (12) start (the app polls again while it reads 11).
        val status = st.aistStatus
        if (st.aistPendingPolls > 0 && --st.aistPendingPolls == 0) st.aistStatus = 12
        return status
    }

    private fun diagnose(st: State): JsonObject = data("aist").asJsonObject.getAsJsonObject("testResult").deepCopy().apply {
        val steps = data("aist").asJsonObject.getAsJsonArray("diagnoseSteps")
        addProperty("diagnoseStep", st.diagnoseStep)
        for (i in 1..4) addProperty("contentStep$i", if (i <= st.diagnoseStep) steps[i - 1].asString else "")
    }

    private fun ok(msg: String = "操作成功") = Reply(null, msg)

    override fun register(r: Router) {
        // ---------- study tab ----------
        r.get("dx/mission/primaryDxRole") { req ->
            val st = state(req)
            val roles = data("dxRole").asJsonObject.deepCopy()
            if (st.major) roles.addProperty("primaryDxRole", "dx_major")
            if (!st.aiRoles) { roles.addProperty("aidxRole", ""); roles.addProperty("aistRole", "") }
            roles
        }
        // The weekly reminder counts (MineRoutes may answer it first: then its values show).
        if (r.find("GET", "dx/taskd/v3/reminderSchedule") == null) r.get("dx/taskd/v3/reminderSchedule") { req ->
            val st = state(req)
            if (st.joined.isEmpty() && !st.major) data("reminder").asJsonObject.deepCopy().apply { addProperty("taskNumRemain", 0) } else data("reminder")
        }
        // The last section the user played (the plan player's progress uploads, kept by MediaRoutes).
        r.get("course/lastSectionRecord") { req ->
            val user = req.requireUser()
            val all = plans().flatMap { p -> chapters(p.getAsJsonObject("card").get("dxRole").asString).flatMap { ch -> ch.asJsonObject.getAsJsonArray("sectionList").map { it.asJsonObject } } }
            val played = all.mapNotNull { s -> MediaRoutes.progressOf(user.userid, s.get("id").asInt)?.let { s to it } }
                .maxByOrNull { it.second.get("uploadTime")?.asString ?: "" } ?: return@get null
            val (s, rec) = played
            JsonObject().apply {
                addProperty("chapterId", s.get("chapterId").asInt)
                addProperty("courseId", s.get("courseId").asInt)
                addProperty("courseName", s.get("courseTitle")?.takeUnless { it.isJsonNull }?.asString ?: "")
                addProperty("courseShowStyle", 0)
                addProperty("img", "")
                addProperty("routeUrl", s.get("sectionRoutePath").asString)
                addProperty("sectionId", s.get("id").asInt)
                addProperty("sectionName", s.get("title").asString)
                addProperty("teacherNames", "")
                add("record", rec)
                addProperty("isClose", false)
            }
        }

        // ---------- plans ----------
        r.get("dx/taskd/v3/daily/missionList") { req -> todayPlan(state(req), dayOf(req.param("taskDay"))) }
        r.get("dx/taskd/v3/month/taskList") { req ->
            val st = state(req)
            val start = dayOf(req.param("monthStart")).withDayOfMonth(1)
            JsonArray().apply {
                if (st.joined.isNotEmpty() || st.major) for (i in 0 until start.lengthOfMonth()) {
                    val d = start.plusDays(i.toLong())
                    add(JsonObject().apply {
                        addProperty("isFinishDay", if (st.attendance.contains(DAY.format(d))) 1 else 0)
                        addProperty("isFinishDayPrimary", if (st.attendance.contains(DAY.format(d))) 1 else 0)
                        addProperty("taskDay", DAY.format(d))
                        addProperty("taskDayTimeStamp", millis(d))
                        addProperty("weekIndex", d.dayOfWeek.value)
                    })
                }
            }
        }
        // The day's first visit signs the user in and answers today's tasks (the app shows them in a
        // dialog); later visits, and users without a plan, get null.
        r.get("dx/taskd/v3/checkAttendance") { req ->
            val st = state(req)
            if (st.joined.isEmpty() && !st.major || !st.attendance.add(DAY.format(today()))) return@get null
            val day = todayPlan(st, today())
            val parts = day.getAsJsonArray("missionList").map { m -> m.asJsonObject.let { "${it.get("dxName").asString} ${it.get("mustTaskdNum").asInt}节课" } } +
                (if (st.major) listOf("私教升格计划 ${data("major").asJsonObject.getAsJsonObject("daily").get("mustTaskdNum").asInt}项任务") else emptyList())
            "今日任务：" + parts.joinToString("，")
        }
        r.post("dx/taskd/v3/edit/joinMission") { req ->
            val st = state(req)
            val role = req.param("dxRole") ?: throw StubError(400, "缺少dxRole")
            plan(role)
            if (!st.joined.contains(role)) { st.joined.add(0, role); st.joinedOn[role] = today() }
            JsonObject().apply {
                addProperty("wechatQrcode", "")
                addProperty("wechatUrl", "")
                add("wechatCrmKey", JsonNull.INSTANCE)
            }
        }
        r.post("dx/taskd/v3/edit/quitMission") { req ->
            val st = state(req)
            st.joined.remove(req.param("dxRole")); ok("已退出计划")
        }
        r.post("dx/taskd/v3/edit/delayMission") { req ->
            val st = state(req)
            val role = req.param("dxRole") ?: throw StubError(400, "缺少dxRole")
            st.delays[role] = req.param("delayDate") ?: ""
            ok("已调整开始时间")
        }
        r.get("dx/taskd/v3/edit/missionList/5420") { req ->
            val st = state(req)
            val joinFlag = req.param("joinFlag")?.toIntOrNull() ?: 0
            val cards = plans().map { card(st, it) }
            // joinFlag: 1 joined (in the user's order), 2 not joined, 3 completed (none yet).
            val list = when (joinFlag) {
                1 -> st.joined.mapNotNull { r -> cards.firstOrNull { it.get("dxRole").asString == r } }
                2 -> cards.filter { it.get("joinable").asBoolean }
                else -> emptyList()
            }
            JsonObject().apply {
                add("planMission", JsonArray().apply { list.forEach { add(it) } })
                add("lessonMission", JsonArray().apply {
                    if (joinFlag == 1 && st.lessons.isNotEmpty()) add(data("lessonPreview").asJsonObject.deepCopy().apply { addProperty("dxLessonJoined", true) })
                })
                add("primaryMisson", if (st.major && joinFlag == 1) data("major").asJsonObject.getAsJsonObject("card").deepCopy() else JsonNull.INSTANCE)
            }
        }
        r.post("dx/taskd/v3/edit/resortMission") { req ->
            val st = state(req)
            // ResortPlanBody: list of {dxRole, sortFlag}; a higher sortFlag comes first.
            val order = (req.body as? JsonObject)?.getAsJsonArray("list")?.map { it.asJsonObject }
                ?.sortedByDescending { it.get("sortFlag")?.asInt ?: 0 }?.mapNotNull { it.get("dxRole")?.takeUnless { e -> e.isJsonNull }?.asString }.orEmpty()
            val known = order.filter { st.joined.contains(it) }
            if (known.isNotEmpty()) { val rest = st.joined.filter { !known.contains(it) }; st.joined.clear(); st.joined.addAll(known + rest) }
            ok("排序已保存")
        }
        r.post("dx/lesson/resortLesson") { req -> state(req); ok("排序已保存") }
        r.get("dx/taskd/v3/feedback/getReason") { req -> data("feedbackReasons").asJsonArray.filter { it.asJsonObject.get("type").asString == (req.param("type") ?: "1") }.let { l -> JsonArray().apply { l.forEach { add(it) } } } }
        r.post("dx/taskd/v3/feedback/insert") { req -> state(req).feedback.add(req.body); ok("感谢反馈") }
        r.get("dx/mission/weekSchedule/list") { req -> state(req); data("weekSchedule") }
        r.get("dx/mission/weekSchedule/genTable") { req -> state(req); "${ApiStub.baseUrl()}static/week_schedule.png" }
        r.get("dx/mission/schemechange/get") { req ->
            val st = state(req)
            data("program").asJsonObject.deepCopy().apply {
                getAsJsonArray("subjectList").forEach { s ->
                    s.asJsonObject.getAsJsonArray("schemeList").forEach { it.asJsonObject.addProperty("curSelect", it.asJsonObject.get("schemeId").asInt == st.schemeId) }
                }
            }
        }
        r.post("dx/mission/schemechange/save") { req ->
            val st = state(req)
            val sel = (req.body as? JsonObject)?.getAsJsonArray("subjectList")?.flatMap { it.asJsonObject.getAsJsonArray("schemeList")?.toList().orEmpty() }
                ?.firstOrNull { it.asJsonObject.get("curSelect")?.asBoolean == true }
            sel?.asJsonObject?.get("schemeId")?.asInt?.let { st.schemeId = it }
            true
        }
        r.get("dx/taskd/v3/mission/detail") { req ->
            val st = state(req)
            val role = req.param("dxRole")
            val p = plan(role)
            if (role == "dx_major") p.getAsJsonObject("card") else p.getAsJsonObject("detail").deepCopy().apply {
                addProperty("joinFlag", st.joined.contains(role))
                addProperty("joinable", !st.joined.contains(role))
            }
        }
        r.get("dx/taskd/v3/mission/chapterList") { req ->
            val st = state(req)
            val role = req.param("dxRole")
            // the AI class has the plans its tasks come from
            val joined = st.joined.contains(role) || role == "dx_major" && st.major || st.aiRoles && role in AIDX_PLANS.values
            JsonObject().apply {
                add("chapterList", chapters(role).apply {
                    forEach { ch -> ch.asJsonObject.getAsJsonArray("sectionList").forEach { it.asJsonObject.addProperty("isBuy", joined) } }
                })
                add("lastVideoRecord", JsonNull.INSTANCE)
            }
        }
        r.post("dx/taskd/v2/handouts/finish") { req -> state(req).handoutsDone.add(req.param("id")?.toLongOrNull() ?: 0); true }
        r.get("dx/taskd/v2/daily/taskList/option") { req ->
            val st = state(req)
            val day = dayOf(req.param("taskDay"))
            JsonObject().apply {
                addProperty("id", 0)
                addProperty("dxRole", req.param("dxRole") ?: "")
                addProperty("taskDay", DAY.format(day))
                add("taskList", JsonArray().apply {
                    add(JsonObject().apply {
                        addProperty("subjectId", 1); addProperty("subjectName", "选修")
                        add("taskdList", data("optionTasks").asJsonArray.deepCopy().onEach { t ->
                            t.asJsonObject.addProperty("isFinish", if (st.handoutsDone.contains(t.asJsonObject.get("id").asLong)) 1 else 0)
                        })
                        add("taskdAimTrainList", JsonArray()); add("taskdPrivCourseList", JsonArray())
                    })
                })
            }
        }
        r.get("dx/taskd/v3/daily/taskList/option") { req ->
            JsonObject().apply {
                addProperty("courseId", 0); addProperty("id", 0); addProperty("isOnline", 1); addProperty("title", "选修任务")
                // The plan's elective items: a video section and a handout.
                val tpl = plan(req.param("dxRole")?.takeIf { it.startsWith("dx_") && it != "dx_major" } ?: "dx_math")
                    .getAsJsonArray("chapters")[0].asJsonObject.getAsJsonArray("sectionList")
                add("sectionList", JsonArray().apply {
                    add(tpl[1].deepCopy().asJsonObject.apply { addProperty("title", "选修：" + get("title").asString) })
                    add(tpl[0].deepCopy().asJsonObject.apply {
                        addProperty("id", 9101); addProperty("title", "讲义：本章速记要点"); addProperty("sectionType", 70)
                        addProperty("sectionTypeName", "讲义"); add("videoInfo", JsonNull.INSTANCE)
                        addProperty("sectionRoutePath", "${ApiStub.baseUrl()}static/handout.pdf")
                        addProperty("isFinish", CourseRoutes.handoutRead(req.requireUser().userid, 9101L))
                    })
                })
            }
        }

        // ---------- custom lesson plan ----------
        // The plan of a course: the default plan (the course's preset) spreads all its sections over the
        // study days; the custom plan (type 1) is made by the user (presetId 0) from the sections picked
        // (all until some are), sectionNumDaily a day, from today on.
        r.post("dx/lesson/previewLesson") { req ->
            val st = state(req)
            data("lessonPreview").asJsonObject.deepCopy().apply {
                val courseId = req.param("courseId")?.toIntOrNull() ?: get("courseId").asInt
                addProperty("courseId", courseId)
                addProperty("dxLessonJoined", st.lessons.contains(courseId))
                val custom = req.param("type") == "1"
                if (custom) addProperty("presetId", 0)
                val picked = if (custom) (req.body as? JsonObject)?.getAsJsonArray("sectionIdList")?.map { it.asInt }.orEmpty() else emptyList()
                val perDay = (req.body as? JsonObject)?.get("sectionNumDaily")?.takeUnless { it.isJsonNull }?.asInt ?: get("sectionNumDaily").asInt
                val all = data("customSections").asJsonArray.map { it.asJsonObject }.filter { it.get("courseId").asInt == courseId }
                val sections = all.filter { picked.isEmpty() || picked.contains(it.get("sectionId").asInt) }
                StubData.get("course", "courses").asJsonObject.get(courseId.toString())?.asJsonObject?.let { addProperty("courseTitle", it.get("title").asString) }
                addProperty("courseSubTitle", "${all.size}节")
                all.firstOrNull()?.let { addProperty("id", it.get("lessonId").asInt) }
                val days = sections.chunked(perDay.coerceAtLeast(1))
                val lessonId = get("id").asInt
                val seconds = sections.sumOf { it.get("timeLong").asInt }
                val dailyMinutes = (days.maxOfOrNull { d -> d.sumOf { it.get("timeLong").asInt } } ?: 0) / 60
                // the study days fall on the weekdays chosen (Monday to Friday until the user picks)
                val weeks = (req.body as? JsonObject)?.getAsJsonArray("weekIndexStudyList")?.map { it.asInt }?.takeIf { it.isNotEmpty() } ?: (1..5).toList()
                val dates = generateSequence(today()) { it.plusDays(1) }.filter { it.dayOfWeek.value in weeks }.take(days.size).toList()
                val end = dates.lastOrNull() ?: today()
                addProperty("sectionNumDaily", perDay)
                addProperty("sectionNumAll", sections.size)
                addProperty("daysCntAll", days.size)
                addProperty("timeLongAll", seconds)
                addProperty("timeLongAllShow", if (seconds >= 3600) "${seconds / 3600}小时${seconds % 3600 / 60}分钟" else "${seconds / 60}分钟")
                addProperty("timeLongDaily", dailyMinutes)
                addProperty("timeLongDailyShow", dailyMinutes.toString())
                addProperty("endDay", DAY.format(end))
                addProperty("endDayShow", "${end.monthValue}月${end.dayOfMonth}日")
                add("weekIndexStudyList", JsonArray().apply { weeks.forEach { add(it) } })
                add("dailyList", JsonArray().apply {
                    days.forEachIndexed { i, list ->
                        val day = dates[i]
                        add(JsonObject().apply {
                            addProperty("lessonId", lessonId); addProperty("presetDailyId", i + 1); addProperty("courseId", courseId)
                            addProperty("dayIndex", i + 1); addProperty("dayIndexShow", "第${i + 1}天"); addProperty("finishTime", "")
                            addProperty("lessonDay", DAY.format(day)); addProperty("timeLongDaily", list.sumOf { it.get("timeLong").asInt })
                            addProperty("weekIndex", day.dayOfWeek.value)
                            add("sectionList", JsonArray().apply { list.forEach { add(it) } })
                        })
                    }
                })
            }
        }
        // Joining answers the page to open next: the study tab's plan page.
        r.post("dx/lesson/joinLesson") { req ->
            val st = state(req)
            val courseId = req.param("courseId")?.toIntOrNull() ?: data("lessonPreview").asJsonObject.get("courseId").asInt
            if (!st.lessons.contains(courseId)) st.lessons.add(courseId)
            "https://www.example.com/study_task_center?tab=1&subTab=0"
        }
        r.post("dx/lesson/quitLesson") { req -> state(req).lessons.remove(req.param("courseId")?.toIntOrNull()); ok("已退出") }
        r.get("dx/lesson/customSectionList") { req ->
            state(req)
            JsonArray().apply { data("customSections").asJsonArray.filter { it.asJsonObject.get("courseId").asString == req.param("courseId") }.forEach { add(it) } }
        }

        // ---------- my courses ----------
        // Course types of "my courses" (the app adds the "all" tab itself); MineRoutes answers the same list first.
        if (r.find("GET", "course/getCourseTypeV525") == null) r.get("course/getCourseTypeV525") { data("courseTypes") }
        r.get("course/getMyCourseV525") { req ->
            val st = state(req)
            val offset = req.param("offset")?.toIntOrNull() ?: 0
            val limit = req.param("limit")?.toIntOrNull() ?: 10
            val type = req.param("courseType")?.toIntOrNull() ?: 0
            val hiddenList = req.param("hideState") == "2"
            val keyword = req.param("keyword").orEmpty()
            val typeNames = data("courseTypes").asJsonArray.associate { it.asJsonObject.get("type").asInt to it.asJsonObject.get("name").asString }
            val all = CourseRoutes.myCourses(req).onEach { it.addProperty("courseTypeName", typeNames[it.get("courseType").asInt].orEmpty()) }
                .filter { type == 0 || it.get("courseType").asInt == type }
                .filter { st.hidden.contains(it.get("courseId").asInt) == hiddenList }
                .filter { keyword.isEmpty() || it.get("title").asString.contains(keyword) }
                .map { c -> c.apply { addProperty("isTop", st.topCourse == get("courseId").asInt); addProperty("hideState", hiddenList) } }
                .sortedByDescending { if (it.get("isTop").asBoolean) 1 else 0 }
            JsonObject().apply {
                add("myCourseList", JsonObject().apply {
                    addProperty("current", offset / limit + 1)
                    add("list", JsonArray().apply { all.drop(offset).take(limit).forEach { add(it) } })
                    addProperty("size", limit)
                    addProperty("total", all.size)
                })
                addProperty("showFreeCourse", false)
                // with no course of the kind asked for, the course part's recommended courses
                add("recommendList", if (all.isEmpty()) StubData.get("course", "recommend") else JsonArray())
            }
        }
        r.post("course/myCourse/top") { req ->
            val st = state(req)
            val id = req.param("courseId")?.toIntOrNull() ?: throw StubError(400, "缺少courseId")
            st.topCourse = if (req.param("operation") == "2") null else id
            ok()
        }
        r.post("course/myCourse/hide") { req ->
            val st = state(req)
            val id = req.param("courseId")?.toIntOrNull() ?: throw StubError(400, "缺少courseId")
            if (req.param("operation") == "2") st.hidden.remove(id) else { st.hidden.add(id); if (st.topCourse == id) st.topCourse = null }
            ok()
        }

        // ---------- 1v1 archive ----------
        // The target score follows the user's profile (PATCH user/info, kept by MineRoutes).
        r.get("dx/ssb/userinfo") { req ->
            val user = req.requireUser()
            data("ssb").asJsonObject.getAsJsonObject("userinfo").deepCopy().apply {
                addProperty("userid", user.userid)
                MineRoutes.patchedProfile(user.userid)?.get("aimScore")?.takeUnless { it.isJsonNull }?.let { add("aimScore", it) }
            }
        }
        // the 1v1 hours: each subject's, and their sum
        r.get("dx/ssb/archive") { req ->
            state(req)
            data("ssb").asJsonObject.getAsJsonObject("archive").deepCopy().apply {
                getAsJsonObject("archivePrivCourseStat").apply {
                    val total = getAsJsonArray("subjectPeriodList").sumOf { it.asJsonObject.get("periodNum").asInt }
                    addProperty("totalPeriod", total); addProperty("totalPeriodName", total.toString())
                }
            }
        }
        r.get("dx/ssb/dxClassList") { req -> state(req); data("ssb").asJsonObject.get("dxClassList") }
        r.get("dx/ssb/pigaiList") { req -> state(req); data("ssb").asJsonObject.get("pigaiList") }
        r.get("dx/ssb/subject") { req -> state(req); data("ssb").asJsonObject.get("subject") }
        r.get("dx/ssb/commentList") { req ->
            state(req)
            data("ssb").asJsonObject.getAsJsonObject("comments").get(req.param("subjectId") ?: "1") ?: JsonArray()
        }
        r.get("dx/taskd/v3/ssbAimTrainTaskList") { req -> state(req); data("ssb").asJsonObject.get("aimTrain") }

        // ---------- class teacher ----------
        r.get("dx/taskd/v3/class/teacherWechat") { req -> state(req); teacherWechat(req.param("dxRole")) }
        r.get("task/getWechat") { req -> state(req); teacherWechat(req.param("packageId")) }

        // ---------- reports and rankings ----------
        r.get("dx/mission/dxReport534") { req ->
            val st = state(req)
            data("insistReport").asJsonObject.deepCopy().apply {
                addProperty("userid", req.requireUser().userid)
                addProperty("nickname", req.requireUser().nickname)
                if (req.param("refreshReport") == "true") addProperty("lastRefreshTime", java.time.LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")))
                // the plan the user joined (the first in the user's order) and the days since joining
                val role = st.joined.firstOrNull()
                val card = role?.let { plan(it).getAsJsonObject("card") }
                val since = role?.let { st.joinedOn[it] } ?: today()
                addProperty("dxRole", role ?: "")
                addProperty("dxName", card?.get("dxName")?.asString ?: "")
                addProperty("dxShowName", card?.get("dxName")?.asString ?: "")
                addProperty("joinTime", if (role == null) "" else DAY.format(since))
                addProperty("joinTimeSpan", if (role == null) 0 else java.time.temporal.ChronoUnit.DAYS.between(since, today()).toInt() + 1)
                // this week: its dates (the heading's label) and its days
                val ws = weekStart(today())
                getAsJsonObject("weekReport").addProperty("weekStart", DAY.format(ws))
                getAsJsonObject("weekReport").addProperty("weekStartName", "${ws.monthValue}.${ws.dayOfMonth}-${ws.plusDays(6).monthValue}.${ws.plusDays(6).dayOfMonth}")
                // the user's study, as the learning report counts it: the minutes watched and the papers handed in, by day
                val minutes = minutes(req.requireUser().userid)
                val papers = papers(req.requireUser().userid)
                fun quesOf(l: List<Pair<LocalDate, JsonObject>>) = l.sumOf { it.second.get("examCnt").asInt }
                // the plan's days from the join day (none before a day it was delayed to), each with its tasks (its
                // sections, as the daily plan turns them); a task is done when its section was played that day
                val planDays = card?.get("taskDayNumAll")?.asInt ?: 0
                fun tasks(d: LocalDate) = if (role == null || d.isBefore(since) || !d.isBefore(since.plusDays(planDays.toLong())) || delayedPast(st, role, d)) emptyList()
                    else chapters(role).let { ch -> ch[d.dayOfYear % ch.size()].asJsonObject.getAsJsonArray("sectionList").map { it.asJsonObject.get("id").asInt } }
                fun done(d: LocalDate) = tasks(d).count { id -> MediaRoutes.progressOf(req.requireUser().userid, id)?.let { dayOf(it.get("uploadTime")?.asString) == d } == true }
                val weekDays = (0..6L).map { ws.plusDays(it) }
                getAsJsonObject("weekReport").getAsJsonArray("courseTimeList").forEachIndexed { i, d -> d.asJsonObject.addProperty("weekStart", DAY.format(ws.plusDays(i.toLong())))
                    val m = minutes[ws.plusDays(i.toLong())] ?: 0
                    d.asJsonObject.addProperty("courseTime", m.toString()); d.asJsonObject.addProperty("courseTimeName", "${m}分钟")
                }
                getAsJsonObject("weekReport").apply {
                    val watched = weekDays.sumOf { minutes[it] ?: 0 }
                    addProperty("courseTimeWeek", watched); addProperty("courseTimeWeekHour", hours(watched)); addProperty("courseTimeWeekName", timeName(watched))
                    addProperty("quesCntWeek", quesOf(papers.filter { it.first in weekDays }))
                    addProperty("taskDayNumAll", weekDays.count { tasks(it).isNotEmpty() })
                    addProperty("taskNumAll", weekDays.sumOf { tasks(it).size })
                    addProperty("taskNumFinish", weekDays.sumOf { done(it) })
                }
                getAsJsonObject("weekReport").addProperty("attendanceNum", st.attendance.size)
                // the days the user signed in: this week's plan days, and all of the plan's
                val week = st.attendance.count { runCatching { LocalDate.parse(it).let { d -> d in weekDays && tasks(d).isNotEmpty() } }.getOrDefault(false) }
                getAsJsonObject("weekReport").addProperty("taskDayNumFinish", week)
                getAsJsonObject("statisReport").apply {
                    val all = planDays
                    addProperty("taskDayNumAll", all)
                    addProperty("taskDayNumFinish", st.attendance.size)
                    addProperty("attendanceNum", st.attendance.size)
                    addProperty("taskDayAccuracySelf", if (all > 0) st.attendance.size * 100 / all else 0)
                    val tasks = card?.get("taskNumAll")?.asInt ?: 0
                    val finished = generateSequence(since) { it.plusDays(1) }.takeWhile { !it.isAfter(today()) }.sumOf { done(it) }
                    addProperty("taskNumAll", tasks)
                    addProperty("taskNumFinish", finished)
                    addProperty("taskAccuracySelf", if (tasks > 0) finished * 100 / tasks else 0)
                    val total = minutes.values.sum()
                    addProperty("courseTimeTotal", total); addProperty("courseTimeTotalHour", hours(total)); addProperty("courseTimeTotalName", timeName(total))
                    addProperty("quesCntTotal", quesOf(papers))
                    addProperty("quesErrorTotal", papers.sumOf { it.second.get("examCnt").asInt - it.second.get("correctCnt").asInt })
                    val ques = get("quesCntTotal").asInt
                    addProperty("quesAccuracy", if (ques > 0) (ques - get("quesErrorTotal").asInt) * 100 / ques else 0)
                    addProperty("accuracy", if (ques > 0) "${get("quesAccuracy").asInt}%" else "")
                }
            }
        }
        // the share card: the user's ranks in this term (package) and in the class, as the ranking pages compute them
        r.get("task/shareData") { req ->
            fun mine(key: String, type: String) = ranking(req, key, type).getAsJsonObject("self")
            data("rankShare").asJsonObject.deepCopy().apply {
                listOf("yesterday" to "yesterday", "lastWeek" to "week", "studyProgress" to "taskNumFinish").forEach { (field, key) ->
                    getAsJsonObject(field).apply {
                        addProperty("packageRank", mine(key, "1").get("rank").asInt)
                        addProperty("classRank", mine(key, "2").get("rank").asInt)
                        if (has("timeLongName")) addProperty("timeLongName", mine(key, "1").get("timeLongName").asString)
                    }
                }
            }
        }
        r.get("task/studyTimeRank") { req -> ranking(req, if (req.param("range") == "1") "yesterday" else "week") }
        r.get("task/studyProgressRank") { req -> ranking(req, "taskNumFinish") }
        // the learning report: the user's own study, updated as of its last refresh
        r.get("studyreport/detail") { req -> learningReport(state(req), req.requireUser()) }
        r.get("studyreport/guide") { req -> state(req); "" }
        r.get("studyreport/refresh") { req ->
            state(req).reportRefreshed = java.time.LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
            ok("报告已更新")
        }

        // ---------- AI class system (aidx) ----------
        r.get("aidx/getAidxConfigUser") { req -> aidxConfig(state(req)) }
        r.get("aidx/getDailyTaskStats") { req ->
            val tasks = aidxGroups(req, today()).flatMap { it.asJsonObject.getAsJsonArray("taskdList") }
            data("aidx").asJsonObject.getAsJsonObject("stats").deepCopy().apply {
                addProperty("taskCnt", tasks.size)
                addProperty("taskCntFinish", tasks.count { it.asJsonObject.get("isFinish").asInt == 1 })
            }
        }
        r.get("aidx/getDailyTaskList") { req -> aidxGroups(req, dayOf(req.param("taskDay"))) }
        r.get("aidx/rearrangeTodaySubjectList") { req ->
            state(req)
            JsonArray().apply { data("aidx").asJsonObject.getAsJsonArray("groups").forEach { add(it.asJsonObject.get("subjectId")) } }
        }
        r.post("aidx/rearrangeToday") { req ->
            val st = state(req)
            st.todaySubjects = (req.body as? JsonObject)?.getAsJsonArray("subjectIdList")?.map { it.asInt }
            st.aidxStatus = 7; st.aidxPendingPolls = 1
            ok("今日任务已重新安排")
        }
        r.get("aidx/rearrangeTodayClear") { req -> val st = state(req); st.todaySubjects = null; st.aidxStatus = 9; ok() }
        r.get("aidx/reStudyAidxUser") { req ->
            val st = state(req)
            st.skipped.clear(); st.todaySubjects = null; st.aidxStatus = 2; st.aidxPendingPolls = 1
            true
        }
        r.get("aidx/getRestudyDayDialogList") { req ->
            state(req)
            JsonArray().apply {
                add(JsonObject().apply {
                    addProperty("subjectName", "待重学：" + data("aidx").asJsonObject.get("restudyTime").asString)
                    add("aidxTaskdList", data("aidx").asJsonObject.getAsJsonArray("groups").deepCopy())
                })
            }
        }
        r.get("aidx/getRestudyDayDialogTimeLong") { req -> state(req); data("aidx").asJsonObject.get("restudyTime").asString }
        r.get("aidx/confirmRestudyDay") { req -> state(req).aidxStatus = 15; "已安排重学" }
        r.get("aidx/cancelRestudyDay") { req -> state(req).aidxStatus = 9; "已取消" }
        r.post("aidx/habitFlagReset") { req ->
            val st = state(req)
            st.habitWay = (req.body as? JsonObject)?.get("arrangeWay")?.takeUnless { it.isJsonNull }?.asInt
            st.aidxStatus = 9
            -1
        }
        r.get("aidx/resetStage") { req -> val st = state(req); st.aidxStatus = 2; st.aidxPendingPolls = 1; ok() }
        if (r.find("GET", "aidx/regenerateAidxPlan") == null) r.get("aidx/regenerateAidxPlan") { req ->
            val st = state(req); st.aidxStatus = 2; st.aidxPendingPolls = 1; null
        }
        r.get("aidx/skipSpecialTask") { req ->
            val st = state(req)
            st.skipped.add(req.param("id") ?: throw StubError(400, "缺少id"))
            true
        }
        // the paper of today's first practice
        r.get("aidx/exerciseRandomQuestion") { req ->
            aidxGroups(req, today()).flatMap { it.asJsonObject.getAsJsonArray("taskdList") }.map { it.asJsonObject }
                .firstOrNull { it.get("taskdType").asInt != 1 }?.get("routeUrl")?.asString?.substringBefore("&taskdRelaId=")
        }
        r.get("aidx/getStageDictList") { req -> state(req); data("aidx").asJsonObject.get("stages") }
        r.get("aidx/getStagePlan") { req ->
            state(req)
            val index = req.param("stageIndex")?.toIntOrNull() ?: 1
            val stage = data("aidx").asJsonObject.getAsJsonArray("stages").map { it.asJsonObject }.firstOrNull { it.get("stageIndex").asInt == index }
                ?: throw StubError(400, "阶段不存在")
            data("aidx").asJsonObject.getAsJsonObject("stagePlan").deepCopy().apply {
                addProperty("stageIndex", index)
                addProperty("stageName", stage.get("stageName").asString)
                addProperty("stageStatus", stage.get("stageStatus").asInt)
                addProperty("dateSpan", stage.get("dateSpan").asString)
                // the stage's own aims and summary
                listOf("aimStageAi", "contentAi", "scoreEstiStage").forEach { k -> stage.get(k)?.let { add(k, it) } }
                val ws = weekStart(today())
                add("weekSpanList", JsonArray().apply {
                    for (i in 0..1) add(JsonObject().apply {
                        val s = ws.plusWeeks(i.toLong())
                        addProperty("curWeekFlag", i == 0); addProperty("weekSpanName", "第${i + 1}周")
                        addProperty("weekStart", DAY.format(s)); addProperty("weekEnd", DAY.format(s.plusDays(6)))
                        addProperty("id", i + 1); addProperty("selected", i == 0)
                    })
                })
            }
        }
        r.get("aidx/getWeekPlan") { req ->
            state(req)
            data("aidx").asJsonObject.getAsJsonObject("weekPlan").deepCopy().apply {
                val index = req.param("stageIndex")?.toIntOrNull() ?: 1
                addProperty("stageIndex", index)
                // the week's plan of that stage
                data("aidx").asJsonObject.getAsJsonArray("stages").map { it.asJsonObject }
                    .firstOrNull { it.get("stageIndex").asInt == index }?.get("weekPlanAi")?.let { add("planAi", it) }
                val s = dayOf(req.param("weekStart"))
                addProperty("weekStart", DAY.format(s)); addProperty("weekEnd", DAY.format(s.plusDays(6)))
            }
        }
        r.get("aidx/syncAiSummary") { req -> state(req); true }
        r.get("aidx/getCalendarSpan") { req ->
            state(req)
            val start = today().withDayOfMonth(1).minusMonths(1)
            JsonObject().apply { addProperty("startTime", DAY.format(start)); addProperty("endTime", DAY.format(start.plusMonths(3).minusDays(1))) }
        }
        r.get("aidx/getCalendarMonthList") { req ->
            val st = state(req)
            val start = dayOf(req.param("monthStart")).withDayOfMonth(1)
            JsonArray().apply { for (i in 0 until start.lengthOfMonth()) add(calendarDay(st, start.plusDays(i.toLong()))) }
        }

        // ---------- AI practice (aist) ----------
        r.get("aist/getAistConfigUser") { req ->
            val st = state(req)
            data("aist").asJsonObject.getAsJsonObject("config").deepCopy().apply {
                addProperty("aistStatus", aistStatus(st))
                addProperty("finishCntReal", st.knowRound)
            }
        }
        r.get("aist/getTestResult") { req -> state(req); data("aist").asJsonObject.get("testResult") }
        r.get("aist/getAistDiagnose") { req -> diagnose(state(req)) }
        r.get("aist/nextAistDiagnose") { req ->
            val st = state(req)
            when {
                aistStatus(st) < 3 -> { st.aistStatus = 3; st.diagnoseStep = 1 }
                st.aistStatus == 3 && st.diagnoseStep <= 4 -> st.diagnoseStep++
            }
            null
        }
        r.get("aist/arrangeAistKnowSpecial") { req ->
            val st = state(req)
            if (st.aistStatus == 3 && st.diagnoseStep > 4) { st.aistStatus = 11; st.aistPendingPolls = 1 }
            true
        }
        r.get("aist/getAistKnowSpecialShow") { req ->
            state(req)
            // the point's last practice (its last hand-in; 0/0 before any), its mastery from the user's answers and its time a question
            // over its hand-ins, each with its change since the hand-in before (none before a second hand-in)
            val user = req.requireUser().userid
            data("aist").asJsonObject.getAsJsonObject("knowSpecial").deepCopy().apply {
                val know = get("knowSpecialId").asInt
                val hs = QuestionRoutes.historiesOf(user).filter { it.get("knowSpecialId").asInt == know }
                val h = hs.lastOrNull()
                addProperty("rightCntLast", h?.get("correctCnt")?.asInt); addProperty("examCntLast", h?.get("examCnt")?.asInt ?: 0)
                addProperty("lastTimeAvg", h?.let { it.get("timeLong").asInt / it.get("examCnt").asInt.coerceAtLeast(1) })
                fun time(l: List<JsonObject>) = l.sumOf { it.get("timeLong").asInt } / l.sumOf { it.get("examCnt").asInt }.coerceAtLeast(1)
                val degree = QuestionRoutes.degreeOf(user, know)
                addProperty("studyDegree", degree); addProperty("studyDegreeName", "$degree")
                addProperty("timeCur", time(hs)); addProperty("timeCurName", "${time(hs)}")
                val before = hs.getOrNull(hs.size - 2) ?: return@apply
                // the mastery the hand-in before left (its report's), and the time a question as of it
                val degreeBefore = before.getAsJsonArray("studyDegreeStatisSubject").flatMap { it.asJsonObject.getAsJsonArray("degreeChangeList") }
                    .map { it.asJsonObject }.firstOrNull { it.get("knowSpecialId").asInt == know }?.get("studyDegree")?.asInt ?: 0
                addProperty("studyDegreeChange", degree - degreeBefore); addProperty("studyDegreeChangeName", "${kotlin.math.abs(degree - degreeBefore)}")
                addProperty("timeChange", time(hs) - time(hs.dropLast(1)))
            }
        }
        r.get("aist/randomKnowQuesPaper") { req -> state(req).knowRound++; knowPaper(req.param("knowSpecialId") ?: "", 27) }
        r.get("aist/nextKnowSpecial") { req ->
            val st = state(req)
            st.aistStatus = when (st.aistStatus) { 12, 13 -> 14; 14 -> 15; 15 -> 16; else -> 22 }
            true
        }
        r.get("aist/getAistExamShow") { req ->
            state(req)
            // a paper the user has handed in shows its score (its last hand-in)
            val done = QuestionRoutes.historiesOf(req.requireUser().userid)
            data("aist").asJsonObject.getAsJsonObject("exam").deepCopy().apply {
                getAsJsonArray("examList").map { it.asJsonObject }.forEach { e ->
                    val h = done.lastOrNull { it.get("paperId").asInt == e.get("paperId").asInt } ?: return@forEach
                    e.addProperty("examStatus", 1); e.addProperty("historyId", h.get("id").asInt)
                    e.addProperty("scoreExam", h.get("examScore").asInt); e.addProperty("scoreExamName", h.get("examScore").asString)
                }
            }
        }
        r.get("aist/nextAistExam") { req ->
            val st = state(req)
            st.aistStatus = if (st.aistStatus == 22) 23 else 99
            true
        }
        r.get("aist/getAistFinishEnd") { req -> state(req); data("aist").asJsonObject.get("finishEnd") }
        r.get("aist/plan/getWeekList") { req ->
            state(req)
            val ws = weekStart(today())
            JsonArray().apply {
                add(JsonObject().apply {
                    addProperty("id", 1); addProperty("weekStart", DAY.format(ws)); addProperty("weekEnd", DAY.format(ws.plusDays(6)))
                    addProperty("weekShow", "${ws.monthValue}.${ws.dayOfMonth}-${ws.plusDays(6).monthValue}.${ws.plusDays(6).dayOfMonth}")
                    addProperty("curWeekFlag", true); addProperty("selected", true)
                })
            }
        }
        r.get("aist/plan/getWeekDetail") { req ->
            state(req)
            data("aist").asJsonObject.getAsJsonObject("weekDetail").deepCopy().apply { addProperty("weekStart", req.param("weekStart") ?: DAY.format(weekStart(today()))) }
        }
        r.get("aist/plan/getReportDetail") { req -> state(req); data("aist").asJsonObject.get("report") }
        r.get("aist/plan/genSummaryContent") { req -> state(req); true }
    }
}
