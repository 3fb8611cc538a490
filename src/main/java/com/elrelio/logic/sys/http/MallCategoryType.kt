/*
 * Builds a new MallCategoryTypeToken on every call and returns its captured Type.
 */
package com.elrelio.logic.sys.http

import java.lang.reflect.Type

internal val MallCategoryType: () -> Type = { MallCategoryTypeToken().type }
