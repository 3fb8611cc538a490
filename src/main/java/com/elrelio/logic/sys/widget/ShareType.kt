/*
 * Selects which ShareSheet buttons appear and what their clicks share.
 */
package com.elrelio.logic.sys.widget

enum class ShareType {
  // 文件（分享到微信）
  FILE,

  // 链接
  URL,

  // 分享文字
  TEXT,
}
