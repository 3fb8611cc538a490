package com.elrelio.logic.sys.http

import java.lang.reflect.Type

internal object EvaluateLabelType : () -> Type {

  override fun invoke(): Type {
    return EvaluateLabelTypeToken().type
  }
}
