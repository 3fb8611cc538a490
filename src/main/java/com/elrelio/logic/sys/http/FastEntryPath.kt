package com.elrelio.logic.sys.http

internal object FastEntryPath : () -> String {

  override fun invoke(): String {
    return "home/pages/fastEntry"
  }
}
