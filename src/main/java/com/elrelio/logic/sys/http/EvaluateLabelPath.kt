package com.elrelio.logic.sys.http

internal object EvaluateLabelPath : () -> String {

  override fun invoke(): String {
    return "course/evaluate/label"
  }
}
