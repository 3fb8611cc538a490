/*
 * Configures the CaocConfig crash screen in the background: enabled only in debug builds, tracking
 * activities and showing an error drawable.
 */
package com.elrelio.logic.main

import android.app.Application

import cat.ereza.customactivityoncrash.config.CaocConfig

import com.elrelio.logic.R
import com.elrelio.logic.config.MbaBuildConfig

class CaocInitTask : AsyncInitTask() {
    
    override fun onlyMainProcess() = true
    
    override fun init(application: Application) {
        CaocConfig.Builder.create()
            .enabled(MbaBuildConfig.debug())
            .errorDrawable(R.drawable.ic_state_error)
            .trackActivities(true)
            .apply()
    }
}
