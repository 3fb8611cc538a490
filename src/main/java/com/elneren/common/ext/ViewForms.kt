/*
 * Function forms of the view properties in ViewExt (imageResource, buttonDrawableResource, the
 * padding setters and localOnScreen), for callers that write them as calls. Kept in their own file
 * because their JVM names are those of the property accessors.
 */
package com.elneren.common.ext

import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import androidx.annotation.DrawableRes

fun ImageView?.setImageResource(@DrawableRes res: Int) { this?.imageResource = res }

fun CompoundButton.setButtonDrawableResource(@DrawableRes res: Int) { buttonDrawableResource = res }

fun View.setTopPadding(px: Int) { topPadding = px }

fun View.setBottomPadding(px: Int) { bottomPadding = px }

fun View.setHorizontalPadding(px: Int) { horizontalPadding = px }

fun View.setVerticalPadding(px: Int) { verticalPadding = px }

fun View.getLocalOnScreen(): IntArray = localOnScreen

@JvmName("localOnScreenOf")
fun getLocalOnScreen(view: View): IntArray = view.localOnScreen
