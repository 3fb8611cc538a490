/*
 * Callback that reports with one boolean whether a bitmap save succeeded.
 */
package com.elneren.common.util

interface BitmapSaveCallback {
  //保存结果(true 成功，false 失败)
  fun result(result: Boolean)
}
