/*
 * Checks, under Robolectric with a plain Application, that a RouterRegex pattern accepts a route
 * path only when its segments are numbers and nothing comes before it. It also checks that the
 * intent helpers toMbaUri and mbaExtra read the path and typed params from a URL stored under
 * RouteConstant.ROUTER_PARAM. Without that URL, mbaExtra falls back to the intent's ordinary
 * extras.
 */
package com.misalix.router

import android.app.Application
import android.content.Intent
import com.elneren.common.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RouterRegexTest {

    /**
     * Runs before each test and hands Utils the Robolectric application.
     */
    @Before
    fun init() = Utils.init(RuntimeEnvironment.getApplication())

    @Test
    fun pathMatchesTheRouteWithItsNumberedSegmentsOnly() {
        assertTrue(RouterRegex.COURSE_DETAIL.isMatch("/course_detail/12/34"))
        assertTrue(RouterRegex.ORDER.isMatch("/course_pay/7"))
        // A word in place of the number must fail, so the segment pattern accepts digits only.
        assertFalse(RouterRegex.ORDER.isMatch("/course_pay/seven"))
        // An extra segment in front of the route must not match, so the pattern is tied to the
        // start of the path.
        assertFalse(RouterRegex.ORDER.isMatch("/mba/course_pay/7"))
        // A null path is a valid input and gives false instead of throwing.
        assertFalse(RouterRegex.ORDER.isMatch(null))
    }

    @Test
    fun routedUrlInTheIntentGivesPathAndTypedParams() {
        // Int, string and boolean params are appended as a query; below they are expected back
        // with their own types, not as strings.
        val url = "${RouterRegex.ORDER.url()}/7".addRouterParam("sku_id" to 12, "from_source" to "home", "buy" to true)
        val intent = Intent().putExtra(RouteConstant.ROUTER_PARAM, url)

        // The query is cut off, so only scheme, host and path are compared; the params are checked
        // one by one after this.
        assertEquals("https://www.example.com/course_pay/7", intent.toMbaUri.toString().substringBefore("?"))
        assertTrue(RouterRegex.ORDER.isMatch(intent.toMbaUri?.path))
        assertEquals(12, intent.mbaExtra<Int>("sku_id"))
        assertEquals("home", intent.mbaExtra<String>("from_source"))
        assertEquals(true, intent.mbaExtra<Boolean>("buy"))
        // A key that is not in the URL gives the default passed as the second argument, here 3.
        assertEquals(3, intent.mbaExtra("missing", 3))
    }

    @Test
    fun anEncodedLinkInTheQueryStaysWholeWhenAParamIsAdded() {
        // The url value is percent-encoded, so its own ? and & must not be split into separate
        // params when from_source is added.
        val url = "${RouterRegex.WEB_BROWSER.url()}?url=https%3A%2F%2Fm.example.com%2Fa%3Fx%3D1%26y%3D2".addFromParam("home")
        val intent = Intent().putExtra(RouteConstant.ROUTER_PARAM, url)

        // Read once decoded, the nested link comes back whole, with both of its own query params.
        assertEquals("https://m.example.com/a?x=1&y=2", intent.mbaExtra<String>("url"))
        assertEquals("home", intent.mbaExtra<String>("from_source"))
    }

    @Test
    fun withoutRoutedUrlTheExtrasAreRead() {
        val intent = Intent().putExtra("sku_id", 5).putExtra("from_source", "push")

        // Without a ROUTER_PARAM extra there is no routed URI, so mbaExtra reads the plain extras
        // instead.
        assertEquals(null, intent.toMbaUri)
        assertEquals(5, intent.mbaExtra<Int>("sku_id"))
        assertEquals("push", intent.mbaExtra<String>("from_source"))
    }
}
