package com.elrelio.logic.sys.http

import com.google.gson.reflect.TypeToken
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.CourseChildLabel

/**
 * 新手专区数据类型
 */
internal class NewerZoneTypeToken : TypeToken<ComResp<List<CourseChildLabel>>>()
