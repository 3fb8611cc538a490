/*
 * Empties an EditText by setting its text to an empty string.
 */
package com.elneren.common.ext

import android.widget.EditText

/**
 * 清空文本
 *
 */

fun EditText.clearText() {
    setText("")
}
