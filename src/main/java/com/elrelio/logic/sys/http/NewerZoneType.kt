/*
 * Returns the Type captured by a fresh NewerZoneTypeToken, which wraps a CourseChildLabel list.
 */
package com.elrelio.logic.sys.http

import java.lang.reflect.Type

internal val NewerZoneType: () -> Type = { NewerZoneTypeToken().type }
