package com.elrelio.logic.sys.http

internal object HomeTopCollectionPath : () -> String {

  override fun invoke(): String {
    return "home/getHomeShow5490"
  }
}
