/*
 * Generic type of a wrapped StudyToolBean response, kept intact through an anonymous TypeToken
 * subclass for Gson.
 */
package com.elrelio.logic.sys.http

import com.google.gson.reflect.TypeToken
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.StudyToolBean
import java.lang.reflect.Type

internal object StudyToolType : () -> Type {
    override fun invoke(): Type = object : TypeToken<ComResp<StudyToolBean>>() {}.type
}
