/*
 * Supplies the Gson Type for ComResp<NewsResp>; the anonymous TypeToken subclass keeps the generic
 * arguments that erasure would drop.
 */
package com.elrelio.logic.sys.http

import com.google.gson.reflect.TypeToken
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.NewsResp
import java.lang.reflect.Type

internal object NewsRespType : () -> Type {
    override fun invoke(): Type = object : TypeToken<ComResp<NewsResp>>() {}.type
}
