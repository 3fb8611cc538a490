/*
 * Every property is nullable, so readers must handle absent fields, the list included.
 */
package com.elrelio.service_lib.api.bean

data class Training(
    val beginTime: Long?,
    val name: String?,
    val newFlag: Boolean?,
    val trainingList: List<TrainingX>?
)
