/*
 * Full generic type of a wrapped subject list, letting Gson rebuild its elements as Subject
 * objects.
 */
package com.elrelio.logic.sys.http

import com.google.gson.reflect.TypeToken
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.Subject
import java.lang.reflect.Type

internal object SubjectType : () -> Type {
    override fun invoke(): Type = object : TypeToken<ComResp<List<Subject>>>() {}.type
}
