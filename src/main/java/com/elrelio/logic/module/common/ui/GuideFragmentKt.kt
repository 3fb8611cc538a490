/*
 * Declares a private file-level constant holding the string GuideFragment uses as its argument
 * key.
 */
@file:JvmName("GuideFragmentKt")

package com.elrelio.logic.module.common.ui

private const val ARG_PARAM1 = "position"
