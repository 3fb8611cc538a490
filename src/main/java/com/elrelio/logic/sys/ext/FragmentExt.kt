/*
 * Fragment helpers for launching activities with a source tag, naming the fragment for reporting,
 * and reading Parcelable arguments across API levels.
 */
package com.elrelio.logic.sys.ext

import android.app.Activity
import android.os.Build
import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.elneren.common.ext.internalStartActivity
import com.elrelio.logic.sys.base.ViewSourceAnnotation
import com.elrelio.logic.sys.eventreport.getViewName

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) {
    // A from_source passed by the caller wins; otherwise this fragment's getViewName() is
    // appended. requireActivity throws if the fragment is not attached.
    if (params.find { it.first == "from_source" } != null) {
        internalStartActivity(requireActivity(), T::class.java, params)
    } else {
        val list = params.toMutableList()
        list.add(Pair("from_source", this.getViewName()))
        internalStartActivity(requireActivity(), T::class.java, list.toTypedArray())
    }
}

fun Fragment.viewName(): String {
    // Uses the ViewSourceAnnotation name when present, else the fully qualified class name.
    return (javaClass.annotations.find { it is ViewSourceAnnotation } as? ViewSourceAnnotation)?.name
        ?: javaClass.name
}

/**
 * 获取传递值
 */
fun <T : Parcelable> Fragment.getParcelable(key: String, clazz: Class<T>): T? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        arguments?.getParcelable(key, clazz)
    } else {
        arguments?.getParcelable<T>(key)
    }
}
