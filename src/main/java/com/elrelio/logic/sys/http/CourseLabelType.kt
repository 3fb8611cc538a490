package com.elrelio.logic.sys.http

import java.lang.reflect.Type

internal object CourseLabelType : () -> Type {

  override fun invoke(): Type {
    return CourseLabelTypeToken().type
  }
}
