/*
 * Study records kept by the server: a question answered wrongly shows in the wrong-question book and
 * a collected one in the collection (both filled through the same calls the question screens make);
 * a note taken in a course lists that course under my notes, under its course type.
 */
package com.elrelio.logic.module.mine

import androidx.recyclerview.widget.RecyclerView
import com.elrelio.apistub.ApiStub
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.MineTestKit.await
import com.elrelio.logic.module.mine.ui.MineCollectQuesActivity
import com.elrelio.logic.module.mine.ui.MineWrongQuesActivity
import com.elrelio.service_lib.api.bean.PaperDetail
import com.elrelio.service_lib.client.ApiClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import android.view.View
import android.widget.TextView
import com.elrelio.logic.module.mine.ui.MineNoteChapterActivity
import com.elrelio.logic.module.mine.ui.minenote.MineNoteActivity
import com.elrelio.service_lib.api.bean.NoteBean
import org.junit.Assert.assertEquals

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StudyRecordsTest {

    @Test
    fun wrongAndCollectedQuestionsAreListed() {
        val driver = MineTestKit.startLoggedIn()
        // answer question 1001 (key B) with A, and collect question 1002, as the answering screens do
        runBlocking {
            ApiClient.retrofit().submitPaperV2(ApiStub.gson.fromJson(
                """{"titleList":[{"quesList":[{"answerList":[{"quesId":1001,"userSign":"A"}]}]}]}""", PaperDetail::class.java))
            ApiClient.retrofit().collectQuesV2(1002)
        }

        MineTestKit.quesBankEntry(driver, R.id.tv_wrong)
        val wrong = await<MineWrongQuesActivity>(driver)
        val wrongList = wrong.findViewById<RecyclerView>(R.id.rv_mine_wrong_ques)
        assertTrue(driver.waitFor { ((wrongList.adapter as? com.chad.library.adapter.base.BaseQuickAdapter<*, *>)?.data?.size ?: 0) >= 1 })
        // answered wrongly once
        assertTrue(driver.waitFor { wrongList.findViewById<TextView>(R.id.tv_error_count)?.text?.toString() == "错误次数1次" })
        MineTestKit.shot(driver, "wrong_ques")
        // the answer-state filter drops down under 题型 and closes on a choice
        MineTestKit.click(driver, wrong.findViewById(R.id.tv_ques_filter))
        fun state(id: Int): View? = wrong.window.decorView.findViewById<View>(id)?.takeIf { it.isShown }
        assertTrue(driver.waitFor { state(R.id.rb_ques_filtrate_wrong) != null })
        MineTestKit.shot(driver, "wrong_ques_state_filter")
        MineTestKit.click(driver, state(R.id.rb_ques_filtrate_wrong)!!)
        assertTrue(driver.waitFor { state(R.id.rb_ques_filtrate_wrong) == null })
        // the knowledge filter lists the knowledge tree
        MineTestKit.click(driver, wrong.findViewById(R.id.tv_know_filter))
        assertTrue(driver.waitFor { state(R.id.rv_ques_setting_more) != null })
        MineTestKit.shot(driver, "wrong_ques_know_filter")
        MineTestKit.click(driver, state(R.id.tv_last_custom)!!)
        assertTrue(driver.waitFor { state(R.id.rv_ques_setting_more) == null })
        // printing starts by choosing the questions
        MineTestKit.click(driver, wrong.findViewById(R.id.tv_mine_ques_print))
        assertTrue(driver.waitFor { wrong.findViewById<View>(R.id.tv_print).isShown })
        MineTestKit.shot(driver, "wrong_ques_select")
        MineTestKit.quesBankEntry(driver, R.id.tv_collect)
        val collect = await<MineCollectQuesActivity>(driver)
        val collectList = collect.findViewById<RecyclerView>(R.id.rv_mine_wrong_ques)
        assertTrue(driver.waitFor { ((collectList.adapter as? com.chad.library.adapter.base.BaseQuickAdapter<*, *>)?.data?.size ?: 0) >= 1 })
        MineTestKit.shot(driver, "collect_ques")
    }

    @Test
    fun notesListTheCoursesTheyWereTakenIn() {
        val driver = MineTestKit.startLoggedIn()
        // a note taken on course 1001, as the course player saves it
        runBlocking { ApiClient.retrofit().note(NoteBean(courseId = 1001, chapterId = 1, sectionId = 1, text = "极限的定义")) }

        MineTestKit.mineRow(driver, R.id.tv_mine_note)
        val notes = await<MineNoteActivity>(driver)
        val list = notes.findViewById<RecyclerView>(R.id.rv_mine_note_course)
        val row = MineTestKit.row(driver, list, 0)
        assertEquals("数学基础精讲班", row.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("1条", row.findViewById<TextView>(R.id.tv_note_count).text.toString())
        MineTestKit.shot(driver, "notes")

        // the course-type filter drops down under the tabs
        MineTestKit.click(driver, notes.findViewById(R.id.tv_course_filter))
        assertTrue(driver.waitFor { notes.findViewById<View>(R.id.tv_course_filter).isSelected })
        val types = notes.window.decorView.findViewById<RecyclerView>(R.id.dialog_mine_course_filter_rv)
        MineTestKit.row(driver, types, 0)
        MineTestKit.shot(driver, "notes_filter")
        // choosing a type closes it and lists the courses of that type: the note's course is not a 公开课
        MineTestKit.click(driver, MineTestKit.row(driver, types, 2))
        assertTrue(driver.waitFor { !notes.findViewById<View>(R.id.tv_course_filter).isSelected })
        assertTrue(MineTestKit.awaitText(driver, notes.getString(R.string.mine_note_empty_title)))
        MineTestKit.click(driver, notes.findViewById(R.id.tv_course_filter))
        MineTestKit.click(driver, MineTestKit.row(driver, notes.window.decorView.findViewById(R.id.dialog_mine_course_filter_rv), 1))
        assertTrue(driver.waitFor { list.isShown && list.adapter?.itemCount == 1 })

        MineTestKit.click(driver, MineTestKit.row(driver, list, 0))
        val chapter = await<MineNoteChapterActivity>(driver)
        assertEquals("数学基础精讲班", MineTestKit.text(chapter, R.id.tv_course_name))
        MineTestKit.shot(driver, "note_chapter")
    }
}
