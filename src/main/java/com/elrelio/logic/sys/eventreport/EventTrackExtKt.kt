/*
 * Tracks which screen launched another by carrying a view name in the "from_source" Intent extra.
 * applySourceTrack writes the sender's name, taken from ViewSourceAnnotation or else the class
 * name, unless a non-blank source is already present. getFromSourceName reads the source back:
 * from the query parameter of the router URI when getToMbaUri finds one, otherwise from the Intent
 * extra. The Activity and Fragment variants read their Intent and return an empty string when any
 * link in the chain is null.
 */
@file:JvmName("EventTrackExtKt")

package com.elrelio.logic.sys.eventreport

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.misalix.router.getToMbaUri
import com.misalix.router.toSafeInt
import com.misalix.router.toSafeLong

/**
 * 获取 ViewSourceAnnotation 注解
 */
fun <T : Any> T.getViewName(): String {
    val annotation = javaClass.getAnnotation(ViewSourceAnnotation::class.java)
    annotation?.name?.let {
        return it
    }
    // Without the annotation, the fully qualified class name is used.
    return javaClass.name
}

/**
 * getViewName() 的属性形式
 */
val <T : Any> T.viewName: String
    @JvmName("viewNameOf") get() = getViewName()

@JvmName("viewNameOfArg")
fun getViewName(view: Any): String = view.getViewName()

/**
 * 获取 AppCompatActivity 跳转来源
 */
fun AppCompatActivity?.getFromSourceName(): String {
    return this?.intent?.getFromSourceName() ?: ""
}


/**
 * 获取 Fragment 跳转来源
 */
fun Fragment?.getFromSourceName(): String {
    return this?.activity?.intent?.getFromSourceName() ?: ""
}

/**
 * 应用页面来源
 */
fun <T : Any> Intent?.applySourceTrack(clazz: T) {
    if (this == null) {
        return
    }
    // An existing source is kept, so a forwarded Intent still names the first sender.
    if (getStringExtra("from_source")?.isNotBlank() == true) {
        return
    }
    putExtra("from_source", clazz.getViewName())
}


/**
 * 获取 Intent 来源
 * from_source
 */
fun Intent?.getFromSourceName(): String = this?.run {
    val toMbaUri = getToMbaUri(this)
    if (toMbaUri != null) {
        // When a URI is found, the extra is not consulted, and a missing query parameter yields an
        // empty string.
        toMbaUri.getSourceName<String>()
    } else {
        getSourceName<String>()
    }
} ?: ""


private inline fun <reified T: Any> Intent.getSourceName(): T? {
    // The reified type picks the reader; an unlisted type or a failed cast gives null.
    return when (T::class) {
        String::class -> getStringExtra("from_source")
        // Boolean, Int and Long reads default to false and 0 when the extra is absent.
        Boolean::class -> getBooleanExtra("from_source", false)
        Int::class -> getIntExtra("from_source", 0)
        Long::class -> getLongExtra("from_source",0)
        else -> null
    } as? T
}

private inline fun <reified T: Any> Uri.getSourceName(): T? {
    return when (T::class) {
        String::class -> getQueryParameter("from_source")
        Boolean::class -> getBooleanQueryParameter("from_source", false)
        // Int and Long are parsed from the query text with toSafeInt and toSafeLong.
        Int::class -> getQueryParameter("from_source")?.toSafeInt()
        Long::class -> getQueryParameter("from_source")?.toSafeLong()
        else -> null
    } as? T
}
