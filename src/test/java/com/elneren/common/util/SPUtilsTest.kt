/*
 * Checks the project's SPUtils wrapper. Values stored through either accessor, instance or
 * getInstance(), read back the same way and land in blankj's default preferences file. A named
 * instance is a separate file, and removed or never-stored keys give their defaults. Utils is
 * initialised before each test, and the keys written are removed afterwards.
 */
package com.elneren.common.util

import android.app.Application
import com.elneren.common.Utils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SPUtilsTest {

    @Before
    fun init() = Utils.init(RuntimeEnvironment.getApplication())

    // blankj keeps its SharedPreferences for the JVM: leave no token or project to the next test
    @After
    fun clean() = listOf("mbadashi_project_type", "token").forEach { SPUtils.getInstance().remove(it, true) }

    @Test
    fun storedValueIsReadBackThroughEveryForm() {
        SPUtils.instance.put("mbadashi_project_type", 8, true)
        SPUtils.getInstance().put("token", "abc")

        // The default 1 is not used because 8 was stored.
        assertEquals(8, SPUtils.getInstance().getInt("mbadashi_project_type", 1))
        assertEquals("abc", SPUtils.instance.getString("token"))
        // blankj's default file is the same file
        assertEquals(8, com.blankj.utilcode.util.SPUtils.getInstance().getInt("mbadashi_project_type"))
        // a named file is separate
        assertEquals(1, SPUtils.getInstance("other").getInt("mbadashi_project_type", 1))
    }

    @Test
    fun removedOrMissingKeyGivesTheDefault() {
        SPUtils.getInstance().put("login_flag", true)
        SPUtils.getInstance().remove("login_flag")

        // After remove, the key is gone rather than holding a false value.
        assertFalse(SPUtils.getInstance().contains("login_flag"))
        assertFalse(SPUtils.getInstance().getBoolean("login_flag", false))
        // A key that was never stored, read without a default, gives an empty string rather than
        // null.
        assertEquals("", SPUtils.getInstance().getString("never_stored"))
    }
}
