/*
 * Builds the child-label path for one label id through ApiCache.userSalt on each call.
 */
package com.elrelio.logic.sys.http

internal class CourseChildLabelPath(private val labelId: String) : () -> String {

  override fun invoke(): String {
    return ApiCache.userSalt("home/pages/$labelId")
  }
}
