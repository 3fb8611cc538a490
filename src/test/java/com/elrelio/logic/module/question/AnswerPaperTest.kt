/*
 * Answering from the app's start by taps: the subject tile's random practice; a past paper's question and options on
 * screen, answered and handed in, scored by the stand-in against its keys; the report with the
 * score, the answer grid and its analysis buttons; the English paper with its cloze, reading and
 * AI-graded translation that uses the quota; the wrong book; a knowledge practice's report that
 * continues with the next practice, and a knowledge point's report with its points' right answers; the GK project's knowledge practice and its report, and its 申论 summary AI-graded; and a course section's
 * homework report that repeats it; a course test's link on the legacy answering screen, handed in from its answer sheet,
 * and its first-use guides shown one after another; the AI grading result through a turn of the screen.
 */
package com.elrelio.logic.module.question

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrelio.apistub.QuestionRoutes
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.MineTestKit
import com.elrelio.logic.module.mine.ui.PlusCenterActivity
import com.elrelio.logic.module.question.QuestionTestKit.await
import com.elrelio.logic.module.question.QuestionTestKit.awaitText
import com.elrelio.logic.module.question.QuestionTestKit.onScreen
import com.elrelio.logic.module.question.QuestionTestKit.shot
import com.elrelio.logic.module.question.QuestionTestKit.tapOption
import com.elrelio.logic.module.question.QuestionTestKit.tapText
import com.elrelio.logic.module.course.CourseTestKit
import com.elrelio.logic.module.course.new_course.ui.CoursePlayerActivity
import com.elrelio.logic.module.question.ui.ExamReportActivity
import com.elrelio.logic.module.question.ui.QuesExamActivity
import com.elrelio.logic.module.question.ui.ScanAnswerSheetActivity
import com.elrelio.logic.module.question.ui.SubjectiveAnswerInputActivity
import android.app.Activity
import android.content.Intent
import org.robolectric.Shadows.shadowOf
import com.elrelio.logic.module.question.v2.AnswerItemView
import com.elrelio.logic.module.question.v2.topic.ClozeQuesText
import com.elrelio.logic.module.question_v2.ui.QuestionBankActivity
import com.elrelio.logic.module.question_v2.view.GradingResultActivity
import com.elrelio.logic.sys.utils.FirstGuide
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.elrelio.logic.module.question_v2.ui.EnglishCorrectionActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AnswerPaperTest {

    @Test
    fun pastPaperIsAnsweredHandedInAndItsReportShowsScoreGridAndAnalysis() {
        val (driver, main, user) = QuestionTestKit.startLoggedIn()
        val exam = QuestionTestKit.openPastPaper(driver, main, "逻辑", "2024年管理类联考逻辑真题（节选）")
        shot(driver, "answer_choice")
        assertTrue(QuestionTestKit.textView(driver, "如果明天下雨，运动会就推迟。运动会没有推迟。由此可以推出：") != null)
        assertTrue(QuestionTestKit.textView(driver, "明天没有下雨") != null)
        // keys: 1001 B, 1002 A, 1003 A, 1004 C — one wrong answer; each tap turns to the next question
        listOf("B", "A", "D", "C").forEach { tapOption(driver, it) }
        QuestionTestKit.submit(driver, exam)

        val report = await<ExamReportActivity>(driver)
        assertTrue(awaitText(driver, "2024年管理类联考逻辑真题（节选）"))
        shot(driver, "report")
        val history = QuestionRoutes.historiesOf(user).single()
        assertEquals(3, history.get("correctCnt").asInt)
        assertEquals("75%", history.get("accuracy").asString)
        assertEquals(setOf(1003), QuestionRoutes.wrongIdsOf(user))
        // score 3 × 2 of the paper's 4 × 2; the grid numbers the four answers
        assertEquals("6", report.findViewById<TextView>(R.id.tv_score).text.toString())
        assertEquals("总分8", report.findViewById<TextView>(R.id.tv_all_source).text.toString())
        val grid = report.findViewById<RecyclerView>(R.id.rv_answer_sheet)
        // the grid lies below the figures and the brief: the user scrolls down to it
        assertTrue(driver.waitFor { grid.childCount > 0 })
        MineTestKit.scrollTo(driver, grid)
        assertTrue(driver.waitFor { onScreen(driver).count { it.id == R.id.tv_answer } == 4 })
        assertTrue(grid.isShown)

        // the wrong-answer analysis shows the wrong question with its right answer
        QuestionTestKit.tap(driver, report.findViewById<View>(R.id.tv_ques_wrong_resolve))
        await<QuestionBankActivity>(driver)
        assertTrue(awaitText(driver, "所有的鸟都会飞，企鹅是鸟。若以上为真，则："))
        shot(driver, "analysis_wrong")
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun knowledgePracticeReportOffersToContinueWithTheNextPractice() {
        val (driver, main, _) = QuestionTestKit.startLoggedIn()
        QuestionTestKit.openQuesBankTab(driver, main)
        // the knowledge point's practice button
        assertTrue(awaitText(driver, "形式逻辑"))
        val row = generateSequence<View>(QuestionTestKit.textView(driver, "形式逻辑")) { it.parent as? View }.first { it.parent is RecyclerView }
        QuestionTestKit.tap(driver, row.findViewById(R.id.iv_knowledge_practice))
        val practice = await<QuestionBankActivity>(driver)
        // keys B, A, A, C: three of four right
        listOf("B", "A", "D", "C").forEach { tapOption(driver, it) }
        QuestionTestKit.submit(driver, practice)
        val report = await<ExamReportActivity>(driver)
        val goOn = report.findViewById<TextView>(R.id.tv_ques_goon_exam)
        assertTrue(driver.waitFor { goOn.isShown })
        assertEquals("继续练习", goOn.text.toString())
        assertEquals("本次答对3/4题，正确率75%，未达到建议掌握度80%", report.findViewById<TextView>(R.id.tv_study_degree).text.toString())
        shot(driver, "report_continue")
        QuestionTestKit.tap(driver, goOn)
        assertTrue(driver.waitFor { driver.top is QuestionBankActivity && driver.top !== practice })
        assertTrue(awaitText(driver, "如果明天下雨，运动会就推迟。运动会没有推迟。由此可以推出："))
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun knowledgePointReportShowsItsPointsWithTheirRightAnswers() {
        val (driver, main, _) = QuestionTestKit.startLoggedIn()
        QuestionTestKit.openQuesBankTab(driver, main)
        // 形式逻辑 opens to its points: 假言命题's practice, keys B, A: one of two right
        tapText(driver, "形式逻辑")
        assertTrue(awaitText(driver, "假言命题"))
        val row = generateSequence<View>(QuestionTestKit.textView(driver, "假言命题")) { it.parent as? View }.first { it.parent is RecyclerView }
        QuestionTestKit.tap(driver, row.findViewById(R.id.iv_knowledge_practice))
        val practice = await<QuestionBankActivity>(driver)
        listOf("B", "B").forEach { tapOption(driver, it) }
        QuestionTestKit.submit(driver, practice)
        val report = await<ExamReportActivity>(driver)
        // the knowledge part: 形式逻辑 with its answers' count, opened to 假言命题; the point's mastery change below
        val know = report.findViewById<RecyclerView>(R.id.rv_know_list)
        assertTrue(driver.waitFor { know.childCount > 0 })
        MineTestKit.scrollTo(driver, know)
        tapText(driver, "形式逻辑")
        assertTrue(driver.waitFor { onScreen(driver).count { it.id == R.id.tv_ques_know_subtitle && (it as TextView).text.startsWith("答对1/2道") } == 2 })
        assertEquals(1, report.findViewById<RecyclerView>(R.id.rv_degree).childCount)
        shot(driver, "report_know")
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun gkKnowledgePracticeIsHandedInAndItsReportFollowsTheAnswers() {
        val (driver, main, _) = QuestionTestKit.startLoggedIn()
        // the title bar's project list: 公考 opens its own shell, whose 题库 shows 行测 first
        val gk = QuestionTestKit.openGk(driver, main)
        QuestionTestKit.tapNav(driver, gk, R.id.tv_practice)
        assertTrue(awaitText(driver, "言语理解与表达"))
        assertTrue(QuestionTestKit.textView(driver, "0/4") != null)
        shot(driver, "gk_bank")
        val row = generateSequence<View>(QuestionTestKit.textView(driver, "言语理解与表达")) { it.parent as? View }.first { it.parent is RecyclerView }
        QuestionTestKit.tap(driver, row.findViewById(R.id.iv_knowledge_practice))
        val practice = await<QuestionBankActivity>(driver)
        assertTrue(awaitText(driver, "依次填入横线处最恰当的一项是：面对困难，他没有退缩，而是____地迎了上去。"))
        shot(driver, "gk_answer")
        // keys A, A: one of two right
        listOf("A", "B").forEach { tapOption(driver, it) }
        QuestionTestKit.submit(driver, practice)
        val report = await<ExamReportActivity>(driver)
        val degree = report.findViewById<TextView>(R.id.tv_study_degree)
        assertTrue(driver.waitFor { degree.isShown })
        assertEquals("本次答对1/2题，正确率50%，未达到建议掌握度80%", degree.text.toString())
        shot(driver, "gk_report")
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun gkShenlunSummaryWithinItsLimitIsHandedInAndAiGraded() {
        val (driver, main, user) = QuestionTestKit.startLoggedIn()
        QuestionRoutes.setAiQuota(user, 1)
        val gk = QuestionTestKit.openGk(driver, main)
        QuestionTestKit.tapNav(driver, gk, R.id.tv_practice)
        assertTrue(awaitText(driver, "言语理解与表达"))
        tapText(driver, "申论")
        // the pager moves to the tab's page as frames are drawn
        assertTrue(driver.waitFor { CourseTestKit.drawFrame(driver); QuestionTestKit.textView(driver, "归纳概括") != null })
        val row = generateSequence<View>(QuestionTestKit.textView(driver, "归纳概括")) { it.parent as? View }.first { it.parent is RecyclerView }
        QuestionTestKit.tap(driver, row.findViewById(R.id.iv_knowledge_practice))
        val practice = await<QuestionBankActivity>(driver)
        assertTrue(awaitText(driver, "不超过200字"))
        // a 36-character summary, well within the question's 200
        QuestionTestKit.type(driver, R.id.et_subjective_answer, "居民分类意识不强、参与率低；投放点混投；清运车混装混运；缺少监督与激励。")
        QuestionTestKit.tap(driver, practice.findViewById(R.id.btn_submit))
        tapText(driver, "AI批改交卷（余1次）")
        await<ExamReportActivity>(driver)
        // its AI grade: 26 of the reference's 29 distinct characters → 26 of 30 points
        assertTrue(awaitText(driver, "AI批改得分 26"))
        assertEquals(0, QuestionRoutes.aiQuotaOf(user))
        shot(driver, "gk_shenlun_report")
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun courseSectionHomeworkReportRepeatsThatHomework() {
        val (driver, _, _) = QuestionTestKit.startLoggedIn()
        // the bought course's player on section 1.1: its directory shows the section's homework row
        QuestionTestKit.route(driver, "mbalogic://mba/traincamp_course_player?course_id=1001&sectionId=101")
        await<CoursePlayerActivity>(driver)
        assertTrue(awaitText(driver, "课后作业"))
        shot(driver, "player_homework")
        tapText(driver, "课后作业")
        val homework = await<QuestionBankActivity>(driver)
        listOf("B", "B", "C").forEach { tapOption(driver, it) }
        QuestionTestKit.submit(driver, homework)
        val report = await<ExamReportActivity>(driver)
        val again = report.findViewById<TextView>(R.id.tv_ques_goon_exam)
        assertTrue(driver.waitFor { again.isShown })
        assertEquals("重复练习", again.text.toString())
        shot(driver, "report_repeat")
        QuestionTestKit.tap(driver, again)
        assertTrue(driver.waitFor { driver.top is QuestionBankActivity && driver.top !== homework })
        val link = android.net.Uri.parse(driver.top!!.intent.getStringExtra("url"))
        assertEquals("502" to "101", link.getQueryParameter("paperId") to link.getQueryParameter("sectionId"))
        assertTrue(awaitText(driver, "某商品先提价20%，再降价20%，现价与原价相比："))
    }

    @Test
    fun subjectTileStartsItsRandomPracticeWhichIsLeftByExit() {
        val (driver, main, _) = QuestionTestKit.startLoggedIn()
        QuestionTestKit.openQuesBankTab(driver, main)
        fun tile() = onScreen(driver).firstOrNull { (it.parent as? View)?.id == R.id.ll_tile }
        assertTrue(driver.waitFor { tile() != null })
        QuestionTestKit.tap(driver, tile()!!)
        val practice = await<QuestionBankActivity>(driver)
        assertTrue(awaitText(driver, "如果明天下雨，运动会就推迟。运动会没有推迟。由此可以推出："))
        // leaving asks first: 退出 closes the practice
        QuestionTestKit.tap(driver, practice.findViewById(R.id.tv_back))
        shot(driver, "practice_exit")
        tapText(driver, "退出")
        assertTrue(driver.waitFor { practice.isFinishing })
    }

    @Test
    fun englishPaperWithClozeReadingAndAiGradedTranslationUsesTheQuota() {
        val (driver, main, user) = QuestionTestKit.startLoggedIn()
        QuestionRoutes.setAiQuota(user, 0)
        val exam = QuestionTestKit.openPastPaper(driver, main, "英语", "2024年英语二真题（节选）")
        shot(driver, "answer_cloze")
        // cloze: each blank's options in the panel below the passage (keys A, B, B)
        listOf("A", "B", "B").forEach { tapOption(driver, it) }
        assertTrue(awaitText(driver, "Tom moved to a small town"))
        // reading (keys B, C): one right, one wrong
        listOf("B", "A").forEach { tapOption(driver, it) }
        assertTrue(awaitText(driver, "Translate into Chinese"))
        QuestionTestKit.type(driver, R.id.et_subjective_answer, "知识就是力量")
        shot(driver, "answer_subjective")

        // no quota left: the AI-graded hand-in is refused, the member centre opens, nothing is recorded
        QuestionTestKit.submit(driver, exam)
        await<PlusCenterActivity>(driver)
        assertTrue(QuestionRoutes.historiesOf(user).isEmpty())

        // one more grading, back to the paper (which reads the quota again) and hand in
        QuestionRoutes.setAiQuota(user, 1)
        driver.top!!.onBackPressed()
        await<QuestionBankActivity>(driver)
        driver.settle(500)
        QuestionTestKit.submit(driver, exam)
        await<ExamReportActivity>(driver)
        assertEquals(0, QuestionRoutes.aiQuotaOf(user))
        val history = QuestionRoutes.historiesOf(user).single()
        assertEquals(4, history.get("correctCnt").asInt) // cloze 3/3, reading 1/2
        assertEquals(setOf(3002), QuestionRoutes.wrongIdsOf(user))

        QuestionTestKit.route(driver, "mbalogic://mba/ques_subjective_ai_mark_detail?historyId=${history.get("id").asInt}&quesId=3003")
        await<GradingResultActivity>(driver)
        // the AI grade of that answer: 6 of the reference's 7 characters → 25 of 30 points
        assertTrue(awaitText(driver, "您的得分是 25分"))
    }

    @Test
    fun clozeKeepsItsCurrentBlankAfterAnotherClozeWasShownOverIt() {
        val (driver, main, _) = QuestionTestKit.startLoggedIn()
        QuestionTestKit.openPastPaper(driver, main, "英语", "2024年英语二真题（节选）")
        tapOption(driver, "A") // blank 1 filled: blank 2 is the current one
        // the same paper's course test, opened by its link over the paper, with its own cloze; then left
        QuestionTestKit.route(driver, "mbalogic://mba/ques_exam?type=9&paperId=503&paperTitle=课后测试")
        await<QuesExamActivity>(driver)
        driver.settle(500)
        driver.top!!.onBackPressed()
        tapText(driver, "确定")
        await<QuestionBankActivity>(driver)
        driver.settle(500)
        shot(driver, "cloze_after_other_cloze")
        // only blank 2's box is filled (a blank that is not current has a white box)
        val stem = onScreen(driver).filterIsInstance<ClozeQuesText>().single()
        val bmp = Bitmap.createBitmap(stem.width, stem.height, Bitmap.Config.ARGB_8888).also { stem.draw(Canvas(it)) }
        fun filled(n: Int): Boolean {
            val at = stem.text.indexOf("\u3000$n.\u3000")
            val line = stem.layout.getLineForOffset(at)
            val x = stem.totalPaddingLeft + stem.layout.getPrimaryHorizontal(at) + 5 * stem.resources.displayMetrics.density
            val y = stem.totalPaddingTop + (stem.layout.getLineTop(line) + stem.layout.getLineBaseline(line)) / 2
            return bmp.getPixel(x.toInt(), y) != Color.WHITE
        }
        assertEquals(listOf(false, true, false), (1..3).map { filled(it) })
    }

    @Test
    fun degreeExamWithCompositeQuestionsAllAnsweredIsHandedIn() {
        val (driver, _, user) = QuestionTestKit.startLoggedIn()
        QuestionRoutes.setAiQuota(user, 2)
        // the English paper as a degree exam (type 19): 4 questions holding 7 answers
        QuestionTestKit.route(driver, "mbalogic://mba/ques_exercise?type=19&paperId=503")
        val exam = await<QuestionBankActivity>(driver)
        listOf("A", "B", "B").forEach { tapOption(driver, it) }
        assertTrue(awaitText(driver, "Tom moved to a small town"))
        listOf("B", "C").forEach { tapOption(driver, it) }
        assertTrue(awaitText(driver, "Translate into Chinese"))
        QuestionTestKit.type(driver, R.id.et_subjective_answer, "知识就是力量")
        // to the essay by the answer sheet
        QuestionTestKit.tap(driver, exam.findViewById(R.id.btn_submit))
        tapText(driver, "7")
        QuestionTestKit.type(driver, R.id.et_subjective_answer, "Dear Li Ming, thank you for the gift.")
        // every answer given: the hand-in goes through instead of "至少完成15道题才能交卷"
        QuestionTestKit.submit(driver, exam)
        assertTrue(driver.waitFor { QuestionRoutes.historiesOf(user).isNotEmpty() })
    }

    @Test
    fun englishEssayIsReviewedSentenceBySentenceAndPolished() {
        val (driver, main, user) = QuestionTestKit.startLoggedIn()
        QuestionRoutes.setAiQuota(user, 1)
        val exam = QuestionTestKit.openPastPaper(driver, main, "英语", "2024年英语二真题（节选）")
        // to the essay by the answer sheet, written in two paragraphs and handed in for AI grading
        QuestionTestKit.tap(driver, exam.findViewById(R.id.btn_submit))
        tapText(driver, "7")
        QuestionTestKit.type(driver, R.id.et_subjective_answer, "dear Li Ming, thank you for the gift. I like it very much\nIt is a lovely book. i read it every day.")
        QuestionTestKit.submit(driver, exam)
        await<ExamReportActivity>(driver)
        val history = QuestionRoutes.historiesOf(user).single().get("id").asInt
        // its grading (the link the essay's page opens)
        QuestionTestKit.route(driver, "mbalogic://mba/ques_subjective_ai_mark_detail?historyId=$history&quesId=3004&subjectId=3&quesType=6")
        await<EnglishCorrectionActivity>(driver)
        // the band the score falls in, and what the bands mean
        check(driver.waitFor { onScreen(driver).any { it.id == R.id.ll_level } }) { driver.describe() }
        QuestionTestKit.tap(driver, onScreen(driver).first { it.id == R.id.ll_level })
        assertTrue(awaitText(driver, "写作内容紧扣题目"))
        shot(driver, "essay_bands")
        QuestionTestKit.tap(driver, onScreen(driver).last { it.id == R.id.iv_close })
        tapText(driver, "逐句点评")
        assertTrue(awaitText(driver, "本句共8词，句首字母应大写。"))
        assertTrue(awaitText(driver, "本句共5词，句末缺少标点。"))
        driver.settle(600)
        shot(driver, "essay_sentences")
        tapText(driver, "全文润色")
        assertTrue(awaitText(driver, "I read it every day."))
        driver.settle(600)
        shot(driver, "essay_polish")
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun legacyExamLinkShowsThePapersQuestionTakesAnAnswerAndHandsItIn() {
        val (driver, _, _) = QuestionTestKit.startLoggedIn()
        // a course test's link, as a course section's card opens it
        QuestionTestKit.route(driver, "mbalogic://mba/ques_exam?type=9&paperId=501&paperTitle=课后测试")
        val exam = await<QuesExamActivity>(driver)
        assertTrue(awaitText(driver, "如果明天下雨，运动会就推迟。运动会没有推迟。由此可以推出："))
        shot(driver, "legacy_exam")
        tapOption(driver, "B")
        // the chosen option is marked as the user's answer
        fun options(v: View): List<AnswerItemView> = when (v) {
            is AnswerItemView -> listOf(v)
            is android.view.ViewGroup -> (0 until v.childCount).flatMap { options(v.getChildAt(it)) }
            else -> emptyList()
        }
        assertTrue(driver.waitFor { options(exam.window.decorView).any { it.sign == "B" && it.isUserCheck } })
        // the title bar's hand-in button opens the answer sheet; 交卷 there, and 确定 with three left blank
        QuestionTestKit.tap(driver, exam.findViewById(R.id.iv_course_submit))
        assertTrue(awaitText(driver, "交卷"))
        // the sheet's cells number the paper's four questions 1 to 4, as its pages do
        val cells = onScreen(driver).filter { it.id == R.id.tv_answer }.map { (it as TextView).text.toString() }
        assertEquals(listOf("1", "2", "3", "4"), cells)
        shot(driver, "legacy_sheet")
        tapText(driver, "交卷")
        tapText(driver, "确定")
        // keys B, A, A, C: one right, 2 of the paper's 8
        val report = await<ExamReportActivity>(driver)
        assertTrue(driver.waitFor { report.findViewById<TextView>(R.id.tv_score).text.toString() == "2" })
        assertEquals("总分8", report.findViewById<TextView>(R.id.tv_all_source).text.toString())
        shot(driver, "legacy_report")
    }

    @Test
    fun legacyExamShowsTheReadingGuideAfterTheDoubtGuideIsClosed() {
        val (driver, _, _) = QuestionTestKit.startLoggedIn()
        // a user who has not seen the doubt box's and the text marks' guides yet
        listOf(FirstGuide.QuesDoubt, FirstGuide.TextMarkForRead).forEach {
            FirstGuide::class.java.getDeclaredMethod("setUsed", Boolean::class.javaPrimitiveType).apply { isAccessible = true }.invoke(it, false)
        }
        QuestionTestKit.route(driver, "mbalogic://mba/ques_exam?type=9&paperId=503&paperTitle=课后测试")
        val exam = await<QuesExamActivity>(driver)
        fun guide(id: Int): View? = exam.window.decorView.findViewById<View>(id)?.takeIf { it.isShown }
        assertTrue(driver.waitFor { guide(R.id.tv_ques_doubt_guide_got_it) != null })
        driver.settle(500)
        driver.tap(guide(R.id.tv_ques_doubt_guide_got_it)!!)
        // to the reading by the answer sheet: its guide to text marks comes next
        QuestionTestKit.tap(driver, exam.findViewById(R.id.iv_course_submit))
        tapText(driver, "4")
        assertTrue(driver.waitFor { guide(R.id.dialog_text_mark_guide_tv_mask_know) != null })
    }

    @Test
    fun aiGradingResultKeepsItsScoreWhenTheScreenTurns() {
        val (driver, main, user) = QuestionTestKit.startLoggedIn()
        QuestionRoutes.setAiQuota(user, 1)
        val exam = QuestionTestKit.openPastPaper(driver, main, "英语", "2024年英语二真题（节选）")
        // the translation by the answer sheet, handed in for AI grading
        QuestionTestKit.tap(driver, exam.findViewById(R.id.btn_submit))
        tapText(driver, "6")
        QuestionTestKit.type(driver, R.id.et_subjective_answer, "知识就是力量")
        QuestionTestKit.submit(driver, exam)
        await<ExamReportActivity>(driver)
        val history = QuestionRoutes.historiesOf(user).single().get("id").asInt
        QuestionTestKit.route(driver, "mbalogic://mba/ques_subjective_ai_mark_detail?historyId=$history&quesId=3003")
        val grading = await<GradingResultActivity>(driver)
        assertTrue(awaitText(driver, "您的得分是 25分"))
        driver.recreateTop()
        assertTrue(driver.waitFor { driver.top !== grading && driver.visibleTexts().any { it.contains("您的得分是 25分") } })
    }

    @Test
    fun answerSheetScanShowsBubblesThatAreFilledAndHandedIn() {
        val (driver, _, user) = QuestionTestKit.startLoggedIn()
        // the printed paper's answer-card code, opened in the app
        QuestionTestKit.route(driver, "mbalogic://mba/exam_paper/answer_card?paperId=501")
        await<ScanAnswerSheetActivity>(driver)
        assertTrue(driver.waitFor { onScreen(driver).count { it is TextView && it.text.toString() == "B" } >= 4 })
        shot(driver, "scan_sheet")
        // keys B, A, A, C: the first bubble row's B, the others' A, A, C
        // the finger lands on the bubble's cell, which takes the tap
        fun bubbles(sign: String) = onScreen(driver).filter { it is TextView && it.text.toString() == sign }
            .map { b -> generateSequence(b) { it.parent as? View }.first { it.isClickable } }
        QuestionTestKit.tap(driver, bubbles("B")[0])
        QuestionTestKit.tap(driver, bubbles("A")[1])
        QuestionTestKit.tap(driver, bubbles("A")[2])
        QuestionTestKit.tap(driver, bubbles("C")[3])
        shot(driver, "scan_filled")
        tapText(driver, "交卷")
        assertTrue(driver.waitFor { QuestionRoutes.historiesOf(user).isNotEmpty() })
        assertEquals(4, QuestionRoutes.historiesOf(user).single().get("correctCnt").asInt)
    }

    @Test
    fun subjectiveAnswerInputKeepsTheAnswerAndHandsItBack() {
        val (driver, main, _) = QuestionTestKit.startLoggedIn()
        val input = driver.launch(Intent(main, SubjectiveAnswerInputActivity::class.java)
            .putExtra(SubjectiveAnswerInputActivity.PARAM_ANSWER_HISTORY, "知识")) as SubjectiveAnswerInputActivity
        assertTrue(awaitText(driver, "知识"))
        QuestionTestKit.type(driver, R.id.et_subjective_answer, "知识就是力量")
        shot(driver, "answer_input")
        QuestionTestKit.tap(driver, input.findViewById(R.id.tv_right_title))
        assertTrue(driver.waitFor { input.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(input).resultCode)
        assertEquals("知识就是力量", shadowOf(input).resultIntent.getStringExtra(SubjectiveAnswerInputActivity.PARAM_ANSWER_RESULT))
    }
}
