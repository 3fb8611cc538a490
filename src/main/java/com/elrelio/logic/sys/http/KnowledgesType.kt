/*
 * Gson Type for ComResp<List<Knowledge>>, where the anonymous TypeToken subclass keeps both nested
 * type arguments at runtime.
 */
package com.elrelio.logic.sys.http

import com.google.gson.reflect.TypeToken
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.Knowledge
import java.lang.reflect.Type

internal object KnowledgesType : () -> Type {
    override fun invoke(): Type = object : TypeToken<ComResp<List<Knowledge>>>() {}.type
}
