/*
 * Plain holder of reminder data in which every property is nullable, mutable and defaults to null,
 * so an empty instance can be created and filled field by field.
 */
package com.elrelio.service_lib.api.bean

/**
 * beginTime is the only Long; every other time property is a String.
 */
data class ReminderBean(

        var applyDate :String?= null,
        var applyDateName :String?= null,
        var beginTime :Long?=null,
        var createTime :String?=null,
        var createTimeName :String?=null,
        var creater :String?=null,
        var id :Int?=null,
        var remark :String?=null,
        var remindTime :String?=null,
        var status :Boolean?=null,
        var updateTime :String?=null,
        var updater :String?=null,
        var userid :Int?=null,
        var version :Int?=null
)
