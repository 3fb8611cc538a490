/*
 * Provides null-handling and string-check helpers, plus a deep copy built on JSON. The overloads
 * that take a block run it and hand the receiver back, while the zero-argument ones return
 * Booleans. deepCopy serialises with GsonUtils and parses the text back, choosing the target type
 * in order: an explicit Type, then the receiver's collection or map shape, then its runtime class.
 */
package com.elneren.common.ext

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * 字符串不为空，执行
 */
fun String?.notNullOrEmpty(block: (String) -> Unit): String? {
    // Both null and empty input return null, so the result does not distinguish them.
    if (!this.isNullOrEmpty()) {
        block(this)
        return this
    }
    return null
}

/**
 * 判断String是否是整数
 */
fun String.isNumeric() = this.matches(Regex("[0-9]+"))


/**
 * 对象为空 执行
 */
inline fun <T> T?.isNull(block:() -> Unit): T? {
    if(this == null){
        block()
    }
    return  this
}


/**
 * 对象不为空 执行
 */
inline fun <T> T?.isNotNull(block:(T) -> Unit): T? {
    if(this != null){
        block(this)
    }
    return  this
}


/**
 * Returns the receiver when it is non-null; otherwise it returns the block's result without
 * storing it anywhere.
 */
inline fun <T> T?.initObject(block: () -> T): T? {
    if(this == null){
        return block()
    }
    return this
}


/**
 * 深度克隆对象
 * 只能适用于可序列化的对象
 */
inline fun <reified T:Any?> T?.deepCopy(typeToken: Type?= null): T? {
    // With a null receiver and no typeToken, the else branch reaches this!! and throws
    // NullPointerException.
    val gsonStr = GsonUtils.toJson(this)
    if (typeToken != null) {
        return GsonUtils.fromJson(gsonStr, typeToken)
    }
    return when{
        this is List<*> || this is Collection<*> || this is Iterable<*> ->{
            // Reified T lets the anonymous TypeToken capture the type seen at the call site.
            GsonUtils.fromJson(gsonStr, object : TypeToken<T?>() {}.type)
        }
        this is Map<*, *> -> {
            // Maps always come back typed as MutableMap<*, *>, whatever the receiver's key and
            // value types.
            GsonUtils.fromJson(gsonStr, object : TypeToken<MutableMap<*, *>?>() {}.type)
        }
        else -> {
            // 一般对象这么处理
            GsonUtils.fromJson(gsonStr, this!!::class.java)
        }
    }
}

/**
 * 处理空指针问题
 */

fun Int?.orZero():Int{
    return this ?: 0
}


/**
 * 处理空指针问题
 */

fun Long?.orZero():Long{
    return this ?: 0L
}

fun Any?.isNotNull(): Boolean {
    return this != null
}

@JvmName("isNullOf")
fun isNull(obj: Any?): Boolean = obj.isNull()

fun Any?.isNull():Boolean{
    return this == null
}
