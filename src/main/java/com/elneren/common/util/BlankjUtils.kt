/*
 * Utilities that the app calls under this package in exactly blankj's forms: the names point at
 * blankj's classes, so SpanUtils(), SpanUtils.with(textView), ClipboardUtils.copyText(text) and the
 * like run blankj's code.
 */
package com.elneren.common.util

typealias SpanUtils = com.blankj.utilcode.util.SpanUtils

typealias ClipboardUtils = com.blankj.utilcode.util.ClipboardUtils

typealias RomUtils = com.blankj.utilcode.util.RomUtils

typealias EncodeUtils = com.blankj.utilcode.util.EncodeUtils

typealias ResourceUtils = com.blankj.utilcode.util.ResourceUtils

typealias ZipUtils = com.blankj.utilcode.util.ZipUtils
