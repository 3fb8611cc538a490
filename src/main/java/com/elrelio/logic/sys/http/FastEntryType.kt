/*
 * Supplies Gson's runtime Type for ComResp<FastEntry>, so generic parsing keeps its type argument.
 */
package com.elrelio.logic.sys.http

import com.google.gson.reflect.TypeToken
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.FastEntry
import java.lang.reflect.Type

internal object FastEntryType : () -> Type {
    override fun invoke(): Type = object : TypeToken<ComResp<FastEntry>>() {}.type
}
