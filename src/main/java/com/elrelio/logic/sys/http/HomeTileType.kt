/*
 * Builds Gson's runtime Type for ComResp<HomeTile>, where the anonymous TypeToken subclass keeps
 * the erased generic argument.
 */
package com.elrelio.logic.sys.http

import com.google.gson.reflect.TypeToken
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.HomeTile
import java.lang.reflect.Type

internal object HomeTileType : () -> Type {
    override fun invoke(): Type = object : TypeToken<ComResp<HomeTile>>() {}.type
}
