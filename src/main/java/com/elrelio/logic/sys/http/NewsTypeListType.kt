/*
 * Supplies the Gson Type for ComResp<List<NewsType>>, capturing both generic levels through an
 * anonymous TypeToken subclass.
 */
package com.elrelio.logic.sys.http

import com.google.gson.reflect.TypeToken
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.NewsType
import java.lang.reflect.Type

internal object NewsTypeListType : () -> Type {
    override fun invoke(): Type = object : TypeToken<ComResp<List<NewsType>>>() {}.type
}
