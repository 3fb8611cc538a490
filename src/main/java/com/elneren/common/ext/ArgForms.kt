/*
 * Forms of the Context, View and Activity extensions that take the receiver as first argument, for
 * callers that write getFontType(context, name), isLandscape(config) and the like. Each hands on to
 * the extension of the same name.
 */
package com.elneren.common.ext

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

/**
 * Each body calls with an explicit receiver and one argument fewer, so it resolves to the
 * extension and not back to the function it sits in.
 */
fun getFontType(context: Context, fontType: String): Typeface = context.getFontType(fontType)

fun drawable(context: Context?, @DrawableRes drawableRes: Int): Drawable? = context.drawable(drawableRes)

fun getScreenRotation(activity: Activity?): Int = activity.getScreenRotation()

fun getScreenWidth(context: Context): Int = context.getScreenWidth()

fun getScreenHeight(context: Context): Int = context.getScreenHeight()

fun isLandscape(view: View): Boolean = view.isLandscape()

fun isLandscape(config: Configuration): Boolean = config.isLandscape()

fun isViewVisibleInScroll(view: View): Boolean = view.isViewVisibleInScroll()

fun invisible(view: View?) = view.invisible()

fun drawableTint(iv: ImageView?, context: Context, @ColorRes tint: Int) = iv.drawableTint(context, tint)

/**
 * A null context gives null without calling the extension.
 */
fun scanForActivity(context: Context?): Activity? = context?.scanForActivity()

/**
 * Java callers see this as spOf, and both getSpFloat forms below as spFloatOf, told apart by
 * parameter type.
 */
@JvmName("spOf")
fun getSp(sp: Int): Int = sp.getSp()

/**
 * The Int is widened to Float, so both forms end in the same Float extension.
 */
@JvmName("spFloatOf")
fun getSpFloat(sp: Int): Float = sp.toFloat().getSpFloat()

@JvmName("spFloatOf")
fun getSpFloat(sp: Float): Float = sp.getSpFloat()

fun indexToHuman(index: Int) = index.indexToHuman()

fun humanToIndex(position: Int) = position.humanToIndex()

/**
 * toLong drops any fraction: 90.9 seconds is passed on as 90.
 */
fun second2Time(second: Number): String = second.toLong().second2Time()

/**
 * Not recursive: toLong() makes a Long, so the Long extension is called; Java callers see this as
 * second2TimeOf.
 */
@JvmName("second2TimeOf")
fun Int.second2Time(): String = toLong().second2Time()

/**
 * The Int is widened to Long for the Long extension.
 */
fun sec2Min(second: Int): String = second.toLong().sec2Min()

fun lineUpEnd(text: String?): String = text.lineUpEnd()

fun isTrue(value: Boolean?): Boolean = value.isTrue()

@JvmName("isNotNullOf")
fun isNotNull(obj: Any?): Boolean = obj.isNotNull()

fun visible(view: View?) = view.visible()

@Suppress("DEPRECATION")
fun visible(view: View?, visible: Boolean) = view.visible(visible)

fun gone(view: View?) = view.gone()

fun gone(view: View?, gone: Boolean) = view.gone(gone)

fun clearTextSelected(view: View) = view.clearTextSelected()

fun sp2px(sp: Float): Float = sp.sp2px()

fun orZero(value: Int?): Int = value.orZero()
