/*
 * Captures ComResp<List<MallCategory>> in a concrete subclass so its generic arguments survive
 * erasure for Gson.
 */
package com.elrelio.logic.sys.http

import com.google.gson.reflect.TypeToken
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.MallCategory

internal class MallCategoryTypeToken : TypeToken<ComResp<List<MallCategory>>>()
