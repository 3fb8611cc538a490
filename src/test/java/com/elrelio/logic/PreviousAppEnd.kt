package com.elrelio.logic

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/** Robolectric calls this as it sets each test up: see AppDriver.cancelPreviousRequests. */
class PreviousAppEnd : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() = AppDriver.cancelPreviousRequests()
}
