package com.elrelio.service_lib.api.bean

/**
 * 区域的位置与尺寸
 */
data class Location(val height: Int,val left: Int,val top: Int,val width: Int)
