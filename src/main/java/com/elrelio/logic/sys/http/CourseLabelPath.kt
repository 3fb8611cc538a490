package com.elrelio.logic.sys.http

internal object CourseLabelPath : () -> String {

  override fun invoke(): String {
    return "home/pages/labels"
  }
}
