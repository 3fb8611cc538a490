package com.elrelio.service_lib.api.bean

/**选课时间轴item 条目 */
data class WeekPickerBean (
    val dateName :String,
    val datePosition:Int ,
    var checked:Boolean
)
