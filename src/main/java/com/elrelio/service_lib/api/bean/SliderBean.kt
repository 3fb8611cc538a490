/*
 * Holds a slider's title and whether it has any data to show.
 */
package com.elrelio.service_lib.api.bean

data class SliderBean(
        //标题
        val title: String,
        //是否存在数据
        val hasData: Boolean
)
