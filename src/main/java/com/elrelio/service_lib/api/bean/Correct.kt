/*
 * A non-null task record whose end time comes both as display text and as a timestamp.
 */
package com.elrelio.service_lib.api.bean

data class Correct (val id:Long, val pgStatus:Int, val taskName:String, val endTaskTime:String, val endTaskTimeStamp:Long, val subject:String,)
