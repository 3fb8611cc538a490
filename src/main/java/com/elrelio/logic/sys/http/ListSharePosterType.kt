/*
 * Each call builds a fresh token and returns its reflective Type for parsing.
 */
package com.elrelio.logic.sys.http

import java.lang.reflect.Type

internal val ListSharePosterType: () -> Type = { ListSharePosterTypeToken().type }
