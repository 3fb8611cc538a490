package com.elrelio.logic.sys.http

internal object LiveCardPath : () -> String {

  override fun invoke(): String {
    return "home/pages/live/card"
  }
}
