package com.elrelio.logic.sys.http

import android.content.Intent
import com.elrelio.apistub.ApiStub
import com.elrelio.logic.AppDriver
import com.elrelio.logic.module.discover.ui.InformationActivity
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.NewsType
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URI

/**
 * The news screen reads its categories through ApiCache.NEWS_TYPE (cache first, then network):
 * while the stand-in is down it shows what an earlier visit cached, and once the stand-in is back
 * the fresh list replaces the screen's tabs and the cached entry, which a later visit without
 * the stand-in then shows.
 */
@RunWith(RobolectricTestRunner::class)
class ApiCacheTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            AppDriver.startServer()
        }
    }

    private val port = URI(ApiStub.baseUrl()).port

    @After
    fun serverBack() {
        ApiStub.start(port)
    }

    @Test
    fun newsTypesComeFromTheCacheWhileTheStandInIsDownAndAreRefreshedWhenItIsBack() {
        val d = AppDriver()
        d.startToMain()
        // an earlier visit left an older list of categories in the cache
        var saved = false
        val older = ComResp(200, "success", listOf(NewsType(9, "旧分类", 1), NewsType(8, "旧专题", 2)), false, null)
        HttpCache.get().save(ApiCache.NEWS_TYPE.key(), older) { saved = true }
        assertTrue(d.waitFor { saved })

        ApiStub.stop()
        d.launch(Intent(AppDriver.app, InformationActivity::class.java))
        assertTrue(d.waitFor { "旧分类" in d.visibleTexts() && "旧专题" in d.visibleTexts() })

        ApiStub.start(port)
        d.launch(Intent(AppDriver.app, InformationActivity::class.java))
        // the cached tabs come first, then the stand-in's categories replace them
        assertTrue(d.waitFor { d.visibleTexts().containsAll(listOf("备考资讯", "院校动态", "复习规划")) })
        assertTrue("旧分类" !in d.visibleTexts())
        val cached = runBlocking {
            HttpCache.get().getAsync<ComResp<List<NewsType>>>(ApiCache.NEWS_TYPE.key(), ApiCache.NEWS_TYPE.type())
        }
        assertEquals(listOf("备考资讯", "院校动态", "复习规划"), cached!!.data.map { it.name })

        // down again: the refreshed entry is what the cache now serves
        ApiStub.stop()
        d.launch(Intent(AppDriver.app, InformationActivity::class.java))
        assertTrue(d.waitFor { d.visibleTexts().containsAll(listOf("备考资讯", "院校动态", "复习规划")) })
        assertTrue("旧分类" !in d.visibleTexts())
    }
}
