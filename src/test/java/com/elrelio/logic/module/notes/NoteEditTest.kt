/*
 * The note editor as the player opens it for the section being watched (with the player's snapshot
 * on disk): the image page shows the snapshot, the text page takes the note's text, and saving
 * uploads the picture and stores the note on the server (listed for that section); "my notes" then lists
 * the course with its note count and opens that course's notes.
 */
package com.elrelio.logic.module.notes

import android.content.Intent
import android.graphics.Bitmap
import android.widget.EditText
import com.elneren.common.util.cachePlayerSnapPath
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.MineTestKit
import com.elrelio.logic.module.mine.MineTestKit.await
import com.elrelio.logic.module.mine.ui.MineNoteChapterActivity
import com.elrelio.logic.module.mine.ui.minenote.MineNoteActivity
import com.elrelio.logic.module.notes.ui.NoteEditActivity
import com.elrelio.service_lib.api.bean.NoteBean
import com.elrelio.service_lib.client.ApiClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class NoteEditTest {

    @Test
    fun noteWithTextIsSavedForTheSection() {
        val driver = MineTestKit.startLoggedIn()
        // the player's snapshot of the current frame
        File(cachePlayerSnapPath).apply { parentFile?.mkdirs() }.outputStream().use {
            Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val bean = NoteBean(chapterId = 11, courseId = 1001, sectionId = 101, sectionTitle = "1.1 整数与分数",
            sectionTimeLong = 600, playPercent = 2500)
        driver.launch(Intent(driver.top, NoteEditActivity::class.java).putExtra("note_bean", bean))
        val edit = await<NoteEditActivity>(driver)
        // the first note shows the editor's guide: the user closes it with 我知道了
        fun gotIt() = driver.shownViews().lastOrNull { it.id == R.id.dialog_got_it }
        assertTrue(driver.waitFor { gotIt() != null })
        MineTestKit.click(driver, gotIt()!!)

        MineTestKit.click(driver, edit.findViewById(R.id.btn_switch))
        edit.findViewById<EditText>(R.id.et_note_text).setText("整数的性质要记牢")
        MineTestKit.click(driver, edit.findViewById(R.id.tv_save))
        assertTrue(driver.waitFor { MineTestKit.lastToast() == "保存成功" })
        assertTrue(driver.waitFor { edit.isFinishing })

        val notes = runBlocking { ApiClient.retrofit().sectionNotes("101") }.data.noteList
        assertTrue(notes.any { it.text == "整数的性质要记牢" })

        // "my notes" on the mine tab lists the course with its one note and opens the course's notes
        MineTestKit.click(driver, MineTestKit.mineTab(driver).findViewById(R.id.tv_mine_note))
        await<MineNoteActivity>(driver)
        assertTrue(MineTestKit.awaitText(driver, "数学基础精讲班"))
        assertTrue(MineTestKit.awaitText(driver, "1条"))
        assertTrue(MineTestKit.clickText(driver, "数学基础精讲班"))
        assertEquals("1001", await<MineNoteChapterActivity>(driver).intent.getStringExtra("courseId"))
    }
}
