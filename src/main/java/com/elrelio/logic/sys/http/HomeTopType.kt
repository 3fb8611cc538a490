/*
 * Gives Gson the full Type ComResp<HomeTopBanner>, which an anonymous TypeToken subclass keeps
 * despite erasure.
 */
package com.elrelio.logic.sys.http

import com.google.gson.reflect.TypeToken
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.HomeTopBanner
import java.lang.reflect.Type

internal object HomeTopType : () -> Type {
    override fun invoke(): Type = object : TypeToken<ComResp<HomeTopBanner>>() {}.type
}
