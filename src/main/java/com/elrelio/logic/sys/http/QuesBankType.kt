/*
 * Provides the full generic type of a wrapped question bank list, so Gson can deserialize it
 * despite erasure.
 */
package com.elrelio.logic.sys.http

import com.google.gson.reflect.TypeToken
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.QuesBank
import java.lang.reflect.Type

internal object QuesBankType : () -> Type {
    override fun invoke(): Type = object : TypeToken<ComResp<List<QuesBank>>>() {}.type
}
