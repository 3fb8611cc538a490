/*
 * Deprecated function form of viewName that simply reads the same property.
 */
package com.elrelio.logic.sys.ext

import android.app.Activity
import com.elrelio.logic.sys.eventreport.viewName

/**
 * 获取页面的viewName
 */
@Deprecated("过期,请使用viewName属性", ReplaceWith("viewName"))
fun Activity.viewName(): String {
    return this.viewName
}

@JvmName("viewNameOfActivity")
fun viewName(activity: Activity): String = activity.viewName
