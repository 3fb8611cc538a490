package com.elrelio.logic.sys.http

import java.lang.reflect.Type

internal object CourseChildLabelType : () -> Type {

  override fun invoke(): Type {
    return CourseChildLabelTypeToken().type
  }
}
