/*
 * Tests how MbaBuildConfig resolves the API base URL and its debug switches, using a plain
 * Application so only Utils is set up. Each test starts with the mba.base_url system property
 * cleared and ends with debug mode off and the property put back. This keeps the JVM-wide property
 * and the persisted switch from leaking into other tests.
 */
package com.elrelio.logic.config

import android.app.Application
import com.elneren.common.Utils
import org.junit.After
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
class MbaBuildConfigTest {
    /**
     * Read when the test instance is built, before init clears the property, so restore can put
     * back whatever the run was started with.
     */
    private val savedBaseUrl = System.getProperty("mba.base_url")

    @Before
    fun init() {
        // MbaBuildConfig reads its settings through Utils, which needs the Application before any
        // of the calls below.
        Utils.init(RuntimeEnvironment.getApplication())
        System.clearProperty("mba.base_url")
    }

    @After
    fun restore() {
        MbaBuildConfig.setDebugMode(false)
        // Puts the saved value back, or clears the property when none was set, so the next test
        // sees the same JVM state.
        savedBaseUrl?.let { System.setProperty("mba.base_url", it) } ?: System.clearProperty("mba.base_url")
    }

    @Test
    fun baseUrlComesFromTheSettingsFileUnlessOverridden() {
        assertEquals("http://127.0.0.1:8080/", MbaBuildConfig.baseUrl())
        assertEquals(MbaBuildConfig.baseUrl(), MbaBuildConfig.baseUrlMock())
        assertEquals("", MbaBuildConfig.aesKey())

        // Setting the property after the first read still changes both URLs, so baseUrl and
        // baseUrlMock look at the property on every call.
        System.setProperty("mba.base_url", "http://127.0.0.1:4321/")
        assertEquals("http://127.0.0.1:4321/", MbaBuildConfig.baseUrl())
        assertEquals("http://127.0.0.1:4321/", MbaBuildConfig.baseUrlMock())
    }

    @Test
    fun debugSwitchesArePersistedAndOffByDefault() {
        assertFalse(MbaBuildConfig.debug())
        assertFalse(MbaBuildConfig.isHttpDnsEnable())
        assertFalse(MbaBuildConfig.isDebugMode())

        // setDebugMode persists the switch, and restore turns it off again so the later
        // default-off checks hold.
        MbaBuildConfig.setDebugMode(true)
        assertTrue(MbaBuildConfig.isDebugMode())
        assertFalse(MbaBuildConfig.isHDProd())
    }
}
