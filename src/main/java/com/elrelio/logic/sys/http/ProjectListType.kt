/*
 * Supplies the reflected type of a response wrapping a project list, so Gson can deserialize its
 * elements.
 */
package com.elrelio.logic.sys.http

import com.google.gson.reflect.TypeToken
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.Project
import java.lang.reflect.Type

internal object ProjectListType : () -> Type {
    override fun invoke(): Type = object : TypeToken<ComResp<List<Project>>>() {}.type
}
