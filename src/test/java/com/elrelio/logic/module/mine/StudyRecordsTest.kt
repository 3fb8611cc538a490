/*
 * Study records kept by the server: a question answered wrongly shows in the wrong-question book and
 * a collected one in the collection (both filled through the same calls the question screens make).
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
import com.misalix.router.RouterRegex
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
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

        MineTestKit.open(driver, RouterRegex.MY_MISTAKES)
        val wrong = await<MineWrongQuesActivity>(driver)
        val wrongList = wrong.findViewById<RecyclerView>(R.id.rv_mine_wrong_ques)
        assertTrue(driver.waitFor { ((wrongList.adapter as? com.chad.library.adapter.base.BaseQuickAdapter<*, *>)?.data?.size ?: 0) >= 1 })
        wrong.finish(); driver.pump()

        MineTestKit.open(driver, RouterRegex.MY_COLLECT)
        val collect = await<MineCollectQuesActivity>(driver)
        val collectList = collect.findViewById<RecyclerView>(R.id.rv_mine_wrong_ques)
        assertTrue(driver.waitFor { ((collectList.adapter as? com.chad.library.adapter.base.BaseQuickAdapter<*, *>)?.data?.size ?: 0) >= 1 })
    }
}
