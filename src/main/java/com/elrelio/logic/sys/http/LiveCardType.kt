package com.elrelio.logic.sys.http

import java.lang.reflect.Type

internal object LiveCardType : () -> Type {

  override fun invoke(): Type {
    return LiveCardTypeToken().type
  }
}
