/*
 * Dialog data; the mutable map, plate and gate names can be set after construction.
 */
package com.elrelio.service_lib.api.bean.aiEdu

data class TaskDialog(
    val dialogType:Int = 0,
    val guide:String ="",
    val teacherHead:String ="",
    val teacherName:String="",

    var mapName:String="",
    var plateName:String="",
    var gateName:String="",
    var gateNum:String="",
)
