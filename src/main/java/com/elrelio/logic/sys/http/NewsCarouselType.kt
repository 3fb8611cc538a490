/*
 * Supplies the Gson Type for ComResp<List<News>>; the anonymous TypeToken subclass keeps nested
 * generics past erasure.
 */
package com.elrelio.logic.sys.http

import com.google.gson.reflect.TypeToken
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.News
import java.lang.reflect.Type

internal object NewsCarouselType : () -> Type {
    override fun invoke(): Type = object : TypeToken<ComResp<List<News>>>() {}.type
}
