/*
 * Tests that the user's database keeps what the player and the exam screens save. In the first
 * test, a section's play progress and a paper record are written and then read back after another
 * database has been opened and closed the user's one. In the second test, PaperRecordUtils saves a
 * paper's progress together with one question's draft and text mark. That mark row is then read
 * back as the paper would be reopened.
 */
package com.elrelio.logic.database_lib

import android.os.Looper
import com.elrelio.logic.module.question.utils.PaperRecordUtils
import com.elrelio.logic.sys.db.cMbaDao
import com.elrelio.service_lib.api.bean.PaperDetail
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CMbaDaoTest {

    @Test
    fun playProgressAndPaperRecordSurviveReopeningTheDatabase() = runBlocking(Dispatchers.IO) {
        cMbaDao.insertChapter(SectionModel(id = 501, chapterId = 50, courseId = 5, title = "第一节", timeLong = 600))
        val section = cMbaDao.querySectionById(501).first()
        section.playProgress = 240
        cMbaDao.updateSection(section)
        cMbaDao.insertPaperRecord(
            PaperRecordModel(examId = 3, roomId = 4, paperId = 77, paperDetail = "{\"id\":77}", totalCount = 20, answerCount = 6, quesIndex = 6, useTime = 95)
        )

        // opening another database closes this one; the next access opens the user's file again
        "other_VideoDownloadDB".mbaDao()
        // cMbaDao is read again after the other database is opened, so these queries go through
        // the newly reopened user file.
        val reopened = cMbaDao

        assertEquals(240, reopened.querySectionById(501).single().playProgress)
        // Play progress 240 of the section's timeLong 600 is 0.4, and the expected 4000 is that
        // ratio on a 10000 scale.
        assertEquals(4000, reopened.querySectionById(501).single().historyPercent())
        // The record is looked up by exam 3, room 4 and paper 77, the three ids it was inserted
        // with.
        val record = reopened.queryPaperRecordById(3, 4, 77).single()
        assertEquals(6, record.quesIndex)
        assertEquals(95, record.useTime)
        assertEquals("{\"id\":77}", record.paperDetail)
        assertEquals(listOf(6), reopened.queryPaperRecordForListById(77).map { it.answerCount })
    }

    @Test
    fun aQuestionsDraftAndTextMarkAreBothReadBackFromTheSavedProgress() {
        // paper 78 of exam 9 left half done: question 9001 has a draft and a text mark
        val detail = Gson().fromJson("{\"id\":78,\"examId\":9,\"titleList\":[]}", PaperDetail::class.java)
        var saved = false
        // The success callback only flips saved; the empty failure callback means a failed save
        // shows up as the timeout below.
        PaperRecordUtils.savePaperRecordAndQuesMark(detail, 9001, 0, 1, mapOf(9001 to "草稿"), mapOf(9001 to "[{\"index\":2}]"), { saved = true }, {})
        // The save finishes asynchronously. The loop idles the main looper every 20 ms for up to
        // 10 s so a callback posted there can run. After that, saved stays false and the assertion
        // fails.
        val end = System.currentTimeMillis() + 10_000
        while (!saved && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(saved)
        // reopening the paper reads the question's first mark row
        val mark = runBlocking { PaperRecordUtils.getQuesMark(detail, 9001) }!!.first()
        assertEquals("草稿", mark.draft)
        assertEquals("[{\"index\":2}]", mark.textMark)
    }
}
