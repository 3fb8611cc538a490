/*
 * From their routes: single-question analysis, the collect book
 * printed to a PDF preview, the practice history, text search, comments (opened from a question's
 * analysis by its entry's word) and answer feedback.
 */
package com.elrelio.logic.module.question

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import com.elrelio.common.ui.ClearAbleEditText
import com.elrelio.common.ui.titlebar.CommonTitleBar
import com.elrelio.apistub.QuestionRoutes
import com.elrelio.logic.AppDriver
import com.elrelio.logic.module.question.QuestionTestKit.await
import com.elrelio.logic.module.question.QuestionTestKit.awaitText
import com.elrelio.logic.module.question.ui.PaperPrintPreviewActivity
import com.elrelio.logic.module.question.ui.QuesCommentActivity
import com.elrelio.logic.module.question.ui.QuesFeedBackActivity
import com.elrelio.logic.module.question.ui.QuesHistoryActivity
import com.elrelio.logic.module.question.ui.QuesSearchActivity
import com.elrelio.logic.module.question_v2.ui.SingleQuesAnalyzeActivity
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.MineTestKit
import com.elrelio.logic.module.question_v2.ui.QuestionBankActivity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Each test starts its own logged-in session and reaches the screen under test through a route, or
 * through an intent holding the ids it needs.
 */
@RunWith(RobolectricTestRunner::class)
class QuesToolsTest {

    @Test
    fun collectedQuestionIsPrintedAndThePaperShowsInTheHistory() {
        val (driver, main, user) = QuestionTestKit.startLoggedIn()
        val exam = QuestionTestKit.openPastPaper(driver, main, "数学", "2024年管理类联考数学真题（节选）")
        QuestionTestKit.tap(driver, exam.findViewById(R.id.iv_ques_collect))
        // The wait passes only once the collection holds exactly question 2001, the one just
        // collected on this paper.
        assertTrue(driver.waitFor { QuestionRoutes.collectIdsOf(user) == setOf(2001) })
        QuestionTestKit.tapOption(driver, "B")
        QuestionTestKit.submit(driver, exam)
        // Answering B and submitting records a practice history. The result of this wait is not
        // asserted, since the history screen later checks the paper itself.
        driver.waitFor { QuestionRoutes.historiesOf(user).isNotEmpty() }

        // The collect paper type, plus the collected ids mapped from Int to a String array, make
        // the preview print only those questions.
        driver.launch(Intent(AppDriver.app, PaperPrintPreviewActivity::class.java)
            .putExtra(PaperPrintPreviewActivity.PARAM_PAPER_TYPE, PaperPrintPreviewActivity.PAPER_TYPE_MINE_COLLECT)
            .putExtra(PaperPrintPreviewActivity.PARAM_QUES_IDS, QuestionRoutes.collectIdsOf(user).map { it.toString() }.toTypedArray()))
        val print = await<PaperPrintPreviewActivity>(driver)
        // presenter and paperPrint are both nullable and filled once loading ends. A count of 1
        // matches the single collected question.
        assertTrue(driver.waitFor { print.presenter?.paperPrint != null })
        assertEquals(1, print.presenter?.paperPrint?.paperCnt)
        // a whole paper printed, as its print link opens it
        QuestionTestKit.route(driver, "mbalogic://mba/ques_print?paper_id=501")
        // Requiring the top activity to differ from the first preview ensures the route opened a
        // new instance, not the one already shown.
        assertTrue(driver.waitFor { driver.top is PaperPrintPreviewActivity && driver.top !== print })
        val paper = (driver.top as PaperPrintPreviewActivity).presenter
        assertTrue(driver.waitFor { paper?.paperPrint != null })
        assertEquals("2024年管理类联考逻辑真题（节选）", paper?.paperPrint?.paperName)
        // The whole paper 501 is printed, so every one of its 4 questions is counted, not just the
        // collected ones.
        assertEquals(4, paper?.paperPrint?.paperCnt)

        // subject_id 2 opens the math history, where the paper submitted above must be listed.
        QuestionTestKit.route(driver, "mbalogic://mba/ques_history?subject_id=2")
        val history = await<QuesHistoryActivity>(driver)
        assertTrue(awaitText(driver, "2024年管理类联考数学真题（节选）"))
        // The title bar's right title toggles edit mode, switching its label between 编辑 and 取消.
        val edit = history.findViewById<CommonTitleBar>(R.id.title_bar).rightTitle
        val del = history.findViewById<TextView>(R.id.tv_del)
        // 编辑, the paper's row checked: 删除 is on
        QuestionTestKit.tap(driver, edit)
        QuestionTestKit.tapText(driver, "2024年管理类联考数学真题（节选）")
        assertTrue(driver.waitFor { del.isEnabled })
        // 取消 unchecks it; 编辑 again has nothing checked, so 删除 is off
        QuestionTestKit.tap(driver, edit)
        // The first tap leaves edit mode and clears the check, and the second enters it again.
        // settle lets the views update before the label and button are read.
        QuestionTestKit.tap(driver, edit)
        driver.settle(300)
        assertEquals("取消", edit.text.toString())
        assertFalse(del.isEnabled)
    }

    @Test
    fun printedPaperAnswerKeyListsAnAnswerOfMoreThanOneLetter() {
        val (driver, _, _) = QuestionTestKit.startLoggedIn()
        // the English paper printed: its 翻译 section's one answer is a sentence
        QuestionTestKit.route(driver, "mbalogic://mba/ques_print?paper_id=503")
        val print = await<PaperPrintPreviewActivity>(driver)
        val web = print.findViewById<android.webkit.WebView>(R.id.wb_viewer)
        // Reads the HTML last given to loadDataWithBaseURL through the WebView's shadow. orEmpty
        // yields an empty string until then, so the contains checks just stay false.
        fun html() = org.robolectric.Shadows.shadowOf(web).lastLoadDataWithBaseURL?.data.orEmpty()
        assertTrue(driver.waitFor { html().contains("paper-answer") })
        // The translation answer must appear in full after its number, not cut down to a single
        // letter.
        assertTrue(html().contains("<span>1:知识就是力量。</span>"))
    }

    @Test
    fun clearedSearchHistoryIsHidden() {
        val (driver, _, _) = QuestionTestKit.startLoggedIn()
        QuestionTestKit.route(driver, "mbalogic://mba/ques_search")
        val search = await<QuesSearchActivity>(driver)
        val box = search.findViewById<ClearAbleEditText>(R.id.et_keyword)
        // setText followed by onEditorAction with IME_ACTION_SEARCH acts as if the keyboard's
        // search key were pressed on the typed words.
        box.editText.apply { setText("运动会推迟"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        assertTrue(awaitText(driver, "如果明天下雨"))
        // the box cleared: the history shows the searched words
        QuestionTestKit.tap(driver, box.ivClear)
        val history = search.findViewById<View>(R.id.ly_ques_search_history)
        assertTrue(driver.waitFor { history.isShown })
        assertTrue(awaitText(driver, "运动会推迟"))
        // 确定 on the clear-history question: the emptied block goes
        QuestionTestKit.tap(driver, search.findViewById(R.id.iv_search_history_del))
        QuestionTestKit.tapText(driver, "确定")
        // The block must be GONE, not just invisible, once the history is cleared.
        assertTrue(driver.waitFor { history.visibility == View.GONE })
    }

    @Test
    fun textSearchFindsTheQuestionAndItsAnalysisOpens() {
        val (driver, _, _) = QuestionTestKit.startLoggedIn()
        QuestionTestKit.route(driver, "mbalogic://mba/ques_search")
        val search = await<QuesSearchActivity>(driver)
        // the keyword typed, then the keyboard's search key
        val input = search.findViewById<ClearAbleEditText>(R.id.et_keyword).editText
        // Tapping the input first gives it focus, the way a user would, before the text is set.
        QuestionTestKit.tap(driver, input)
        input.setText("运动会推迟")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertTrue(awaitText(driver, "如果明天下雨"))

        // The analysis screen is opened directly by the Int extra quesId 1001. Its text must show
        // 否定后件.
        driver.launch(Intent(AppDriver.app, SingleQuesAnalyzeActivity::class.java).putExtra("quesId", 1001))
        await<SingleQuesAnalyzeActivity>(driver)
        assertTrue(awaitText(driver, "否定后件"))
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun commentIsPostedFromTheAnalysisAndFeedbackIsSent() {
        val (driver, _, _) = QuestionTestKit.startLoggedIn()
        // the analysis of a question found by text search: its comments entry says its word
        QuestionTestKit.route(driver, "mbalogic://mba/ques_search")
        val search = await<QuesSearchActivity>(driver)
        search.findViewById<ClearAbleEditText>(R.id.et_keyword).editText.apply { setText("运动会推迟"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        val results = search.findViewById<RecyclerView>(R.id.rv_search_result)
        assertTrue(driver.waitFor { results.childCount > 0 })
        // Tapping the first result row opens QuestionBankActivity, whose current page shows the
        // question's analysis.
        QuestionTestKit.tap(driver, results.getChildAt(0))
        await<QuestionBankActivity>(driver)
        // the shown page's view (the pager's other pages lie beside the window)
        fun onPage(id: Int) = driver.shownViews().firstOrNull { it.id == id && IntArray(2).also { p -> it.getLocationOnScreen(p) }[0] in 0 until it.rootView.width }
        // none posted yet: the empty hint shows, and the entry's word leads to the comments
        assertTrue(driver.waitFor { onPage(R.id.tv_comment_empty) != null })
        val more = onPage(R.id.tv_comment_more) as TextView
        assertEquals("查看全部", more.text.toString())
        // The entry is scrolled into view before the shot and the tap, since at 640dp it can sit
        // below the fold.
        MineTestKit.scrollTo(driver, more)
        QuestionTestKit.shot(driver, "analysis_comment_entry")
        QuestionTestKit.tap(driver, more)
        val comments = await<QuesCommentActivity>(driver)
        assertTrue(awaitText(driver, "暂无评论，快来抢沙发吧"))
        // Types into the comment box and publishes it. The new comment's text must then appear on
        // the list.
        QuestionTestKit.type(driver, R.id.et_course_comment, "假言命题这题讲得清楚")
        QuestionTestKit.tap(driver, comments.findViewById(R.id.tv_course_comment_publish))
        assertTrue(awaitText(driver, "假言命题这题讲得清楚"))
        // its like count, tapped, counts the like
        fun likes() = QuestionTestKit.onScreen(driver).first { it.id == R.id.tv_comment_like_count } as TextView
        // (the typed words show in the box too: the posted comment's row is waited for)
        assertTrue(driver.waitFor { QuestionTestKit.onScreen(driver).any { it.id == R.id.tv_comment_like_count } })
        // Drawables are compared through constantState, because each getDrawable call returns a
        // new object that shares the state of the same resource.
        fun likeIcon() = QuestionTestKit.onScreen(driver).first { it.id == R.id.iv_comment_like_count }.background?.constantState
        assertEquals(comments.getDrawable(R.drawable.icon_like_no_selected)?.constantState, likeIcon())
        QuestionTestKit.tap(driver, likes())
        // The count goes from none to "1" after one tap, and the icon must switch to the selected
        // drawable.
        assertTrue(driver.waitFor { likes().text.toString() == "1" })
        assertEquals(comments.getDrawable(R.drawable.icon_like_selected)?.constantState, likeIcon())

        // Opens feedback for question 1001 through its route. 解析有误 is chosen before submitting.
        QuestionTestKit.route(driver, "mbalogic://mba/ques_feedback?id=1001")
        val feedback = await<QuesFeedBackActivity>(driver)
        QuestionTestKit.tapText(driver, "解析有误")
        QuestionTestKit.tap(driver, feedback.findViewById(R.id.tv_submit_feed_back))
        assertTrue(driver.waitFor { QuestionRoutes.feedbacks.isNotEmpty() })
        // single fails unless exactly one feedback was sent. Its map must carry quesId "1001" and
        // errorType "3", the value sent for the 解析有误 choice.
        assertEquals("1001", QuestionRoutes.feedbacks.single().second["quesId"])
        assertEquals("3", QuestionRoutes.feedbacks.single().second["errorType"])
    }
}
