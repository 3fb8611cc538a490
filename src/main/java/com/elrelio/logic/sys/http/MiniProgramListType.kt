/*
 * Each invocation creates a MiniProgramListTypeToken and hands back its reflective Type.
 */
package com.elrelio.logic.sys.http

import java.lang.reflect.Type

internal val MiniProgramListType: () -> Type = { MiniProgramListTypeToken().type }
