package com.elrelio.logic.sys.http

import java.lang.reflect.Type

internal object HomeTopCollectionType : () -> Type {

  override fun invoke(): Type {
    return HomeTopCollectionTypeToken().type
  }
}
