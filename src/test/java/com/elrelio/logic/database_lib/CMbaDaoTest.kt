package com.elrelio.logic.database_lib

import com.elrelio.logic.sys.db.cMbaDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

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
        val reopened = cMbaDao

        assertEquals(240, reopened.querySectionById(501).single().playProgress)
        assertEquals(4000, reopened.querySectionById(501).single().historyPercent())
        val record = reopened.queryPaperRecordById(3, 4, 77).single()
        assertEquals(6, record.quesIndex)
        assertEquals(95, record.useTime)
        assertEquals("{\"id\":77}", record.paperDetail)
        assertEquals(listOf(6), reopened.queryPaperRecordForListById(77).map { it.answerCount })
    }
}
