/*
 * A concrete TypeToken subclass preserves the ComResp<List<MiniProgram>> generics so Gson can
 * deserialize the list.
 */
package com.elrelio.logic.sys.http

import com.google.gson.reflect.TypeToken
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.MiniProgram

internal class MiniProgramListTypeToken : TypeToken<ComResp<List<MiniProgram>>>()
