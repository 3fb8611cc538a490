package com.elrelio.logic.sys.http

import com.google.gson.reflect.TypeToken
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.CourseChildLabel

class CourseChildLabelTypeToken : TypeToken<ComResp<List<CourseChildLabel>>?>()
