/*
 * Copies lists and runs callbacks on elements at fixed positions. A deep copy round-trips each
 * Parcelable element through a Parcel, while copy only builds a new ArrayList of the same
 * references. The positional helpers treat null and empty lists alike and do nothing on short
 * lists.
 */
package com.elneren.common.ext

import android.os.Parcel
import android.os.Parcelable
import com.elneren.common.util.logD

/**
 * 深度克隆Parcelable
 *
 */
fun deepCopy(input: Parcelable): Parcelable? {
    var parcel: Parcel? = null
    try {
        parcel = Parcel.obtain()
        parcel.writeParcelable(input, 0)
        parcel.setDataPosition(0)
        // Rewinding to position 0 lets readParcelable rebuild a fresh object from the written
        // bytes. The finally block recycles the Parcel even if reading throws.
        return parcel.readParcelable(input.javaClass.classLoader)
    } finally {
        parcel?.recycle()
    }
}

fun <T> List<T>.copy(): List<T> = ArrayList<T>().also {
    it.addAll(this)
}

fun <T> deepCopyList(list: List<T>): List<T> {
    try {
        val result = ArrayList<T>()
        //通过Parcel深度拷贝，前提是list的节点一定是Parcelable节点,类一定要实现Parcelable！！！
        list.stream()
            .forEach { t ->
                if (t is Parcelable) {
                    // Elements that are not Parcelable are skipped, so the result can be shorter
                    // than the input.
                    result.add(deepCopy(t) as T)
                }
            }
        return result
    } catch (e: java.lang.Exception) {
        logD("TAG", "copyList异常$e")
        // Any exception during copying is logged, and an empty list is returned instead of a
        // partial one.
        return ArrayList()
    }
}

/**
 * 存在第一个时执行
 */
fun <T> List<T>?.ifFirst(firstItem: (T) -> Unit) {
    if (this == null || this.isEmpty()) return
    firstItem(this.first())
}


/**
 * 存在第二个时执行
 */
fun <T> List<T>?.ifSecond(secondItem: (T) -> Unit) {
    if (this == null || this.isEmpty()) return
    if (this.size < 2) {
        return
    }

    secondItem(this[1])
}

/**
 * 存在第三个时执行
 */
fun <T> List<T>?.ifThird(thirdItem: (T) -> Unit) {
    if (this == null || this.isEmpty()) return
    if (this.size >= 3) thirdItem(this[2])
}

/**
 * 当数组为空的时候 创建一个空对象
 *
 */
fun <T> List<T>?.fetchFirst(defaultEmpty: (() -> T)? = null): T? {
    // Null or empty input returns the value from defaultEmpty, or null when no factory is given.
    if (this == null || this.isEmpty()) return defaultEmpty?.invoke()
    return this.first()
}
