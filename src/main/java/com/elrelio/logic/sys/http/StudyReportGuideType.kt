/*
 * Reflected type of a response wrapping a plain string, used for Gson deserialization of the
 * guide.
 */
package com.elrelio.logic.sys.http

import com.google.gson.reflect.TypeToken
import com.elrelio.service_lib.api.ComResp
import java.lang.reflect.Type

internal object StudyReportGuideType : () -> Type {
    override fun invoke(): Type = object : TypeToken<ComResp<String>>() {}.type
}
