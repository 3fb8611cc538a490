/*
 * Contract a presenter's view fulfils: its host activity, a loading dialog, and navigation to
 * other activities with extras.
 */
package com.elrelio.basic.mvp

import android.app.Activity

import kotlin.Pair

interface MVPView {
    val hostActivity: Activity?

    fun showLoadingDialog()

    fun hideLoadingDialog()

    fun goActivity(activity: Class<out Activity>, params: Array<Pair<String, Any?>> = emptyArray(), isFinish: Boolean = false)

    fun goActivityForResult(activity: Class<out Activity>, requestCode: Int, vararg params: Pair<String, Any?>)
}
