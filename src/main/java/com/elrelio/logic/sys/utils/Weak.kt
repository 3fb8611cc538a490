/*
 * Property delegate that keeps its value only weakly: once the value has been collected, the next
 * read builds it again with the initializer.
 */
package com.elrelio.logic.sys.utils

import java.lang.ref.WeakReference
import kotlin.reflect.KProperty

class Weak<T : Any>(private val initializer: () -> T) {

    private var reference: WeakReference<T>? = null

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T =
        reference?.get() ?: initializer().also { reference = WeakReference(it) }
}
