/*
 * Returns the Type captured by a newly built MineScheduleTaskTypeToken on each invocation.
 */
package com.elrelio.logic.sys.http

import java.lang.reflect.Type

internal val MineScheduleTaskType: () -> Type = { MineScheduleTaskTypeToken().type }
