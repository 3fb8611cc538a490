package tmpsys

import android.content.Intent
import com.elrelio.apistub.ApiStub
import com.elrelio.logic.AppDriver
import com.elrelio.logic.module.discover.ui.InformationActivity
import com.elrelio.logic.sys.http.ApiCache
import com.elrelio.logic.sys.http.HttpCache
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.NewsType
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SysDebugTest {
    @Test
    fun t() {
        AppDriver.startServer()
        val d = AppDriver()
        var saved = false
        HttpCache.get().save(ApiCache.NEWS_TYPE.key(), ComResp(200, "success", listOf(NewsType(9, "旧分类", 1), NewsType(8, "旧专题", 2)), false, null)) { saved = true }
        println("WAIT ${d.waitFor(5000) { saved }}")
        ApiStub.stop()
        val a = d.launch(Intent(AppDriver.app, InformationActivity::class.java))
        d.settle(3000)
        println("TOP ${d.top} ${a.isFinishing}")
        println("TEXTS ${d.visibleTexts()}")
        val p = (a as InformationActivity).presenter
        println("DATA ${p?.data}")
    }
}
