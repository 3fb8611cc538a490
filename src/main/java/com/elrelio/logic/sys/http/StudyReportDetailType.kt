/*
 * Gives Gson the complete generic type of a wrapped study report detail, captured by an anonymous
 * TypeToken subclass.
 */
package com.elrelio.logic.sys.http

import com.google.gson.reflect.TypeToken
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.StudyReportDetail
import java.lang.reflect.Type

internal object StudyReportDetailType : () -> Type {
    override fun invoke(): Type = object : TypeToken<ComResp<StudyReportDetail>>() {}.type
}
