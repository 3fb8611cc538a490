/*
 * Supplies the Gson Type for ComResp<PageLayout>; the anonymous TypeToken subclass keeps the
 * generic argument that erasure would lose.
 */
package com.elrelio.logic.sys.http

import com.google.gson.reflect.TypeToken
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.PageLayout
import java.lang.reflect.Type

internal object PageLayoutType : () -> Type {
    override fun invoke(): Type = object : TypeToken<ComResp<PageLayout>>() {}.type
}
