/*
 * Starts activities with extras given as key-value pairs. Each pair becomes an Intent extra of its
 * value's type (a null value is stored as a null extra). The forms are the ones the app calls: on a
 * context or with the context as first argument, the pairs as varargs or as one array, and reified
 * forms that take the activity as type argument. A null context starts nothing; a context that is
 * not an Activity starts the activity in a new task.
 */
package com.elneren.common.ext

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

@Suppress("UNCHECKED_CAST")
fun fillIntentArguments(intent: Intent, params: Array<out Pair<String, Any?>>): Intent {
    params.forEach { (key, value) ->
        when (value) {
            null -> intent.putExtra(key, null as Serializable?)
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is String -> intent.putExtra(key, value)
            is CharSequence -> intent.putExtra(key, value)
            is Float -> intent.putExtra(key, value)
            is Double -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is Char -> intent.putExtra(key, value)
            is Short -> intent.putExtra(key, value)
            is Byte -> intent.putExtra(key, value)
            is Bundle -> intent.putExtra(key, value)
            is Parcelable -> intent.putExtra(key, value)
            is Array<*> -> when {
                value.isArrayOf<String>() -> intent.putExtra(key, value as Array<String>)
                value.isArrayOf<Parcelable>() -> intent.putExtra(key, value as Array<Parcelable>)
                else -> intent.putExtra(key, value as Serializable)
            }
            is Serializable -> intent.putExtra(key, value)
            else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
        }
    }
    return intent
}

@JvmName("startWithArray")
fun internalStartActivity(context: Context?, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) {
    context ?: return
    val intent = fillIntentArguments(Intent(context, activity), params)
    if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}

@JvmName("startWithPairs")
fun internalStartActivity(context: Context?, activity: Class<out Activity>, vararg params: Pair<String, Any?>) =
    internalStartActivity(context, activity, params)

fun Context?.internalStartActivity(activity: Class<out Activity>, vararg params: Pair<String, Any?>) =
    internalStartActivity(this, activity, params)

@JvmName("internalStartActivityWithArray")
fun Context?.internalStartActivity(activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) =
    internalStartActivity(this, activity, params)

inline fun <reified T : Activity> Context?.internalStartActivity(vararg params: Pair<String, Any?>) =
    internalStartActivity(this, T::class.java, params)

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    internalStartActivity(this, T::class.java, params)

@JvmName("startForResultWithArray")
fun internalStartActivityForResult(
    act: Activity,
    activity: Class<out Activity>,
    requestCode: Int,
    params: Array<out Pair<String, Any?>>
) {
    act.startActivityForResult(fillIntentArguments(Intent(act, activity), params), requestCode)
}

fun Activity.internalStartActivityForResult(activity: Class<out Activity>, requestCode: Int, vararg params: Pair<String, Any?>) =
    internalStartActivityForResult(this, activity, requestCode, params)

inline fun <reified T : Activity> Activity.internalStartActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
    internalStartActivityForResult(this, T::class.java, requestCode, params)
