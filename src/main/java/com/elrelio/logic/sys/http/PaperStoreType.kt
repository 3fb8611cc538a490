/*
 * Supplies the Gson Type for ComResp<List<PaperStore>>, capturing both generic levels through an
 * anonymous TypeToken subclass.
 */
package com.elrelio.logic.sys.http

import com.google.gson.reflect.TypeToken
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.PaperStore
import java.lang.reflect.Type

internal object PaperStoreType : () -> Type {
    override fun invoke(): Type = object : TypeToken<ComResp<List<PaperStore>>>() {}.type
}
