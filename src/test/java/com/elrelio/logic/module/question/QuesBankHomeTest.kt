/*
 * Issue 8, jobs 1, 2 and 19 from the app's start: the question-bank tab with one page per subject
 * and its knowledge tree; the exam-track (GK) shell with its four tabs and the free-trial offer;
 * past papers of a subject.
 */
package com.elrelio.logic.module.question

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.elrelio.logic.AppDriver
import com.elrelio.logic.R
import com.elrelio.logic.module.gk.ui.GKMainActivity
import com.elrelio.logic.module.gk.ui.GKRecommendFragment
import com.elrelio.logic.module.question.QuestionTestKit.await
import com.elrelio.logic.module.question.QuestionTestKit.awaitText
import com.elrelio.logic.module.question.ui.PastPapersActivity
import com.elrelio.logic.module.question.ui.QuesBankFragment
import com.elrelio.logic.module.question.ui.QuesPagerFragment
import com.elrelio.logic.sys.ProjectController
import com.elrelio.service_lib.api.bean.Subject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QuesBankHomeTest {

    @Test
    fun quesBankTabShowsEverySubjectWithItsKnowledgeTree() {
        val (driver, main) = QuestionTestKit.start()
        QuestionTestKit.openQuesBankTab(driver, main)
        listOf("逻辑", "数学", "英语", "写作").forEach { assertTrue(it, awaitText(driver, it)) }
        val bank = main.supportFragmentManager.fragments.filterIsInstance<QuesBankFragment>().single()
        // the tree sits below the page header: scroll each page's list down to it, as the user does
        fun treeShows(name: String) = driver.waitFor {
            bank.childFragmentManager.fragments.filterIsInstance<QuesPagerFragment>().forEach { page ->
                page.view?.findViewById<RecyclerView>(R.id.rv_ques_pager)?.let { it.scrollToPosition((it.adapter?.itemCount ?: 1) - 1) }
            }
            driver.visibleTexts().any { it.contains(name) }
        }
        assertTrue(treeShows("形式逻辑"))

        bank.requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 2
        assertTrue(treeShows("英语知识运用"))
    }

    @Test
    fun gkShellShowsItsTabsAndOffersTheFreeTrialCourses() {
        val (driver, _) = QuestionTestKit.start()
        ProjectController.saveProject(ProjectController.fetchProjects()!!.first { it.majorFlag == 32 })
        val gk = driver.launch(Intent(AppDriver.app, GKMainActivity::class.java)) as GKMainActivity
        assertTrue(awaitText(driver, "题库"))
        assertEquals(4, gk.findViewById<ViewPager>(R.id.viewPager).adapter?.count)

        val home = gk.supportFragmentManager.fragments.filterIsInstance<GKRecommendFragment>().single()
        home.presenter?.freeTrial()
        assertTrue(awaitText(driver, "管理类联考数学入门"))
    }

    @Test
    fun pastPapersListsTheSubjectsRealPapers() {
        val (driver, _) = QuestionTestKit.start()
        driver.launch(Intent(AppDriver.app, PastPapersActivity::class.java).putExtra(PastPapersActivity.PARAM_SUBJECT, Subject(1, "逻辑")))
        await<PastPapersActivity>(driver)
        assertTrue(awaitText(driver, "2024年管理类联考逻辑真题（节选）"))
    }
}
