/*
 * Gson Type for ComResp<SpecialKnowDetail>, captured by an anonymous TypeToken subclass so the
 * generic argument survives erasure.
 */
package com.elrelio.logic.sys.http

import com.google.gson.reflect.TypeToken
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.SpecialKnowDetail
import java.lang.reflect.Type

internal object KnowlQuesBankType : () -> Type {
    override fun invoke(): Type = object : TypeToken<ComResp<SpecialKnowDetail>>() {}.type
}
