/*
 * Gson Type for ComResp<InviteDoc>, kept at runtime by an anonymous TypeToken subclass.
 */
package com.elrelio.logic.sys.http

import com.google.gson.reflect.TypeToken
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.InviteDoc
import java.lang.reflect.Type

internal object ListShareDocType : () -> Type {
    override fun invoke(): Type = object : TypeToken<ComResp<InviteDoc>>() {}.type
}
