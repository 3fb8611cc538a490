/*
 * Each call builds a fresh token and returns its reflective Type for parsing.
 */
package com.elrelio.logic.sys.http

import java.lang.reflect.Type

private val ListSharePosterType: () -> Type = { ListSharePosterTypeToken().type }
